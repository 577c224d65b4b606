/*
 * Renders each user a shared item is shared with as a row showing the email, the rights and a
 * pending marker. Rows come from the ArrayAdapter base, which uses a given layout and text view
 * id. A ViewHolder stored in the row's tag limits view lookups to the first inflation.
 * setSharedItemRole should be called before rows are drawn, because it decides whether rights are
 * shown.
 */
package com.cyvatro.android.fragment.sharing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.spsl.model.SharedItemRole;
import com.cyvatro.android.spsl.model.SharedItemUser;

import java.util.ArrayList;

public class SharingCenterListByItemListAdapter extends ArrayAdapter<SharedItemUser> {

    public SharedItemRole sharedItemRole;

    public SharingCenterListByItemListAdapter(Context context, ArrayList<SharedItemUser> sharedItemUsers) {
        // The base adapter inflates this layout and writes toString into the given text view;
        // getView then overwrites that text with the email.
        super(context, R.layout.sharing_shared_item_by_item, R.id.sharedItemStickyIdTextView, sharedItemUsers);
    }

    public void setSharedItemRole(SharedItemRole sharedItemRole) {
        this.sharedItemRole = sharedItemRole;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            // convertView is null here, so super.getView inflates a new row.
            convertView = super.getView(position, convertView, parent);
            holder.sharedItemStickyIdTextView = convertView.findViewById(R.id.sharedItemStickyIdTextView);
            holder.sharedItemRightsTextView = convertView.findViewById(R.id.sharedItemRightsTextView);
            holder.sharedItemStatusTextView = convertView.findViewById(R.id.sharedItemStatusTextView);

            // The holder goes into the tag so recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SharedItemUser sharedItemUser = getItem(position);
        holder.sharedItemStickyIdTextView.setText(sharedItemUser.getEmail());
        // Other users' rights are shown only when the item's own role is FULL; otherwise the
        // rights text is hidden.
        if (sharedItemRole == SharedItemRole.FULL) {
            holder.sharedItemRightsTextView.setText(SharingCenterHelper.translateRights(getContext(), sharedItemUser.getRole()));
        } else {
            holder.sharedItemRightsTextView.setVisibility(View.GONE);
        }
        // PENDING, WAITING1 and WAITING2 show the status text; any other status hides it.
        switch(sharedItemUser.getStatus()) {
            case PENDING:
            case WAITING1:
            case WAITING2:
                holder.sharedItemStatusTextView.setVisibility(View.VISIBLE);
                break;
            default:
                holder.sharedItemStatusTextView.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * Caches the three text views of one row.
     */
    public static class ViewHolder {
        public TextView sharedItemStickyIdTextView;
        public TextView sharedItemRightsTextView;
        public TextView sharedItemStatusTextView;
    }

}
