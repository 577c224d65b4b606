package com.cyvatro.android.autofill.apis.a11y;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.autofill.fillData.ElementFillValue;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.model.acc.AccountLogin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the rows of the accessibility autofill bottom sheet. The rows look like the Oreo
 * autofill presentations (see oreo.Helper), but are real views for a ListView.
 */
public class ViewHelper {

    /**
     * One row with the app icon and the given text; the second text row is hidden.
     */
    public static List<View> getSingleElement(Context context, String text) {
        View view = inflate(context, R.layout.autofill_list_item_whitelisted);
        ((TextView) view.findViewById(R.id.text)).setText(text);
        view.findViewById(R.id.text2).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.ic_launcher_drawable);
        return Collections.singletonList(view);
    }

    /**
     * One row per login. The values pair every node with every login, so a login met again is
     * skipped. Each row's tag is its AccountLogin. Several rows join into one block (top, mid,
     * bottom); a single row uses the standalone layout. A null or empty username or description
     * hides its text row.
     */
    public static List<View> getLoginList(Context context, List<ElementFillValue> values) {
        List<AccountLogin> logins = new ArrayList<>();
        for (ElementFillValue value : values) {
            SPItem spItem = value.getSPItem();
            boolean known = false;
            for (AccountLogin login : logins) {
                if (login.getId() == spItem.getId()) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                logins.add((AccountLogin) spItem);
            }
        }

        List<View> result = new ArrayList<>();
        for (int i = 0; i < logins.size(); i++) {
            AccountLogin accountLogin = logins.get(i);
            int layout;
            if (logins.size() > 1) {
                if (i == 0) {
                    layout = R.layout.autofill_list_item_whitelisted_top;
                } else if (i == logins.size() - 1) {
                    layout = R.layout.autofill_list_item_whitelisted_bottom;
                } else {
                    layout = R.layout.autofill_list_item_whitelisted_mid;
                }
            } else {
                layout = R.layout.autofill_list_item_whitelisted;
            }

            View view = inflate(context, layout);
            TextView text = view.findViewById(R.id.text);
            if (TextUtils.isEmpty(accountLogin.getUsername())) {
                text.setVisibility(View.GONE);
            } else {
                text.setText(accountLogin.getUsername());
            }
            TextView text2 = view.findViewById(R.id.text2);
            if (TextUtils.isEmpty(accountLogin.getDescription())) {
                text2.setVisibility(View.GONE);
            } else {
                text2.setText(accountLogin.getDescription());
            }
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.ic_launcher_drawable);
            view.setTag(accountLogin);
            result.add(view);
        }
        return result;
    }

    private static View inflate(Context context, int layout) {
        return LayoutInflater.from(MiscMethods.getThemedContext(context)).inflate(layout, null);
    }
}
