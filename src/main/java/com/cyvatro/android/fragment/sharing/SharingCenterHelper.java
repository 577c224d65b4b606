/*
 * Computes the pending-share badge for the Sharing entry of the main menu. The shown count is the
 * number of pending shared items minus a count saved in preferences. Whenever Sharing is the
 * selected entry, the saved count is reset to the current pending total, so items count as new
 * only until that screen is open. One instance is shared app-wide and is filled by field
 * injection. The helper also formats counts and turns a shared item role into its label.
 */
package com.cyvatro.android.fragment.sharing;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.eset.passwordmanager.R;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.lists.MainListItem;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.spsl.model.SharedItemRole;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SharingCenterHelper {
    @Inject
    public DefaultPref pref;

    @Inject
    public SpAppManager spAppManager;

    @Inject
    public SharedItemManager sharedItemManager;

    @Inject
    public SharingCenterHelper() {
    }

    /**
     * Examples: (150, true) gives "99+", (99, true) gives "99", (100, true) gives "99+", and (150,
     * false) gives "150".
     */
    public String getTotalString(int sharedCount, boolean allowNinetyNinePlus) {
        if (!allowNinetyNinePlus || sharedCount < 100) {
            return String.valueOf(sharedCount);
        }
        return "99+";
    }

    public int getNotificationCount() {
        // Can be zero or negative when the saved count is at or above the current pending total;
        // callers show the badge only when it is above zero.
        return this.sharedItemManager.getSharedItemPendingList().size() - this.pref.getSharingCenterPendingItemsCount();
    }

    public static String translateRights(Context context, SharedItemRole role) {
        // Roles are compared by id, so any role other than FULL is labelled as limited.
        return (role.getId() == SharedItemRole.FULL.getId()) ? context.getString(R.string.sharing_rights_full) : context.getString(R.string.sharing_rights_limited);
    }

    public void updateCurrentNotificationCount() {
        // For free or expired accounts the saved count is left unchanged.
        if (spAppManager.getStickyAccountInfo().isFreeOrExpired()) {
            return;
        }
        pref.setSharingCenterPendingItemsCount(this.sharedItemManager.getSharedItemPendingList().size());
    }

    public void sharingCenterMenuItem(Context context, MainListItem item, View view, MainListItem selectedItem) {
        // Rows for other menu items are left untouched.
        if (item == MainListItem.Sharing) {
            TextView itemIndicator = view.findViewById(R.id.indicatorView);
            // A locked app hides the badge and skips the count update.
            if (spAppManager.isLocked()) {
                itemIndicator.setVisibility(View.GONE);
                return;
            }
            // Example: 5 pending and 2 saved. While Sharing is selected the saved count becomes 5,
            // so the count is 0 and the badge is hidden; otherwise the badge shows "3".
            if (selectedItem == MainListItem.Sharing) {
                updateCurrentNotificationCount();
            }
            int count = getNotificationCount();
            if (count > 0) {
                ViewCompat.setBackground(itemIndicator, SPDrawableTools.getDrawable(context, R.drawable.item_indicator_pending_bg));
                itemIndicator.setText(getTotalString(count, true));
                itemIndicator.setVisibility(View.VISIBLE);
                return;
            }
            itemIndicator.setVisibility(View.GONE);
        }
    }

}
