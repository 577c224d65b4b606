/*
 * Builds rows for the users-map tab: row 0 shows the pending-request count when the pending list
 * is non-empty, and every other row shows an entry's key and its count, formatted by the helper.
 * getItemViewType repeats the fragment's pending test, so the placeholder entry is never read.
 */
package com.cyvatro.android.fragment.sharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.ui.BaseListAdapter;

import java.util.Map;

import javax.inject.Inject;

public class SharingCenterTabByStickyIdListAdapter extends BaseListAdapter<Map.Entry<String, Integer>> {

    public final LayoutInflater layoutInflater;

    @Inject
    public SharingCenterHelper sharingCenterHelper;

    @Inject
    public SharedItemManager sharedItemManager;

    public SharingCenterTabByStickyIdListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        InjectorKt.getAppInjector(context).inject(this);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 only at position 0 while requests are pending; an empty pending list makes
        // every row type 1.
        return (position != 0 || sharedItemManager.getSharedItemPendingList().isEmpty()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        if (getItemViewType(position) == 0){
            // Rows are inflated anew on every call without a parent, and convertView is not used.
            v = layoutInflater.inflate(R.layout.sharing_list_item_pending_count, null);

            TextView tv = v.findViewById(R.id.pendingRequestsCountText);

            int pendingCount = sharedItemManager.getSharedItemPendingList().size();
            tv.setText(sharingCenterHelper.getTotalString(pendingCount, false));
        }else{
            v = layoutInflater.inflate(R.layout.sharing_list_item_by_stickyid, null);

            Map.Entry<String, Integer> item = (Map.Entry<String, Integer>)getItem(position);

            TextView tv = v.findViewById(R.id.sharedItemOwnerTextView);
            tv.setText(item.getKey());

            tv = v.findViewById(R.id.sharedItemCountView);
            // The entry's value is passed as the count, through the same helper call the pending
            // row uses with the pending-list size.
            tv.setText(sharingCenterHelper.getTotalString(item.getValue(), false));
        }
        return v;
    }
}
