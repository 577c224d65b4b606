/*
 * Answers whether the current user may create, modify or delete each kind of stored item, using
 * two static bit masks. setupSPItemRules overwrites both masks, and until it is called every type
 * and action is allowed. Each per-type check first tests its type bit in allowedTypes. Only if
 * that bit is set does it defer to the matching action check on allowedActions, so both bits must
 * be present for a true result.
 */
package com.selvalix.spdb.iface;

/**
 *
 * @brief helper class to define and check actions, constants and item types based on user's privileges.
 *
 *
 *
 */
public class SPItemRulesHelper {
    // Policy constants
    public static final long ALLOW_APPACCOUNTS = 1073741824;
    /**
     * Each constant is a single bit: types use bits 26 to 31 and actions use bits 23 to 25, so the
     * two masks never overlap. This one is 2^31, beyond int range, hence the L suffix.
     */
    public static final long ALLOW_BOOKMARKS = 2147483648L;
    public static final long ALLOW_WEBACCOUNTS = 536870912;
    public static final long ALLOW_IDENTITYS = 268435456;
    public static final long ALLOW_MEMOS = 134217728;
    public static final long ALLOW_LOGINS = 67108864;
    public static final long ALLOW_CREATE_ACTION = 33554432;
    public static final long ALLOW_MODIFY_ACTION = 16777216;
    public static final long ALLOW_DELETE_ACTION = 8388608;

    /**
     * Union of the six type bits, 0xFC000000, and the default for allowedTypes.
     */
    public static final long ALLOW_ALL_TYPES = (ALLOW_APPACCOUNTS | ALLOW_BOOKMARKS | ALLOW_WEBACCOUNTS | ALLOW_IDENTITYS | ALLOW_MEMOS | ALLOW_LOGINS);
    /**
     * Union of the three action bits, 0x03800000, and the default for allowedActions.
     */
    public static final long ALLOW_ALL_ACTIONS = (ALLOW_CREATE_ACTION | ALLOW_MODIFY_ACTION | ALLOW_DELETE_ACTION);

    // Retrieved allowed actions for given user
    public static long allowedActions = ALLOW_ALL_ACTIONS;

    // Retrieved allowed types for given user
    public static long allowedTypes = ALLOW_ALL_TYPES;

    /**
     * Method sets the allowed item types and actions for the user.
     */
    public static void setupSPItemRules(long types, long action) {

        // Both masks are replaced outright, with no checking. Example: types ALLOW_MEMOS and
        // action ALLOW_CREATE_ACTION make isAllowedMemoCreation true, while isAllowedMemoDeleting
        // and isAllowedLoginCreation become false.
        allowedTypes = types;
        allowedActions = action;

    }

    public static boolean allowedCreation() {


        // Looks only at allowedActions, whatever allowedTypes holds. A zero action mask denies all
        // three actions for every type.
        if ((allowedActions & ALLOW_CREATE_ACTION) == 0) {
            return false;
        }

        return true;
    }

    public static boolean allowedModification() {
        // The modify bit alone decides; creation and deletion bits have no effect here.
        if ((allowedActions & ALLOW_MODIFY_ACTION) == 0) {
            return false;
        }
        return true;
    }

    public static boolean allowedDeleting() {
        // The delete bit alone decides.
        if ((allowedActions & ALLOW_DELETE_ACTION) == 0) {
            return false;
        }
        return true;
    }

    ///*****************  AppAccount item type specific functions *****************///

    public static boolean isAllowedAppAccountCreation() {
        // The type bit is tested first, so a missing type yields false without consulting the
        // action mask. The same two-step pattern repeats for every item type below.
        if ((allowedTypes & ALLOW_APPACCOUNTS) != 0) {

            return allowedCreation();
        }
        return false;
    }

    public static boolean isAllowedAppAccountModification() {
        if ((allowedTypes & ALLOW_APPACCOUNTS) != 0) {

            return allowedModification();
        }
        return false;
    }

    public static boolean isAllowedAppAccountDeleting() {
        if ((allowedTypes & ALLOW_APPACCOUNTS) != 0) {

            return allowedDeleting();
        }
        return false;
    }
    ///*****************  Bookmark item type specific functions *****************///

    public static boolean isAllowedBookmarkCreation() {
        // Bookmarks use bit 31, the top type bit, which the long masks hold as a positive value.
        if ((allowedTypes & ALLOW_BOOKMARKS) != 0) {

            return allowedCreation();
        }
        return false;
    }

    public static boolean isAllowedBookmarkModification() {
        if ((allowedTypes & ALLOW_BOOKMARKS) != 0) {

            return allowedModification();
        }
        return false;
    }

    public static boolean isAllowedBookmarkDeleting() {
        if ((allowedTypes & ALLOW_BOOKMARKS) != 0) {

            return allowedDeleting();
        }
        return false;
    }

    ///*****************  WebAccount item type specific functions *****************///


    public static boolean isAllowedWebAccountCreation() {
        // Web accounts use bit 29 of allowedTypes.
        if ((allowedTypes & ALLOW_WEBACCOUNTS) != 0) {

            return allowedCreation();
        }
        return false;
    }

    public static boolean isAllowedWebAccountModification() {
        if ((allowedTypes & ALLOW_WEBACCOUNTS) != 0) {

            return allowedModification();
        }
        return false;
    }

    public static boolean isAllowedWebAccountDeleting() {
        if ((allowedTypes & ALLOW_WEBACCOUNTS) != 0) {

            return allowedDeleting();
        }
        return false;
    }

	///*****************  Identity item type specific functions *****************///



    public static boolean isAllowedIdentityCreation() {
        // Identities use bit 28 of allowedTypes.
        if ((allowedTypes & ALLOW_IDENTITYS) != 0) {

            return allowedCreation();
        }
        return false;
    }

    public static boolean isAllowedIdentityModification() {
        if ((allowedTypes & ALLOW_IDENTITYS) != 0) {

            return allowedModification();
        }
        return false;
    }

    public static boolean isAllowedIdentityDeleting() {
        if ((allowedTypes & ALLOW_IDENTITYS) != 0) {

            return allowedDeleting();
        }
        return false;
    }

    ///*****************  Memo item type specific functions *****************///


    public static boolean isAllowedMemoCreation() {
        // Memos use bit 27 of allowedTypes.
        if ((allowedTypes & ALLOW_MEMOS) != 0) {

            return allowedCreation();
        }
        return false;
    }

    public static boolean isAllowedMemoModification() {
        if ((allowedTypes & ALLOW_MEMOS) != 0) {

            return allowedModification();
        }
        return false;
    }

    public static boolean isAllowedMemoDeleting() {
        if ((allowedTypes & ALLOW_MEMOS) != 0) {

            return allowedDeleting();
        }
        return false;
    }

    ///*****************  Login item type specific functions *****************///


    public static boolean isAllowedLoginCreation() {

        // Logins use bit 26, the lowest type bit, just above the create action bit.
        if ((allowedTypes & ALLOW_LOGINS) != 0) {

            return allowedCreation();
        }
        return false;
    }

    public static boolean isAllowedLoginModification() {
        if ((allowedTypes & ALLOW_LOGINS) != 0) {

            return allowedModification();
        }
        return false;
    }

    public static boolean isAllowedLoginDeleting() {
        // False when the login bit is absent; otherwise the delete action bit decides.
        if ((allowedTypes & ALLOW_LOGINS) != 0) {

            return allowedDeleting();
        }
        return false;
    }


}
