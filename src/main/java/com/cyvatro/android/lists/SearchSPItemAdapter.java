/*
 * Shows mixed search results as rows with a title, a second text line and an icon. getView picks
 * the line and the icon by item type. App accounts show their link and app icon. Bookmarks and web
 * accounts show their URL and a placeholder from getSpItemIcon, then faviconLoader loads a favicon
 * for that URL into the same image view. The constructor sets the injected drawables and loader,
 * and setItems swaps the whole content.
 */
package com.cyvatro.android.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.SearchableAdapter;
import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountWeb;
import com.cyvatro.android.model.bm.Bookmark;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Adapter {@link android.widget.Filterable} representing item in list.
 */
public class SearchSPItemAdapter extends ArrayAdapter<SPItem> implements SearchableAdapter {

    @Inject
    public SPItemsDrawables spitemDrawables;

    @Inject
    public IconToViewLoader faviconLoader;

    /**
     * @param context Android context.
     */
    public SearchSPItemAdapter(final Context context) {
        // Starts with an empty mutable list so that clear and addAll in setItems can work; a
        // fixed-size list would make those calls throw.
        super(context, R.layout.browser_list_item, android.R.id.text1, new ArrayList<>());
        InjectorKt.getAppInjector(context).inject(this);
    }

    /**
     * Gets a view with an icon depending on the type of the item.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = super.getView(position, null, parent);
            final ViewHolder vh = new ViewHolder();
            vh.title = convertView.findViewById(com.daimajia.easing.R.id.title);
            vh.text1 = convertView.findViewById(android.R.id.text1);
            vh.imageView = convertView.findViewById(R.id.imageView);
            // Icons are always shown here, so visibility is set once when the row is created and
            // not on each bind.
            vh.imageView.setVisibility(View.VISIBLE);
            convertView.setTag(vh);
        }

        final ViewHolder vh = (ViewHolder) convertView.getTag();
        final SPItem spItem = getItem(position);
        vh.title.setText(spItem.getName());

        if (spItem instanceof AccountApp) {
            vh.imageView.setImageDrawable(spitemDrawables.getAppAccountIcon(getContext(), (AccountApp) spItem));
            vh.text1.setText(((AccountApp) spItem).getLink());
        } else if (spItem instanceof Bookmark) {
            vh.text1.setText(((Bookmark) spItem).getUrl());
            vh.imageView.setImageDrawable(spitemDrawables.getSpItemIcon(getContext(), (byte) 4));
            faviconLoader.loadFavicon(((Bookmark) spItem).getUrl(), vh.imageView);
        } else if (spItem instanceof AccountWeb) {
            vh.text1.setText(((AccountWeb) spItem).getUrl());
            // The placeholder is set before loadFavicon, so the row shows this item type's icon
            // rather than a recycled row's icon, whatever the loader does next.
            vh.imageView.setImageDrawable(spitemDrawables.getSpItemIcon(getContext(), (byte) 1));
            faviconLoader.loadFavicon(((AccountWeb) spItem).getUrl(), vh.imageView);
        }

        // Items of any other type get a new title but keep text1 and the icon from the row's last
        // use, since no branch resets them.
        return convertView;
    }

    /**
     * Update items.
     *
     * @param items list of items
     */
    public void setItems(final List<? extends SPItem> items) {
        // Replaces the contents rather than appending. With ArrayAdapter's default
        // notify-on-change, both clear and addAll notify observers.
        super.clear();
        super.addAll(items);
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
