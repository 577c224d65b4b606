/*
 * Turns the by-item list into row views of two kinds: a pending-count row and a shared web item
 * row. The constructor injects the manager, helper, favicon loader and drawables. getView then
 * asks getItemViewType which kind to build, and that method reads the pending list afresh each
 * time rather than looking at the item at that position.
 */
package com.cyvatro.android.fragment.sharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.spsl.model.SharedItem;
import com.cyvatro.android.spsl.model.SharedWebItem;
import com.cyvatro.android.ui.BaseListAdapter;

import javax.inject.Inject;

public class SharingCenterTabByItemListAdapter extends BaseListAdapter<SharedItem> {

    public LayoutInflater inflater;
    public Context context;

    @Inject
    public SharingCenterHelper sharingCenterHelper;

    @Inject
    public SharedItemManager sharedItemManager;

    @Inject
    public IconToViewLoader faviconLoader;

    @Inject
    public SPItemsDrawables SPitemDrawables;


    /**
     * Injection runs in the constructor, so every injected field is set before any getView call;
     * the context is kept for the icon lookup.
     */
    public SharingCenterTabByItemListAdapter(Context context) {
        this.context = context;
        InjectorKt.getAppInjector(context).inject(this);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        //2 view types: pending count row and shared item row
        return 2;
    }

    @Override
    public int getItemViewType(int position){
        // Returns 0 only for position 0 while requests are pending, else 1; both lie in the range
        // 0 to getViewTypeCount() - 1 that ListView requires. With two pending requests, position
        // 0 gives 0 and position 3 gives 1.
        return (position != 0 || sharedItemManager.getSharedItemPendingList().isEmpty()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // convertView is never reused; a fresh row is inflated on every call.
        if (getItemViewType(position) == 0){
            v = inflater.inflate(R.layout.sharing_list_item_pending_count, parent, false);

            TextView tv = v.findViewById(R.id.pendingRequestsCountText);

            int pendingCount = sharedItemManager.getSharedItemPendingList().size();
            tv.setText(sharingCenterHelper.getTotalString(pendingCount, false));
            return v;
        }else {
            v = inflater.inflate(R.layout.sharing_list_item_by_item, parent, false);

            ImageView sharedItemIconImageView = v.findViewById(R.id.sharedItemIconImageView);
            TextView sharedItemNameTextView = v.findViewById(R.id.sharedItemNameTextView);
            TextView sharedItemOwnerTextView = v.findViewById(R.id.sharedItemOwnerTextView);
            TextView sharedItemCountView = v.findViewById(R.id.sharedItemCountView);

            // Any row that is not the pending row must hold a SharedWebItem, or this cast throws
            // ClassCastException.
            SharedWebItem item = (SharedWebItem)getItem(position);
            // Account name
            String accountName = item.getAccountName();

            // Item icon and name
            sharedItemIconImageView.setImageDrawable(SPitemDrawables.getSpItemIcon(context, (byte) 1)); //Web Icon
            // The generic web icon set just above serves as a default; the loader is then given
            // the same view and the item's URL.
            faviconLoader.loadFavicon(item.getUrl(), sharedItemIconImageView);
            sharedItemNameTextView.setText(item.getName());

            sharedItemOwnerTextView.setText(accountName);
            // The count shown is the size of the item's user set.
            sharedItemCountView.setText(sharingCenterHelper.getTotalString(item.getSharedItemUserSet().size(), false));
            return v;
        }
    }
}
