/*
 * Defines the entries of the main list in the order written here, which is also the order of
 * values() and ordinal(). Each entry pairs a string resource for its label with a drawable
 * resource for its icon; both are exposed as public fields and through getters.
 */
package com.cyvatro.android.lists;

import com.eset.passwordmanager.R;

public enum MainListItem {
    WebAccounts(R.string.web_accounts, R.drawable.icon_web_main_list),
    AppAccounts(R.string.app_accounts, R.drawable.icon_app_main_list),
    Identities(R.string.identities, R.drawable.icon_identity_main_list),
    Bookmarks(R.string.bookmarks, R.drawable.icon_bookmark_main_list),
    Memos(R.string.memos, R.drawable.icon_memo_main_list),
    Sharing(R.string.sharing_center_title, R.drawable.icon_share_main_list);

    public final int nameRes;

    public final int iconRes;

    MainListItem(final int nameRes, final int iconRes) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
    }

    public final int getNameRes() {
        return nameRes;
    }

    public final int getIconRes() {
        return iconRes;
    }
}
