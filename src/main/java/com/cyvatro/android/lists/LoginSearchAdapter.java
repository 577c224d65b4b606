/*
 * Lists account logins as rows of the browser_list_item layout. The constructor field-injects the
 * item manager, drawables and favicon loader through the app injector. For each row, getView looks
 * up the login's owning item through spItemManager, uses that item's name as the title, and uses
 * the login's description or name as the second line. When icons are on, it also draws the owner's
 * app icon, or a web placeholder that faviconLoader then loads a favicon over. setItems replaces
 * the contents, and showIcons only affects rows bound after the call.
 */
package com.cyvatro.android.lists;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.SearchableAdapter;
import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Adapter {@link android.widget.Filterable} representing item in list.
 */
public class LoginSearchAdapter extends ArrayAdapter<AccountLogin> implements SearchableAdapter {

    @Inject
    public SpItemManager spItemManager;

    @Inject
    public SPItemsDrawables spitemDrawables;

    @Inject
    public IconToViewLoader faviconLoader;

    /**
     * Icons start hidden, and the image view stays GONE until showIcons(true) is called.
     */
    public boolean showIcons = false;

    public LoginSearchAdapter(final Context context) {
        super(context, R.layout.browser_list_item, android.R.id.text1, new ArrayList<AccountLogin>());
        // Fills the @Inject fields, which getView reads on every bind.
        InjectorKt.getAppInjector(context).inject(this);
    }

    public void showIcons(final boolean showIcons) {
        this.showIcons = showIcons;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Only a new row goes through ArrayAdapter.getView, which inflates the layout. Its child
        // views are cached in a ViewHolder tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = super.getView(position, null, parent);
            final ViewHolder vh = new ViewHolder();
            vh.title = convertView.findViewById(com.daimajia.easing.R.id.title);
            vh.text1 = convertView.findViewById(android.R.id.text1);
            vh.imageView = convertView.findViewById(R.id.imageView);
            convertView.setTag(vh);
        }

        final ViewHolder vh = (ViewHolder) convertView.getTag();
        final AccountLogin accountLogin = getItem(position);
        // Uses the login name when the description is null or empty.
        vh.text1.setText(!TextUtils.isEmpty(accountLogin.getDescription()) ? accountLogin.getDescription() : accountLogin.getName());
        vh.imageView.setVisibility(showIcons ? View.VISIBLE : View.GONE);
        final SPItem spItem = spItemManager.getSpItemForAccountLogin(accountLogin);
        vh.title.setText(spItem.getName());

        // An owner that is neither AccountApp nor AccountWeb gets no new drawable, so a recycled
        // row keeps its previous image.
        if (showIcons) {
            if (spItem instanceof AccountApp)
                vh.imageView.setImageDrawable(spitemDrawables.getAppAccountIcon(getContext(), (AccountApp) spItem));
            else if (spItem instanceof AccountWeb) {
                vh.imageView.setImageDrawable(spitemDrawables.getSpItemIcon(getContext(), (byte) 1));
                faviconLoader.loadFavicon(((AccountWeb) spItem).getUrl(), vh.imageView);
            }
        }

        return convertView;
    }

    /**
     * Update items.
     */
    public void setItems(final List<AccountLogin> acc) {
        super.clear();
        super.addAll(acc);
    }

    /**
     * View holder - for fast loading of items.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView text1;
        public ImageView imageView;
    }
}
