/*
 * Builds the navigation drawer's list of five entries, binds them to the given ListView through an
 * ArrayAdapter that draws each label with a tinted icon, and sends each tap to the owning
 * MyDataActivity. initMenu does all the wiring: createMenu supplies the entries, the adapter
 * renders them, and the click listener dispatches on the same adapter. Each entry's label string
 * resource id is also its action key in the click switch, so every textRes must be unique and
 * match a case there.
 */
package com.cyvatro.android.activity.mydata;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.WebActivity;
import com.cyvatro.android.activity.preferences.SettingsActivity;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.model.PasswordGeneratorScreenItem;

import java.util.ArrayList;

public class DrawerMenuHelper {
    public MyDataActivity myDataActivity;
    public final ListView menuList;

    public DrawerMenuHelper(MyDataActivity myDataActivity, final ListView menuList) {
        this.myDataActivity = myDataActivity;
        this.menuList = menuList;
    }

    public void initMenu() {
        ArrayList<DrawerMenuItem> list = createMenu();

        // Uses the menu_item layout with R.id.text as the adapter's text view; the text the base
        // adapter writes there is replaced in getView below.
        final ArrayAdapter<DrawerMenuItem> othersAdapter = new ArrayAdapter<DrawerMenuItem>(myDataActivity, R.layout.menu_item, R.id.text, list) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView textView = v.findViewById(R.id.text);
                ImageView imageView = v.findViewById(R.id.imageView);
                DrawerMenuItem item = getItem(position);

                int menuTextRes = item.textRes;
                final Resources res = myDataActivity.getResources();
                final String menuText;
                // The browser entry's label is not its raw string: the open_sticky_browser
                // template is formatted with the brand_X string as its argument.
                if (menuTextRes == R.string.brand_browser) {
                    menuText = res.getString(R.string.open_sticky_browser, res.getString(R.string.brand_X));
                } else {
                    menuText = res.getString(menuTextRes);
                }

                // allow a second line only for multi-word labels
                if (menuText.split("\\s").length > 1) {
                    // The word count is taken on the final label, after formatting, splitting on
                    // single whitespace characters: "Sync now" gives 2 pieces and gets 2 lines,
                    // while a single word gets 1 line.
                    textView.setMaxLines(2);
                } else {
                    textView.setMaxLines(1);
                }
                textView.setText(menuText);
                // The icon is tinted with the drawer text colour so it matches the label, and it
                // is set as the ImageView background rather than its image.
                imageView.setBackground(SPDrawableTools.getTintedDrawable(myDataActivity, item.iconRes, R.color.textColor_drawerMenu));

                return v;
            }

        };

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DrawerMenuItem item = othersAdapter.getItem(position);

                // The drawer closes on every tap, before any action runs, including for a label
                // that matches no case below.
                myDataActivity.closeDrawer();

                switch (item.textRes) {
                    case R.string.autofill_pass_gen: {
                        // Skips pushing a new generator screen when one is already showing, so
                        // repeated taps do not stack copies.
                        if (!(myDataActivity.getCurrentScreenItem() instanceof PasswordGeneratorScreenItem)) {
                            myDataActivity.showScreenItem(new PasswordGeneratorScreenItem());
                        }
                        break;
                    }
                    case R.string.log_out: {
                        myDataActivity.doLock();
                        break;
                    }
                    case R.string.settings: {
                        SettingsActivity.openSettings(myDataActivity, null);
                        break;
                    }
                    case R.string.sync_now: {
                        myDataActivity.syncManager.startSyncManual(myDataActivity);
                        break;
                    }
                    case R.string.brand_browser: {
                        Intent intent = new Intent(myDataActivity, WebActivity.class);
                        // Marks the drawer menu as the origin of this WebActivity launch.
                        intent.putExtra("launchSource", "menu");
                        myDataActivity.startActivity(intent);
                        break;
                    }
                }
            }
        });

        menuList.setAdapter(othersAdapter);
    }

    /**
     * List order is display order, and the click position indexes into this same list through the
     * adapter.
     */
    public final ArrayList<DrawerMenuItem> createMenu() {
        final ArrayList<DrawerMenuItem> items = new ArrayList<>();

        items.add(new DrawerMenuItem(R.string.settings, R.drawable.icon_settings));
        items.add(new DrawerMenuItem(R.string.brand_browser, R.drawable.icon_browser));
        items.add(new DrawerMenuItem(R.string.sync_now, R.drawable.icon_sync));
        items.add(new DrawerMenuItem(R.string.autofill_pass_gen, R.drawable.icon_password_generator));
        items.add(new DrawerMenuItem(R.string.log_out, R.drawable.icon_lock));

        return items;
    }

    /**
     * Inner, non-static class, so each item holds a reference to the DrawerMenuHelper that created
     * it.
     */
    public class DrawerMenuItem {

        public final int textRes;
        public final int iconRes;

        public DrawerMenuItem(int textRes, int iconRes) {
            this.textRes = textRes;
            this.iconRes = iconRes;
        }
    }
}
