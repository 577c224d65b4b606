/*
 * Builds the rows of the sticky-id list from SharedItemUser entries, each of which wraps a shared
 * web item. The first time a row is inflated, its child views are looked up once and stored in a
 * ViewHolder tag, which recycled rows reuse. Each bind shows the item's name and account name, a
 * default icon followed by a favicon load, the user's rights only when the item's role is FULL,
 * and a status label for waiting or pending users. The constructor injects the drawables, favicon
 * loader and manager.
 */
package com.cyvatro.android.fragment.sharing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.spsl.model.SharedItemRole;
import com.cyvatro.android.spsl.model.SharedItemUser;
import com.cyvatro.android.spsl.model.SharedWebItem;

import java.util.List;

import javax.inject.Inject;

public class SharingCenterListByStickyIdListAdapter extends ArrayAdapter<SharedItemUser> {

    @Inject public SPItemsDrawables SPitemDrawables;
    @Inject public IconToViewLoader faviconLoader;
    @Inject public SharedItemManager sharedItemManager;

	public SharingCenterListByStickyIdListAdapter(Context context, List<SharedItemUser> itemList) {
		// Passing the name TextView id lets super.getView inflate the row layout and fill that
		// view; getView later overwrites its text.
		super(context, R.layout.sharing_shared_item_by_stickyid, R.id.sharedItemNameTextView, itemList);
        InjectorKt.getAppInjector(context).inject(this);
	}

	/**
	 * Holder for list items.
	 */
	public static class ViewHolder {
	    public TextView  sharedItemNameTextView;
	    public TextView  sharedItemStickyIdTextView;
	    public TextView  sharedItemRightsTextView;
	    public TextView  sharedItemStatusTextView;
        public ImageView sharedItemIconImageView;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;

        // Only a newly inflated row needs its child views looked up; a recycled row already
        // carries its holder as a tag.
        if (convertView == null) {
            view = super.getView(position, convertView, parent);

            viewHolder = new ViewHolder();
            viewHolder.sharedItemStatusTextView = view.findViewById(R.id.sharedItemStatusTextView);
            viewHolder.sharedItemIconImageView = view.findViewById(R.id.sharedItemIconImageView);
            viewHolder.sharedItemNameTextView = view.findViewById(R.id.sharedItemNameTextView);
            viewHolder.sharedItemStickyIdTextView = view.findViewById(R.id.sharedItemStickyIdTextView);
            viewHolder.sharedItemRightsTextView = view.findViewById(R.id.sharedItemRightsTextView);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        SharedItemUser currentItemUser = getItem(position);
        // The cast assumes every shared item in this list is a SharedWebItem; any other type
        // throws a ClassCastException.
        SharedWebItem currentItem = (SharedWebItem)currentItemUser.getSharedItem();
        String itemName = currentItem.getName();
        // The account name is what goes into the sticky-id text view.
        String stickyId = currentItem.getAccountName();

        // Set texts to TextViews and favicon to ImageView.
        viewHolder.sharedItemIconImageView.setImageDrawable(SPitemDrawables.getSpItemIcon(getContext(), (byte) 1));
        faviconLoader.loadFavicon(currentItem.getUrl(), viewHolder.sharedItemIconImageView);
        viewHolder.sharedItemNameTextView.setText(itemName);
        viewHolder.sharedItemStickyIdTextView.setText(stickyId);

        // Both branches set the visibility, because a recycled row may still hold the state of the
        // item it showed before.
        if(currentItem.getRole() == SharedItemRole.FULL) {
            viewHolder.sharedItemRightsTextView.setText(SharingCenterHelper.translateRights(getContext(), currentItemUser.getRole()));
            viewHolder.sharedItemRightsTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sharedItemRightsTextView.setVisibility(View.GONE);
        }

        // show status if needed
        switch (currentItemUser.getStatus()) {
        case WAITING1:
        case WAITING2:
        case PENDING:
            viewHolder.sharedItemStatusTextView.setVisibility(View.VISIBLE);
            break;
        default: viewHolder.sharedItemStatusTextView.setVisibility(View.GONE);
        }
        return view;
    }
}
