/*
 * Reads and writes the records of one password database file through an SPDBInterfaceImpl,
 * converting between the library's out-parameter holders (WLong, WString, WTimestamp, WIcon) and
 * the app's model objects. open fills the shared dbHandle and sets openStatus to OPENED, and close
 * sets it back to CLOSED; every record method in between works on that handle. Enumerations
 * collect records through callbacks into lists, drop records whose deletion timestamp is positive
 * and map type-specific root group ids to 0. Identity, bank account and credit card details are
 * stored as strings under numeric field ids, and the save*Detail methods create, modify or delete
 * each one depending on whether a live value is already stored.
 */
package com.cyvatro.android;

import android.content.Context;
import android.text.TextUtils;

import com.selvalix.spdb.iface.SPDBInterfaceImpl;
import com.selvalix.spdb.iface.constants.LinkCompare;
import com.selvalix.spdb.iface.constants.RetVal;
import com.selvalix.spdb.iface.data.WBoolean;
import com.selvalix.spdb.iface.data.WHandle;
import com.selvalix.spdb.iface.data.WIcon;
import com.selvalix.spdb.iface.data.WLong;
import com.selvalix.spdb.iface.data.WString;
import com.selvalix.spdb.iface.data.WTimestamp;
import com.selvalix.spdb.iface.enums.SPDBBankAccountType;
import com.selvalix.spdb.iface.enums.SPDBGender;
import com.selvalix.spdb.iface.enums.SPDBMStatus;
import com.selvalix.spdb.iface.enums.SPDBPaymentMethod;
import com.selvalix.spdb.iface.fn.FNAccountFields;
import com.selvalix.spdb.iface.fn.FNAccounts;
import com.selvalix.spdb.iface.fn.FNBankAccounts;
import com.selvalix.spdb.iface.fn.FNBookmarks;
import com.selvalix.spdb.iface.fn.FNCreditCards;
import com.selvalix.spdb.iface.fn.FNGroups;
import com.selvalix.spdb.iface.fn.FNIdentityEntries;
import com.selvalix.spdb.iface.fn.FNIdentityValues;
import com.selvalix.spdb.iface.fn.FNLogins;
import com.selvalix.spdb.iface.fn.FNMemos;
import com.selvalix.spdb.iface.fn.FNSyncCallback;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.model.SPItemsGroup;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountBase;
import com.cyvatro.android.model.acc.AccountField;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;
import com.cyvatro.android.model.acc.AccountsAppGroup;
import com.cyvatro.android.model.acc.AccountsWebGroup;
import com.cyvatro.android.model.bm.Bookmark;
import com.cyvatro.android.model.bm.BookmarksGroup;
import com.cyvatro.android.model.id.Identity;
import com.cyvatro.android.model.id.IdentityBankAccount;
import com.cyvatro.android.model.id.IdentityCreditCard;
import com.cyvatro.android.model.memo.Memo;
import com.cyvatro.android.model.memo.MemosGroup;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneOffset;

/**
 * Each instance owns one library object and one handle for the file at PATH. Call open (or create,
 * then open) before any record method, and close when done; open refuses to run twice without a
 * close in between.
 */
@SuppressWarnings("unused")
public class SPDBManager {

    /**
     * open moves an instance from CLOSED to OPENED only when the library reports 0, and close
     * moves it back; no other state exists.
     */
    public enum OpenStatus {
        CLOSED,
        OPENED
    }

    /**
     * Every database call goes through this single library object; GlobalInit and InitCrypto are
     * called on it before each open, create or password-less open.
     */
    public final SPDBInterfaceImpl spdb;
    /**
     * The same holder object is refilled by OpenDatabase or OpenDatabaseWithoutPassword on each
     * open and passed to every record call, so it holds a usable handle only between a successful
     * open and the next close.
     */
    public final WHandle dbHandle;

    /**
     * Public and mutable, but in this class it is written only by the constructors, by open on a 0
     * return code and by close; the password-less open in isLocalTFAEnabled leaves it CLOSED.
     */
    public OpenStatus openStatus;

    /**
     * Fixed at construction and used by open, create and isLocalTFAEnabled; synchronizeDatabases
     * takes its own paths and ignores this one.
     */
    public final String PATH;

    /**
     * Resolves the database path from the application context via getPath; no file is opened or
     * created here.
     */
    public SPDBManager() {
        SpLog.log("Creating SPDB manager");

        spdb = new SPDBInterfaceImpl();
        dbHandle = new WHandle();
        openStatus = OpenStatus.CLOSED;
        PATH = getPath(CyvaTroApp.getAppContext());
    }

    /**
     * Uses the caller's path as given, which lets a second instance work on another file such as
     * the one from getTempPath.
     */
    public SPDBManager(String PATH) {
        SpLog.log("Creating SPDB manager");

        spdb = new SPDBInterfaceImpl();
        dbHandle = new WHandle();
        openStatus = OpenStatus.CLOSED;
        this.PATH = PATH;
    }

    /**
     * Same as the no-argument constructor, but resolves the path from the supplied context instead
     * of the application context.
     */
    public SPDBManager(Context context) {
        SpLog.log("Creating SPDB manager");

        spdb = new SPDBInterfaceImpl();
        dbHandle = new WHandle();
        openStatus = OpenStatus.CLOSED;
        PATH = getPath(context);
    }

    /**
     * Convenience overload that resolves the path from the application context.
     */
    public static String getPath() {
        return getPath(CyvaTroApp.getAppContext());
    }

    public static String getPath(Context context) {
        // Context.getDir with mode 0 (private) returns the app's "media" directory, creating it if
        // needed; the file name is appended with the platform separator, giving "<media
        // dir>/spdb_android_aes.db".
        return context.getDir("media", 0).getAbsolutePath() + File.separator + "spdb_android_aes.db";
    }

    public static String getTempPath(Context context) {
        // temporary db has same name with 'temp_' prefix
        return context.getDir("media", 0).getAbsolutePath() + File.separator + "temp_spdb_android_aes.db";
    }

    /**
     * Converts a stored field string to an int, returning 0 for null, empty or unparsable text; id
     * is used only in the log line. For example "12" returns 12, "" logs an error and returns 0,
     * and "abc" logs the parse exception, then the error, and returns 0.
     */
    public static int parseInt(int id, String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                SpLog.logException(e);
            }
        }
        SpLog.logError("Can not parse value for ID: " + id + ", provided value is '" + value + "'");
        return 0;
    }

    /**
     * Returns the path fixed at construction, not a freshly resolved one.
     */
    public String path() {
        return PATH;
    }

    /**
     * Opens the "default" profile, the same profile create writes and isLocalTFAEnabled reads.
     */
    public int open(String password) {
        return open("default", password);
    }

    /**
     * Opens PATH for the given profile and returns the library's code unchanged so callers can
     * tell failure reasons apart; only code 0 marks the instance OPENED.
     */
    public final int open(String profile, String password) {
        // Opening twice on the same handle is refused: any state other than CLOSED logs and throws
        // SpUnexpectedStateException before the library is touched.
        if (openStatus != OpenStatus.CLOSED) {
            SpLog.logError("Cannot open database, it is not closed");
            SpUnexpectedStateException e = new SpUnexpectedStateException("SpDbManager is already opened " + openStatus.toString());
            SpLog.logException(e);
            throw e;
        }

        // The library is initialised before every open attempt, matching close, which calls
        // GlobalClose after each close.
        spdb.GlobalInit();
        spdb.InitCrypto();

        int retVal = spdb.OpenDatabase(PATH, profile, password, dbHandle);
        // On a nonzero code openStatus stays CLOSED, so a later open with a different password is
        // still allowed.
        if (retVal == 0) {
            openStatus = OpenStatus.OPENED;
            SpLog.logError("SPDBManager Database opened - handle " + dbHandle);
        } else {
            SpLog.logError("SPDBManager Open database failed");
        }
        return retVal;
    }

    /**
     * Initialises the library and creates a new database at PATH for the "default" profile with
     * the "AES-256" cipher name, returning the library code; it neither checks nor changes
     * openStatus, so a separate open is needed afterwards.
     */
    public int create(String password) {
        spdb.GlobalInit();
        spdb.InitCrypto();
        return spdb.CreateDatabase(PATH, "default", password, "AES-256");
    }

    /**
     * Closes the handle, marks the instance CLOSED and then calls GlobalClose, so the library is
     * shut down only after the handle is released.
     */
    public void close() {
        try {
            SpLog.log("Closing database dbHandle = " + dbHandle);
            spdb.CloseDatabase(dbHandle);

            // Set only after CloseDatabase returns; if that call throws, openStatus keeps its
            // previous value.
            openStatus = OpenStatus.CLOSED;

            spdb.GlobalClose();
            SpLog.log("SPDBManager Database closed");
        } catch (Throwable t) {
            SpLog.logException(t);
            throw t;
        }
    }

    public OpenStatus getOpenStatus() {
        return openStatus;
    }

    /**
     * Requires an open handle; the library fills a WTimestamp with the last change time, and
     * getUnixValue converts it to a Unix value for the caller.
     */
    public long getLastModificationUnixTimestamp() {
        WTimestamp wts = new WTimestamp();
        RetVal.checkRetValOk(spdb.GetLastModificationDate(dbHandle, wts));
        return wts.getUnixValue();
    }

    // ==================================================================================
    // region App Accounts
    // ==================================================================================
    public List<AccountApp> getAppAccounts() {
        // Collects app accounts through an enumeration callback that the library calls once per
        // record; the list is filled only inside that callback and returned after the call
        // finishes.
        final List<AccountApp> accs = new ArrayList<>();

        // The enumeration's return code goes to RetVal.checkRetValOk only after all callbacks have
        // run, so the list may already hold records when that check sees a failure code.
        RetVal.checkRetValOk(spdb.AccApp_EnumerateAccounts(dbHandle, -1, new FNAccounts() {
            @Override
            public int callback(WLong wlSource, WLong wlAccId, WString wtsName, WString wtsURL, WLong wlType, WIcon conIcon,
                                WString wtsCmt, WLong wlGroup, WTimestamp timeCreated, WTimestamp timeModified,
                                WTimestamp timeDeleted, Object pUser) {
                // wlSource skipped
                AccountApp acc = new AccountApp();
                acc.setId(wlAccId.getValue());
                acc.setGroupID(wlGroup.getValue());
                acc.setName(wtsName.getValue());
                acc.setUrl(wtsURL.getValue());
                acc.setType(wlType.getValue());
                acc.setIcon(conIcon.getValue());
                acc.setComment(wtsCmt.getValue());

                acc.setCreated(timeCreated.getValue());
                acc.setModified(timeModified.getValue());
                acc.setDeleted(timeDeleted.getValue());

                // Group ids are normalised before the deletion filter so every returned account
                // already uses 0 for the app-account root group (stored id 1).
                fixRootParentGroupId(acc);

                // isRecordExists treats a deletion timestamp of 0 or less as live; accounts with a
                // positive timestamp are built but discarded.
                if (isRecordExists(timeDeleted)) {
                    accs.add(acc);
                }
                // The callback returns 0 for every record, deleted or not.
                return 0x0;
            }
        }, 0, null));

        return accs;
    }

    /**
     * Loads one app account by id; unlike getAppAccounts, neither the deletion filter nor
     * fixRootParentGroupId is applied, so a deleted account is still returned and the raw group id
     * (1 for the root) is kept.
     */
    public AccountApp loadAppAccountById(long accountID) {
        WLong wlgroup = new WLong();
        WString wtsName = new WString();
        WString wtsURL = new WString();
        WLong wlType = new WLong();
        WIcon icon = new WIcon();
        WString wtsCmt = new WString();
        WTimestamp wtsCreated = new WTimestamp();
        WTimestamp wtsModified = new WTimestamp();
        WTimestamp wtsDeleted = new WTimestamp();

        // The library fills the nine holders declared above; their values are read only after the
        // return code has gone to RetVal.checkRetValOk.
        RetVal.checkRetValOk(spdb.AccApp_GetAccountById(dbHandle, accountID, wlgroup, wtsName, wtsURL, wlType,
                icon, wtsCmt, wtsCreated, wtsModified, wtsDeleted));
        AccountApp acc = new AccountApp();
        acc.setId(accountID);
        acc.setGroupID(wlgroup.getValue());
        acc.setName(wtsName.getValue());
        acc.setUrl(wtsURL.getValue());
        acc.setType(wlType.getValue());
        acc.setIcon(icon.getValue());
        acc.setComment(wtsCmt.getValue());
        acc.setCreated(wtsCreated.getValue());
        acc.setModified(wtsModified.getValue());
        acc.setDeleted(wtsDeleted.getValue());

        return acc;
    }

    /**
     * Creates an app account and returns the id the library writes into wlAccID; the final WLong
     * argument is created only to satisfy the call and is never read.
     */
    public long insertAppAccount(AccountApp accountApp) {
        WLong wlAccID = new WLong();
        // The icon size passed is 0, so no icon data from accountApp is sent on insert.
        WLong wlIconSize = new WLong(0);

        RetVal.checkRetValOk(spdb.AccApp_CreateAccount(dbHandle,
                accountApp.getName(),
                accountApp.getUrl(),
                3,
                wlIconSize.getValue(),
                accountApp.getComment(),
                accountApp.getGroupID(),
                wlAccID,
                new WLong()
        ));
        // The returned id is not copied into accountApp; callers must set it themselves to update
        // or delete the new record.
        return wlAccID.getValue();
    }

    public void updateAppAccount(AccountApp accountApp) {
        // TODO: conIcon is cleared and we make insert with size 0 ... so update will lose icon
        WLong wlIconSize = new WLong(0);
        // The caller's object is changed too: its icon becomes 0 before the modify call, so the
        // object matches what was written.
        accountApp.setIcon(wlIconSize.getValue());

        RetVal.checkRetValOk(spdb.AccApp_ModifyAccount(
                dbHandle,
                accountApp.getId(),
                accountApp.getName(),
                accountApp.getUrl(),
                accountApp.getType(),
                accountApp.getIcon(),
                accountApp.getComment(),
                accountApp.getGroupID(),
                new WLong()
        ));
    }
    // endregion

    // ==================================================================================
    // region Web Accounts
    // ==================================================================================
    public List<AccountWeb> getWebAccounts() {
        // Same flow as getAppAccounts but over web accounts; the root web group id 2 is mapped to
        // 0 before filtering.
        final List<AccountWeb> accs = new ArrayList<>();

        RetVal.checkRetValOk(spdb.AccWeb_EnumerateAccounts(dbHandle, -1, new FNAccounts() {
            @Override
            public int callback(WLong wlSource, WLong wlAccId, WString wtsName, WString wtsURL, WLong wlType, WIcon conIcon,
                                WString wtsCmt, WLong wlGroup, WTimestamp timeCreated, WTimestamp timeModified,
                                WTimestamp timeDeleted, Object pUser) {

                // wlSource skipped
                AccountWeb acc = new AccountWeb();
                acc.setId(wlAccId.getValue());
                acc.setGroupID(wlGroup.getValue());
                acc.setName(wtsName.getValue());
                acc.setUrl(wtsURL.getValue());
                acc.setType(wlType.getValue());
                acc.setIcon(conIcon.getValue());
                acc.setComment(wtsCmt.getValue());

                acc.setCreated(timeCreated.getValue());
                acc.setModified(timeModified.getValue());
                acc.setDeleted(timeDeleted.getValue());

                // Normalises the root web group id 2 to 0 before the deletion check.
                fixRootParentGroupId(acc);

                if (isRecordExists(timeDeleted)) {
                    accs.add(acc);
                }

                return 0x0;
            }
        }, 0, null));

        return accs;
    }

    /**
     * Loads one web account by id with the same rules as loadAppAccountById: no deletion filter
     * and no root group mapping.
     */
    public AccountWeb loadWebAccount(long accountID) {
        WLong wlgroup = new WLong();
        WString wtsName = new WString();
        WString wtsURL = new WString();
        WLong wlType = new WLong();
        WIcon icon = new WIcon();
        WString wtsCmt = new WString();
        WTimestamp wtsCreated = new WTimestamp();
        WTimestamp wtsModified = new WTimestamp();
        WTimestamp wtsDeleted = new WTimestamp();

        RetVal.checkRetValOk(spdb.AccWeb_GetAccountById(dbHandle, accountID, wlgroup, wtsName, wtsURL, wlType,
                icon, wtsCmt, wtsCreated, wtsModified, wtsDeleted));
        AccountWeb acc = new AccountWeb();
        acc.setId(accountID);
        acc.setGroupID(wlgroup.getValue());
        acc.setName(wtsName.getValue());
        acc.setUrl(wtsURL.getValue());
        acc.setType(wlType.getValue());
        acc.setIcon(icon.getValue());
        acc.setComment(wtsCmt.getValue());
        acc.setCreated(wtsCreated.getValue());
        acc.setModified(wtsModified.getValue());
        acc.setDeleted(wtsDeleted.getValue());

        return acc;
    }

    /**
     * Creates a web account and returns the id the library writes into wlAccID; the final WLong
     * argument is never read.
     */
    public long insertWebAccount(AccountWeb accountWeb) {
        WLong wlAccID = new WLong();
        WLong wlIconSize = new WLong(0);
        // Sets the caller's icon to 0 so the value passed below is always 0 and the object matches
        // what was stored.
        accountWeb.setIcon(wlIconSize.getValue());
        
        // The link-compare argument is derived from the URL by LinkCompare.getLinkCompare instead
        // of being taken from accountWeb.getType, so any type already on the object is not used on
        // insert.
        RetVal.checkRetValOk(spdb.AccWeb_CreateAccount(dbHandle,
                accountWeb.getName(),
                accountWeb.getUrl(),
                LinkCompare.getLinkCompare(accountWeb.getUrl()),
                accountWeb.getIcon(),
                accountWeb.getComment(),
                accountWeb.getGroupID(),
                wlAccID,
                new WLong()
        ));
        // As with app accounts, the new id is only returned, not stored on accountWeb.
        return wlAccID.getValue();
    }

    public void updateWebAccount(AccountWeb accountWeb) {
        // TODO: conIcon is cleared and we make insert with size 0 ... so update will lose icon
        WLong wlIconSize = new WLong(0);
        // Overwrites the caller's icon with 0 before the modify call, the same as
        // updateAppAccount.
        accountWeb.setIcon(wlIconSize.getValue());

        RetVal.checkRetValOk(spdb.AccWeb_ModifyAccount(
                dbHandle,
                accountWeb.getId(),
                accountWeb.getName(),
                accountWeb.getUrl(),
                accountWeb.getType(),
                accountWeb.getIcon(),
                accountWeb.getComment(),
                accountWeb.getGroupID(),
                new WLong()
        ));
    }
    // endregion

    // ==================================================================================
    // region SPAccount-specific methods
    // ==================================================================================

    private static final long TRUSTED_DEVICE_FIELD_TYPE = 1879048203L;

    /**
     * Reports whether an account carries a field of type TRUSTED_DEVICE_FIELD_TYPE whose value
     * converts to true; a new account, or one without that field, yields false.
     */
    public boolean isAccountMarkedAsSafe(final AccountBase accountBase) {
        // A new account has no stored fields yet, so no database call is made.
        if (accountBase.isNew()) return false;

        boolean found = false;
        boolean value = false;
        // Fields come from getAccountFields, so deleted fields are already excluded; only the
        // first matching field is used, because the loop breaks after it.
        for(AccountField field : getAccountFields(accountBase)) {
            if (field.getFieldType() == TRUSTED_DEVICE_FIELD_TYPE) {
                found = true;
                WBoolean wb = new WBoolean();
                // The stored value is a string, which the library's RoleValueToBool turns into a
                // WBoolean; its return code goes to RetVal.checkRetValOk before the result is
                // read.
                RetVal.checkRetValOk(spdb.RoleValueToBool(field.getValue(), wb));
                value = wb.isValue();
                break;
            }
        }

        if (!found) {
            return false;
        }

        return value;
    }

    public List<AccountField> getAccountFields(AccountBase accountBase) {
        // Lists the live fields of one account by its id; field names and timestamps reported by
        // the library are not kept, only type, subtype and value.
        final List<AccountField> fields = new ArrayList<>();

        RetVal.checkRetValOk(spdb.Acc_EnumerateAccountFields(dbHandle, accountBase.getId(), new FNAccountFields() {
            @Override
            public int callback(WLong wlSource, WLong wlFieldType, WLong wlSubType, WString wtsName, WString wtsValue, WTimestamp timeCreated, WTimestamp timeModified, WTimestamp timeDeleted, Object pUser) {
                // wlSource skipped

                if (isRecordExists(timeDeleted)) {
                    // Deleted fields are skipped with the same timestamp rule as the other
                    // enumerations.
                    fields.add(new AccountField(wlFieldType.getValue(), wlSubType.getValue(), wtsValue.getValue()));
                }

                return 0x0;
            }
        }, 0, null));
        return fields;
    }

    // endregion

    // ==================================================================================
    // region Bookmarks
    // ==================================================================================
    public List<Bookmark> getBookmarks() {
        // Collects bookmarks the same way as the account enumerations; the root bookmark group id
        // 4 is mapped to 0 and deleted bookmarks are dropped.
        final List<Bookmark> accs = new ArrayList<>();

        RetVal.checkRetValOk(spdb.Bookmark_EnumerateBookmarks(dbHandle, -1, new FNBookmarks() {
            @Override
            public int callback(WLong wlSource, WLong wlAccId, WLong wlGroup, WIcon conIcon, WString wtsName, WString wtsURL,
                                WTimestamp timeCreated, WTimestamp timeModified, WTimestamp timeDeleted,
                                Object pUser) {
                // wlSource skipped
                Bookmark acc = new Bookmark();
                acc.setId(wlAccId.getValue());
                acc.setName(wtsName.getValue());
                acc.setIcon(conIcon.getValue());
                acc.setBookmark(wtsURL.getValue());
                acc.setGroupID(wlGroup.getValue());

                acc.setCreated(timeCreated.getValue());
                acc.setModified(timeModified.getValue());
                acc.setDeleted(timeDeleted.getValue());

                // Maps a bookmark in stored group 4, the bookmark root, to group 0 before the
                // deletion check.
                fixRootParentGroupId(acc);

                if (isRecordExists(timeDeleted)) {
                    accs.add(acc);
                }

                return 0x0;
            }
        }, 0, null));

        return accs;
    }

    /**
     * Loads one bookmark by id without the deletion filter and without mapping group 4 to 0, so
     * results can differ from getBookmarks for the same record.
     */
    public Bookmark loadBookmarkById(long bmId) {

        WLong wlGroup = new WLong();
        WString wtsName = new WString();
        WIcon conIcon = new WIcon();
        WString wtsURL = new WString();
        WTimestamp timeCreated = new WTimestamp();
        WTimestamp timeModified = new WTimestamp();
        WTimestamp timeDeleted = new WTimestamp();

        // The argument order here (group, icon, name, URL) differs from the enumeration callback
        // (group, icon, name, URL after it as well, but with icon and group swapped in the
        // callback's parameter list), so holders must be passed in this method's own order.
        RetVal.checkRetValOk(spdb.Bookmark_GetBookmarkById(dbHandle, bmId,
                wlGroup, conIcon, wtsName, wtsURL,
                timeCreated, timeModified, timeDeleted));
        Bookmark acc = new Bookmark();
        acc.setId(bmId);
        acc.setGroupID(wlGroup.getValue());
        acc.setName(wtsName.getValue());
        acc.setIcon(conIcon.getValue());
        acc.setBookmark(wtsURL.getValue());

        acc.setCreated(timeCreated.getValue());
        acc.setModified(timeModified.getValue());
        acc.setDeleted(timeDeleted.getValue());

        return acc;
    }

    /**
     * Creates a bookmark from the model's name, icon, group and URL and returns the new id; the id
     * is not stored back on the model.
     */
    public long insertBookmark(Bookmark bookmark) {
        WLong wlBmId = new WLong();
        RetVal.checkRetValOk(spdb.Bookmark_CreateBookmark(dbHandle, bookmark.getName(),
                bookmark.getIcon(), bookmark.getGroupID(), bookmark.getUrl(), wlBmId));
        return wlBmId.getValue();
    }

    /**
     * Writes name, icon, group and URL for the bookmark's existing id; the caller's group id is
     * passed as is, so a group of 0 is sent as 0, not mapped back to 4.
     */
    public void updateBookmark(Bookmark bookmark) {
        RetVal.checkRetValOk(spdb.Bookmark_ModifyBookmark(dbHandle, bookmark.getId(), bookmark.getName(),
                bookmark.getIcon(), bookmark.getGroupID(), bookmark.getUrl()));
    }
    // endregion

    // ==================================================================================
    // region Memos
    // ==================================================================================
    public List<Memo> getMemos() {
        // Collects secure memos the same way as the other enumerations; the root memo group id 3
        // is mapped to 0 and deleted memos are dropped.
        final List<Memo> memos = new ArrayList<>();

        RetVal.checkRetValOk(spdb.Memo_EnumerateSecureMemos(dbHandle, -1, new FNMemos() {
            @Override
            public int callback(WLong wlSource, WLong wlID, WLong wlFolderID, WIcon wbIcon, WString wtsName,
                                WString wtsMemo, WTimestamp timeCreated, WTimestamp timeModified, WTimestamp timeDeleted,
                                Object pUser) {
                // wlSource skipped
                Memo memo = new Memo();
                memo.setId(wlID.getValue());
                memo.setGroupID(wlFolderID.getValue());
                memo.setName(wtsName.getValue());
                memo.setIcon(wbIcon.getValue());
                memo.setMemo(wtsMemo.getValue());

                memo.setCreated(timeCreated.getValue());
                memo.setModified(timeModified.getValue());
                memo.setDeleted(timeDeleted.getValue());

                // Maps memos in stored folder 3, the memo root, to 0 before the deletion check.
                fixRootParentGroupId(memo);

                if (isRecordExists(timeDeleted)) {
                    memos.add(memo);
                }
                return 0x0;
            }
        }, 0, null));

        return memos;
    }

    /**
     * Loads one memo by id without the deletion filter or root group mapping.
     */
    public Memo loadMemoById(long memoId) {

        WLong wlFolderID = new WLong();
        WIcon wbIcon = new WIcon();
        WString wtsName = new WString();
        WString wstMemo = new WString();
        WTimestamp timeCreated = new WTimestamp();
        WTimestamp timeModified = new WTimestamp();
        WTimestamp timeDeleted = new WTimestamp();

        RetVal.checkRetValOk(spdb.Memo_GetSecureMemoById(dbHandle, memoId, wlFolderID, wbIcon, wtsName,
                wstMemo, new WLong(1024), timeCreated, timeModified, timeDeleted));
        Memo memo = new Memo();
        memo.setId(memoId);
        memo.setGroupID(wlFolderID.getValue());
        memo.setName(wtsName.getValue());
        memo.setIcon(wbIcon.getValue());
        memo.setMemo(wstMemo.getValue());

        memo.setCreated(timeCreated.getValue());
        memo.setModified(timeModified.getValue());
        memo.setDeleted(timeDeleted.getValue());

        return memo;
    }

    /**
     * Creates a memo from name, icon, group and text and returns the id the library writes into
     * wlID.
     */
    public long insertMemo(Memo memo) {
        WLong wlID = new WLong();
        RetVal.checkRetValOk(spdb.Memo_CreateSecureMemo(dbHandle, memo.getName(),
                memo.getIcon(), memo.getGroupID(), memo.getMemo(), wlID));
        return wlID.getValue();
    }

    /**
     * Writes name, icon, group and text for the memo's existing id.
     */
    public void updateMemo(Memo memo) {
        RetVal.checkRetValOk(spdb.Memo_ModifySecureMemo(dbHandle, memo.getId(), memo.getName(),
                memo.getIcon(), memo.getGroupID(), memo.getMemo()));
    }
    // endregion

    // ==================================================================================
    // region Identities
    // ==================================================================================
    public List<Identity> getIdentities() {
        // Lists live identity entries and then fills each one's detail fields; bank accounts and
        // credit cards are not loaded here.
        final List<Identity> identities = new ArrayList<>();

        // Identity entries have no group, so fixRootParentGroupId is not applied.
        RetVal.checkRetValOk(spdb.Identity_EnumerateEntries(dbHandle, new FNIdentityEntries() {
            public int callback(WLong wlSource, WLong wlID, WString wtsName, WTimestamp timeCreated,
                                WTimestamp timeModified, WTimestamp timeDeleted,
                                Object pUser) {
                // wlSource skipped

                Identity identity = new Identity();
                identity.setId(wlID.getValue());
                identity.setName(wtsName.getValue());
                identity.setCreated(timeCreated.getValue());
                identity.setModified(timeModified.getValue());
                identity.setDeleted(timeDeleted.getValue());

                if (isRecordExists(timeDeleted)) {
                    identities.add(identity);
                }
                return 0x0;
            }
        }, 0, null));

        // Details are loaded only after the entry enumeration has returned, so no second
        // enumeration runs from inside the first one's callback.
        for (Identity identity : identities) {
            loadIdentityDetails(identity);
        }

        return identities;
    }

    /**
     * Loads one identity header by id, then its detail values; like the other by-id loaders it
     * returns the record even when its deletion timestamp is set.
     */
    public Identity loadIdentityById(long identityID) {
        WString wtsName = new WString();
        WTimestamp wtsCreated = new WTimestamp();
        WTimestamp wtsModified = new WTimestamp();
        WTimestamp wtsDeleted = new WTimestamp();

        RetVal.checkRetValOk(spdb.Identity_GetEntryById(dbHandle, identityID, wtsName,
                                wtsCreated, wtsModified, wtsDeleted));

        Identity identity = new Identity();
        identity.setId(identityID);
        identity.setName(wtsName.getValue());
        identity.setCreated(wtsCreated.getValue());
        identity.setModified(wtsModified.getValue());
        identity.setDeleted(wtsDeleted.getValue());

        loadIdentityDetails(identity);
        return identity;
    }

    /**
     * Each field id must match the one saveIdentityDetails writes for the same property; change
     * both together. Ids not listed here are ignored. Values marked deleted are skipped; every
     * other value the enumeration reports is applied. A later record with the same id overwrites
     * an earlier one.
     */
    public final void loadIdentityDetails(final Identity identity) {
        // Values are enumerated for the identity's id and dispatched by field id into the matching
        // setter; the identity object is filled in place.
        RetVal.checkRetValOk(spdb.Identity_EnumerateValues(dbHandle, identity.getId(), new FNIdentityValues() {
            @Override
            public int callback(WLong wlSource, WLong wlFieldID, WString wtsValue,
                                WTimestamp timeCreated, WTimestamp timeModified, WTimestamp timeDeleted,
                                Object pUser) {
                // wlSource skipped
                if (!isRecordExists(timeDeleted)) {
                    // Deleted values are skipped here, so a field whose value was deleted keeps
                    // whatever the Identity already held.
                    return 0x0;
                }
                // The long field id is cast to int for the switch; every id handled lies between
                // 257 and 1282.
                switch ((int) wlFieldID.getValue()) {
                    case 257:
                        identity.setTitle(wtsValue.getValue());
                        break;
                    case 258:
                        identity.setFirstName(wtsValue.getValue());
                        break;
                    case 259:
                        identity.setMiddleName(wtsValue.getValue());
                        break;
                    case 260:
                        identity.setLastName(wtsValue.getValue());
                        break;
                    case 265:
                        identity.setBirthPlace(wtsValue.getValue());
                        break;
                    case 261:
                        // The stored text is the enum ordinal written by saveIdentityDetails, so
                        // "1" selects SPDBGender.values()[1]; an empty or unparsable value gives
                        // index 0, the first constant. Reordering the enum's constants changes
                        // what existing stored numbers mean.
                        identity.setGender(SPDBGender.values()[parseInt((int) wlFieldID.getValue(), wtsValue.getValue())]);
                        break;
                    case 263:
                        // Same ordinal scheme as gender: the number written from
                        // getMaritalStatus().ordinal() is read back as an index into
                        // SPDBMStatus.values().
                        identity.setMaritalStatus(SPDBMStatus.values()[parseInt((int) wlFieldID.getValue(), wtsValue.getValue())]);
                        break;
                    case 262:
                        identity.setLanguage(wtsValue.getValue());
                        break;
                    case 264:
                        WTimestamp birthTs = new WTimestamp();
                        // An empty value skips the library conversion and leaves birthTs as newly
                        // constructed; a non-empty one is turned into a timestamp by
                        // RoleValueToTimeStamp.
                        if (!TextUtils.isEmpty(wtsValue.getValue())) {
                            spdb.RoleValueToTimeStamp(wtsValue.getValue(), birthTs);
                        }
                        // The timestamp becomes a date at UTC, matching localDateToUnixMillis on
                        // the save side, so a date written and read back stays the same day.
                        identity.setBirthDate( unixMillisToLocalDate(birthTs.getUnixValueOrNull()) );
                        break;
                    case 513:
                        identity.setHomePhone(wtsValue.getValue());
                        break;
                    case 514:
                        identity.setMobilePhone(wtsValue.getValue());
                        break;
                    case 515:
                        identity.setFax(wtsValue.getValue());
                        break;
                    case 1028:
                        identity.setWorkPhone(wtsValue.getValue());
                        break;
                    case 516:
                        identity.setWebsiteContact(wtsValue.getValue());
                        break;
                    case 1030:
                        identity.setWorkWebsite(wtsValue.getValue());
                        break;
                    case 517:
                        identity.setEmailContact(wtsValue.getValue());
                        break;
                    case 1029:
                        identity.setWorkEmail(wtsValue.getValue());
                        break;
                    case 518:
                        // Only the exact string "1" means true; "0", other text or null all give
                        // false, matching the "1"/"0" that saveIdentityDetails writes.
                        identity.setHideEmail("1".equals(wtsValue.getValue()));
                        break;
                    case 519:
                        identity.setReceiveNews("1".equals(wtsValue.getValue()));
                        break;
                    case 520:
                        identity.setCountry(wtsValue.getValue());
                        break;
                    case 521:
                        identity.setState(wtsValue.getValue());
                        break;
                    case 523:
                        identity.setZip(wtsValue.getValue());
                        break;
                    case 522:
                        identity.setCity(wtsValue.getValue());
                        break;
                    case 524:
                        identity.setAddressLine1(wtsValue.getValue());
                        break;
                    case 525:
                        identity.setAddressLine2(wtsValue.getValue());
                        break;
                    case 526:
                        // Stored as the decimal text of the timezone number; an unparsable value
                        // becomes 0 through parseInt.
                        identity.setTimezone(parseInt((int) wlFieldID.getValue(), wtsValue.getValue()));
                        break;
                    case 769:
                        identity.setFavLogin(wtsValue.getValue());
                        break;
                    case 770:
                        identity.setYahoo(wtsValue.getValue());
                        break;
                    case 771:
                        identity.setMsn(wtsValue.getValue());
                        break;
                    case 772:
                        identity.setAol(wtsValue.getValue());
                        break;
                    case 773:
                        identity.setSkype(wtsValue.getValue());
                        break;
                    case 774:
                        identity.setIcq(wtsValue.getValue());
                        break;
                    case 775:
                        identity.setSecurityQuestion(wtsValue.getValue());
                        break;
                    case 776:
                        identity.setSecurityAnswer(wtsValue.getValue());
                        break;
                    case 1025:
                        identity.setCompanyName(wtsValue.getValue());
                        break;
                    case 1026:
                        identity.setDepartment(wtsValue.getValue());
                        break;
                    case 1027:
                        identity.setJobTitle(wtsValue.getValue());
                        break;
                    case 1031:
                        identity.setVatNumber(wtsValue.getValue());
                        break;
                    case 1032:
                        identity.setRegistationID(wtsValue.getValue());
                        break;
                    case 1033:
                        identity.setIban(wtsValue.getValue());
                        break;
                    case 1281:
                        // Payment method uses the same ordinal-as-text scheme as gender, read back
                        // as an index into SPDBPaymentMethod.values().
                        identity.setPayMethod(SPDBPaymentMethod.values()[parseInt((int) wlFieldID.getValue(), wtsValue.getValue())]);
                        break;
                    case 1282:
                        identity.setCurrency(wtsValue.getValue());
                        break;

                }
                return 0x0;
            }
        }, 0, null));
    }

    /**
     * Creates only the identity entry with its name and returns the new id; detail values are
     * written separately by saveIdentityDetails.
     */
    public long insertIdentity(Identity identity) {
        WLong wlID = new WLong();
        RetVal.checkRetValOk(spdb.Identity_CreateEntry(dbHandle, identity.getName(), wlID));
        return wlID.getValue();
    }

    /**
     * Renames the identity entry; detail values are not touched.
     */
    public void updateIdentity(Identity identity) {
        RetVal.checkRetValOk(spdb.Identity_ModifyEntry(dbHandle, identity.getId(), identity.getName()));
    }

    /**
     * Writes each detail field under the id loadIdentityDetails reads it from. Per field, a null
     * value leaves the stored value alone and an empty string deletes it, so the conversions below
     * decide which of those happens when a property is unset.
     */
    public void saveIdentityDetails(Identity identity) {
        saveIdentityDetail(identity.getTitle(), 257L, identity.getId());
        saveIdentityDetail(identity.getFirstName(), 258L, identity.getId());
        saveIdentityDetail(identity.getMiddleName(), 259L, identity.getId());
        saveIdentityDetail(identity.getLastName(), 260L, identity.getId());
        saveIdentityDetail(identity.getBirthPlace(), 265L, identity.getId());
        // A null gender becomes "" and so deletes any stored gender; a set gender is stored as its
        // ordinal, e.g. the second constant as "1".
        saveIdentityDetail(identity.getGender() != null? String.valueOf(identity.getGender().ordinal()) : "", 261L, identity.getId());
        saveIdentityDetail(identity.getMaritalStatus() != null? String.valueOf(identity.getMaritalStatus().ordinal()) : "", 263L, identity.getId());
        saveIdentityDetail(identity.getLanguage(), 262L, identity.getId());

        // The date holder starts as "", so a null birth date deletes the stored date; otherwise
        // the date goes LocalDate, then Unix millis at UTC midnight, then the library's
        // Windows-style value, then a role string.
        WString wsDate = new WString("");
        if (identity.getBirthDate() != null) {
            spdb.TimeStampToRoleValue(
                    WTimestamp.convertToWinValue(  localDateToUnixMillis(identity.getBirthDate())  ), wsDate);
        }
        saveIdentityDetail(wsDate.getValue(), 264L, identity.getId());

        saveIdentityDetail(identity.getHomePhone(), 513L, identity.getId());
        saveIdentityDetail(identity.getMobilePhone(), 514L, identity.getId());
        saveIdentityDetail(identity.getFax(), 515L, identity.getId());
        saveIdentityDetail(identity.getWebsiteContact(), 516L, identity.getId());
        saveIdentityDetail(identity.getEmailContact(), 517L, identity.getId());
        // Unlike gender, a null flag becomes null, leaving the stored value untouched; true and
        // false are written as "1" and "0".
        saveIdentityDetail(identity.getHideEmail() == null? null : (identity.getHideEmail()? "1" : "0"), 518L, identity.getId());
        saveIdentityDetail(identity.getReceiveNews() == null? null : (identity.getReceiveNews()? "1" : "0"), 519L, identity.getId());

        saveIdentityDetail(identity.getCountry(), 520L, identity.getId());
        saveIdentityDetail(identity.getState(), 521L, identity.getId());
        saveIdentityDetail(identity.getCity(), 522L, identity.getId());
        saveIdentityDetail(identity.getZip(), 523L, identity.getId());
        saveIdentityDetail(identity.getAddressLine1(), 524L, identity.getId());
        saveIdentityDetail(identity.getAddressLine2(), 525L, identity.getId());
        // A null timezone leaves the stored value alone, whereas an unset payment method below
        // deletes it.
        saveIdentityDetail(identity.getTimezone() != null? String.valueOf(identity.getTimezone()) : null, 526L, identity.getId());

        saveIdentityDetail(identity.getFavLogin(), 769L, identity.getId());
        saveIdentityDetail(identity.getYahoo(), 770L, identity.getId());
        saveIdentityDetail(identity.getMsn(), 771L, identity.getId());
        saveIdentityDetail(identity.getAol(), 772L, identity.getId());
        saveIdentityDetail(identity.getSkype(), 773L, identity.getId());
        saveIdentityDetail(identity.getIcq(), 774L, identity.getId());

        saveIdentityDetail(identity.getSecurityQuestion(), 775L, identity.getId());
        saveIdentityDetail(identity.getSecurityAnswer(), 776L, identity.getId());

        saveIdentityDetail(identity.getCompanyName(), 1025L, identity.getId());
        saveIdentityDetail(identity.getDepartment(), 1026L, identity.getId());
        saveIdentityDetail(identity.getJobTitle(), 1027L, identity.getId());
        saveIdentityDetail(identity.getWorkPhone(), 1028L, identity.getId());
        saveIdentityDetail(identity.getWorkEmail(), 1029L, identity.getId());
        saveIdentityDetail(identity.getWorkWebsite(), 1030L, identity.getId());
        saveIdentityDetail(identity.getVatNumber(), 1031L, identity.getId());
        saveIdentityDetail(identity.getRegistationID(), 1032L, identity.getId());
        saveIdentityDetail(identity.getIban(), 1033L, identity.getId());

        // A null payment method becomes "" and deletes the stored value; a set one is written as
        // its ordinal.
        saveIdentityDetail(identity.getPayMethod() != null? String.valueOf(identity.getPayMethod().ordinal()) : "", 1281L, identity.getId());
        saveIdentityDetail(identity.getCurrency(), 1282L, identity.getId());
    }

    /**
     * Writes one identity value so that the store ends up matching value. Cases: null does
     * nothing; a live stored value is modified, or deleted when value is ""; with no live value, a
     * non-empty value is created and "" does nothing. For example, setting a title "Dr" on an
     * identity without one creates it, and saving "" later deletes it.
     */
    public final void saveIdentityDetail(String value, long idField, long identityID) {
        if (value != null) {
            boolean found = true;
            WTimestamp del = new WTimestamp();

            WString wsDummy = new WString();
            // Only the return code and the deletion timestamp of this lookup are used; the stored
            // string read into wsDummy is ignored.
            int x = spdb.Identity_GetValueById(dbHandle, identityID, idField,
                    wsDummy, new WTimestamp(), new WTimestamp(), del);
            // A nonzero code is taken to mean no value exists for this field, so the create branch
            // is used.
            if (x != 0) {
                found = false;
            } else if (found) {
                if (del.getValue() != 0) {
                    found = false; // value exists but is marked as deleted
                }
            }
            // A value that exists but carries a deletion timestamp counts as absent, so a new
            // value is created rather than the deleted one being modified.
            if (found) {
                if (!value.isEmpty()) {
                    RetVal.checkRetValOk(spdb.Identity_ModifyValue(dbHandle, identityID, idField, value));
                } else {
                    // The third argument 1 is the same one every delete call in this class passes.
                    RetVal.checkRetValOk(spdb.Identity_DeleteValue(dbHandle, identityID, idField, 1));
                }
            } else {
                if (!value.isEmpty()) {
                    RetVal.checkRetValOk(spdb.Identity_CreateValue(dbHandle, identityID, idField, value));
                }
            }
        }
    }

    // endregion

    // ==================================================================================
    // region Identity Bank accounts
    // ==================================================================================
    public List<IdentityBankAccount> getBankAccounts(final long identityID) {
        // Lists the live bank accounts of one identity and then fills each with its detail values.
        final List<IdentityBankAccount> bankAccounts = new ArrayList<>();

        RetVal.checkRetValOk(spdb.Identity_EnumerateBankAccounts(dbHandle, identityID, new FNBankAccounts() {
            @Override
            public int callback(WLong wlSource, WLong wlID, WString wtsName, WTimestamp timeCreated,
                                WTimestamp timeModified, WTimestamp timeDeleted,
                                Object pUser) {
                // wlSource skipped

                IdentityBankAccount identityBankAccount = new IdentityBankAccount();
                // The identity id comes from the method argument, not from the library, so every
                // returned account carries the id that was asked for.
                identityBankAccount.setIdentityID(identityID);
                identityBankAccount.setId(wlID.getValue());
                identityBankAccount.setName(wtsName.getValue());

                identityBankAccount.setCreated(timeCreated.getValue());
                identityBankAccount.setModified(timeModified.getValue());
                identityBankAccount.setDeleted(timeDeleted.getValue());

                if (isRecordExists(timeDeleted)) {
                    bankAccounts.add(identityBankAccount);
                }
                return 0x0;
            }
        }, 0, null));

        // Values are loaded after the enumeration returns, as in getIdentities, so enumerations
        // are not nested.
        for (IdentityBankAccount bankAccount : bankAccounts) {
            loadBankAccountValues(bankAccount);
        }

        return bankAccounts;
    }

    /**
     * Loads one bank account header by its own id, including the owning identity id reported by
     * the library, then its detail values; the deletion timestamp is copied but not used to
     * filter.
     */
    public IdentityBankAccount loadBankAccountById(long id) {

        WLong wlIdentityID = new WLong();
        WString wtsName = new WString();
        WTimestamp cre = new WTimestamp();
        WTimestamp mod = new WTimestamp();
        WTimestamp del = new WTimestamp();

        RetVal.checkRetValOk(spdb.Identity_GetBankAccountById(dbHandle, id,
                wlIdentityID, wtsName, cre, mod, del));

        IdentityBankAccount identityBankAccount = new IdentityBankAccount();
        identityBankAccount.setId(id);
        identityBankAccount.setIdentityID(wlIdentityID.getValue());
        identityBankAccount.setName(wtsName.getValue());
        identityBankAccount.setCreated(cre.getValue());
        identityBankAccount.setModified(mod.getValue());
        identityBankAccount.setDeleted(del.getValue());

        loadBankAccountValues(identityBankAccount);

        return identityBankAccount;
    }

    /**
     * Fills a bank account's fields from the values stored under its id, in place.
     */
    public final void loadBankAccountValues(final IdentityBankAccount identityBankAccount) {
        RetVal.checkRetValOk(spdb.Identity_EnumerateBAValues(dbHandle, identityBankAccount.getId(), new FNIdentityValues() {
            @Override
            public int callback(WLong wlSource, WLong wlFieldID, WString wtsValue,
                                WTimestamp timeCreated, WTimestamp timeModified, WTimestamp timeDeleted,
                                Object pUser) {
                // wlSource skipped
                switch ((int) wlFieldID.getValue()) {
                    // No deletion check is made in this callback, so each value the enumeration
                    // reports is applied, including values marked deleted.
                    case 1793:
                        identityBankAccount.setBank(wtsValue.getValue());
                        break;

                    case 1794:
                        identityBankAccount.setAccountNumber(wtsValue.getValue());
                        break;
                    
                    case 1795:
                        // The type defaults to the first constant and is replaced only when the
                        // stored text is a valid index. For example "2" with at least three
                        // constants selects index 2, "7" with fewer constants keeps index 0, and
                        // "99999999999" overflows Integer.parseInt, so parseInt returns 0 and
                        // index 0 is used.
                        identityBankAccount.setAccountType(SPDBBankAccountType.values()[0]);
                        if (wtsValue.getValue() != null) {
                            // TextUtils.isDigitsOnly rejects signs and other characters, so "-1"
                            // keeps the default; an empty string passes this check and parseInt
                            // then returns 0.
                            if (TextUtils.isDigitsOnly(wtsValue.getValue())) {
                                // parseInt is called up to three times on the same text; each call
                                // that fails logs its own error.
                                if (parseInt((int) wlFieldID.getValue(), wtsValue.getValue()) >= 0
                                    && parseInt((int) wlFieldID.getValue(), wtsValue.getValue()) < SPDBBankAccountType.values().length) {
                                    identityBankAccount.setAccountType(SPDBBankAccountType.values()[parseInt((int) wlFieldID.getValue(), wtsValue.getValue())]);
                                }
                            }
                        }
                        break;

                    case 1796:
                        identityBankAccount.setRoutingNumber(wtsValue.getValue());
                        break;

                    case 1797:
                        identityBankAccount.setBranch(wtsValue.getValue());
                        break;

                    case 1798:
                        identityBankAccount.setPhone(wtsValue.getValue());
                        break;

                    case 1799:
                        identityBankAccount.setAddress(wtsValue.getValue());
                        break;

                    case 1800:
                        identityBankAccount.setSwift(wtsValue.getValue());
                        break;

                    case 1801:
                        identityBankAccount.setAccountOwner(wtsValue.getValue());
                        break;

                    case 1802:
                        identityBankAccount.setPin(wtsValue.getValue());
                        break;

                }

                return 0x0;
            }
        }, 0, null));
    }

    /**
     * Creates a bank account under the identity id held by the model, using only its name, and
     * returns the new id; details are written by saveBankAccountDetails.
     */
    public long insertBankAccount(IdentityBankAccount bankAccount) {
        WLong wlID = new WLong();
        RetVal.checkRetValOk(spdb.Identity_CreateBankAccount(dbHandle, bankAccount.getIdentityID(), bankAccount.getName(), wlID));
        return wlID.getValue();
    }

    /**
     * Renames the bank account; detail values are not touched.
     */
    public void updateBankAccount(IdentityBankAccount bankAccount) {
        RetVal.checkRetValOk(spdb.Identity_ModifyBankAccount(dbHandle, bankAccount.getId(), bankAccount.getName()));
    }

    /**
     * Writes each bank account field under the id loadBankAccountValues reads it from; the third
     * argument of saveBankAccountDetail receives the bank account's own id.
     */
    public void saveBankAccountDetails(IdentityBankAccount identityBankAccount) {
        saveBankAccountDetail(identityBankAccount.getBank(), 1793L, identityBankAccount.getId());
        saveBankAccountDetail(identityBankAccount.getAccountNumber(), 1794L, identityBankAccount.getId());
        // A null account type becomes "" and deletes the stored type; a set one is written as its
        // ordinal, the index loadBankAccountValues range-checks on reading.
        saveBankAccountDetail(identityBankAccount.getAccountType() != null? String.valueOf(identityBankAccount.getAccountType().ordinal()) : "", 1795L, identityBankAccount.getId());
        saveBankAccountDetail(identityBankAccount.getRoutingNumber(), 1796L, identityBankAccount.getId());
        saveBankAccountDetail(identityBankAccount.getBranch(), 1797L, identityBankAccount.getId());
        saveBankAccountDetail(identityBankAccount.getPhone(), 1798L, identityBankAccount.getId());
        saveBankAccountDetail(identityBankAccount.getAddress(), 1799L, identityBankAccount.getId());
        saveBankAccountDetail(identityBankAccount.getSwift(), 1800L, identityBankAccount.getId());
        saveBankAccountDetail(identityBankAccount.getAccountOwner(), 1801L, identityBankAccount.getId());
        saveBankAccountDetail(identityBankAccount.getPin(), 1802L, identityBankAccount.getId());
    }

    /**
     * Same create, modify or delete decision as saveIdentityDetail, applied to bank account
     * values: null does nothing, "" deletes a live value, and a non-empty value modifies a live
     * one or creates it.
     */
    public final void saveBankAccountDetail(String value, long idField, long identityID) {
        if (value != null) {
            boolean found = true;
            WTimestamp del = new WTimestamp();

            WString wsDummy = new WString();
            int x = spdb.Identity_GetBAValueById(dbHandle, identityID, idField, wsDummy,
                    new WTimestamp(), new WTimestamp(), del);
            // A failed lookup counts as no value, so a non-empty value is created.
            if (x != 0) {
                found = false;
            } else if (found) {
                if (del.getValue() != 0) {
                    // A value marked deleted counts as absent, so a non-empty value is created
                    // anew instead of being modified.
                    found = false; // value exists but is marked as deleted
                }
            }
            if (found) {
                if (!value.isEmpty()) {
                    RetVal.checkRetValOk(spdb.Identity_ModifyBAValue(dbHandle, identityID, idField, value));
                } else {
                    RetVal.checkRetValOk(spdb.Identity_DeleteBAValue(dbHandle, identityID, idField, 1));
                }
            } else {
                if (!value.isEmpty()) {
                    RetVal.checkRetValOk(spdb.Identity_CreateBAValue(dbHandle, identityID, idField, value));
                }
            }
        }
    }

    // endregion

    // ==================================================================================
    // region Identity Credit cards
    // ==================================================================================

    public List<IdentityCreditCard> getCreditCards(final long identityID) {
        // Lists the live credit cards of one identity and then fills each with its detail values.
        final List<IdentityCreditCard> creditCards = new ArrayList<>();

        RetVal.checkRetValOk(spdb.Identity_EnumerateCreditCards(dbHandle, identityID, new FNCreditCards() {
            @Override
            public int callback(WLong wlSource, WLong wlID, WString wtsName, WTimestamp timeCreated,
                                WTimestamp timeModified, WTimestamp timeDeleted,
                                Object pUser) {
                // wlSource skipped

                IdentityCreditCard identityBankAccount = new IdentityCreditCard();
                // As for bank accounts, the owning identity id is taken from the argument.
                identityBankAccount.setIdentityID(identityID);
                identityBankAccount.setId(wlID.getValue());
                identityBankAccount.setName(wtsName.getValue());

                identityBankAccount.setCreated(timeCreated.getValue());
                identityBankAccount.setModified(timeModified.getValue());
                identityBankAccount.setDeleted(timeDeleted.getValue());

                if (isRecordExists(timeDeleted)) {
                    creditCards.add(identityBankAccount);
                }
                return 0x0;
            }
        }, 0, null));

        // Values are loaded after the enumeration finishes, so enumerations do not nest.
        for (IdentityCreditCard creditCard : creditCards) {
            loadCreditCardValues(creditCard);
        }

        return creditCards;
    }

    /**
     * Loads only the card header (owner id, name and timestamps) by card id; unlike
     * loadBankAccountById it does not call the value loader, so callers needing number, dates and
     * the rest must call loadCreditCardValues afterwards.
     */
    public IdentityCreditCard loadCreditCardById(long id) {

        WLong wlIdentityID = new WLong();
        WString wtsName = new WString();
        WTimestamp cre = new WTimestamp();
        WTimestamp mod = new WTimestamp();
        WTimestamp del = new WTimestamp();

        RetVal.checkRetValOk(spdb.Identity_GetCreditCardById(dbHandle, id,
                wlIdentityID, wtsName, cre, mod, del));

        IdentityCreditCard identityCreditCard = new IdentityCreditCard();
        identityCreditCard.setId(id);
        identityCreditCard.setIdentityID(wlIdentityID.getValue());
        identityCreditCard.setName(wtsName.getValue());
        identityCreditCard.setCreated(cre.getValue());
        identityCreditCard.setModified(mod.getValue());
        identityCreditCard.setDeleted(del.getValue());

        return identityCreditCard;
    }

    /**
     * Fills a credit card's fields from its stored values in place; like the bank account loader,
     * it applies each reported value without checking the deletion timestamp.
     */
    public final void loadCreditCardValues(final IdentityCreditCard identityCreditCard) {
        RetVal.checkRetValOk(spdb.Identity_EnumerateCCValues(dbHandle, identityCreditCard.getId(), new FNIdentityValues() {
            @Override
            public int callback(WLong wlSource, WLong wlFieldID, WString wtsValue,
                                WTimestamp timeCreated, WTimestamp timeModified, WTimestamp timeDeleted,
                                Object pUser) {
                // wlSource skipped

                switch ((int) wlFieldID.getValue()) {
                    case 1537:
                        identityCreditCard.setType(wtsValue.getValue());
                        break;

                    case 1538:
                        identityCreditCard.setNumber(wtsValue.getValue());
                        break;

                    case 1539:
                        identityCreditCard.setValidationCode(wtsValue.getValue());
                        break;

                    case 1540:
                        WTimestamp expirationTs = new WTimestamp();
                        // Dates are stored as role strings; empty text skips the conversion and
                        // leaves the holder as newly constructed.
                        if (!TextUtils.isEmpty(wtsValue.getValue())) {
                            spdb.RoleValueToTimeStamp(wtsValue.getValue(), expirationTs);
                        }
                        
                        // Converted at UTC like the identity birth date, matching
                        // localDateToUnixMillis when saving.
                        identityCreditCard.setExpiration(unixMillisToLocalDate(expirationTs.getUnixValueOrNull()));
                        break;

                    case 1541:
                        WTimestamp validFromTs = new WTimestamp();
                        if (!TextUtils.isEmpty(wtsValue.getValue())) {
                            spdb.RoleValueToTimeStamp(wtsValue.getValue(), validFromTs);
                        }
                        identityCreditCard.setValidFrom(unixMillisToLocalDate(validFromTs.getUnixValueOrNull()));
                        break;

                    case 1542:
                        identityCreditCard.setUsername(wtsValue.getValue());
                        break;

                    case 1543:
                        identityCreditCard.setBank(wtsValue.getValue());
                        break;

                    case 1544:
                        identityCreditCard.setCustomerServicePhone(wtsValue.getValue());
                        break;

                    case 1545:
                        identityCreditCard.setInternationalServicePhone(wtsValue.getValue());
                        break;

                    case 1546:
                        identityCreditCard.setPin(wtsValue.getValue());
                        break;

                }

                return 0x0;
            }
        }, 0, null));
    }

    /**
     * Creates a card under the model's identity id with only its name and returns the new id;
     * values go through saveCreditCardDetails.
     */
    public long insertCreditCard(IdentityCreditCard creditCard) {
        WLong wlID = new WLong();
        RetVal.checkRetValOk(spdb.Identity_CreateCreditCard(dbHandle, creditCard.getIdentityID(), creditCard.getName(), wlID));
        return wlID.getValue();
    }

    /**
     * Renames the card; stored values are not touched.
     */
    public void updateCreditCard(IdentityCreditCard creditCard) {
        RetVal.checkRetValOk(spdb.Identity_ModifyCreditCard(dbHandle, creditCard.getId(), creditCard.getName()));
    }

    public void saveCreditCardDetails(SPItem spItem) {
        // The argument must be an IdentityCreditCard; any other SPItem fails this cast with
        // ClassCastException before anything is written.
        IdentityCreditCard identityCreditCard = (IdentityCreditCard) spItem;

        // A null type becomes "" and deletes the stored type, while a null validation code on the
        // next lines is passed as null and leaves the stored one alone.
        saveCreditCardDetail(identityCreditCard.getType()!=null?identityCreditCard.getType():"", 1537L, identityCreditCard.getId());
        // A null number leaves the stored number alone. Every run of non-digits is removed, so "4111-1111
        // 1111 1111" is saved as "4111111111111111". Text with no digits becomes "" and deletes
        // the stored number.
        saveCreditCardDetail(identityCreditCard.getNumber() != null ? identityCreditCard.getNumber().replaceAll("[^0-9]+", "") : null, 1538L, identityCreditCard.getId());
        saveCreditCardDetail(identityCreditCard.getValidationCode(), 1539L, identityCreditCard.getId());

        // The holder starts as "", so a null expiration deletes the stored one; a set date is
        // converted through UTC millis and the library's Windows-style value into a role string.
        WString wsExp = new WString("");
        if (identityCreditCard.getExpiration() != null) {
            spdb.TimeStampToRoleValue(WTimestamp.convertToWinValue( localDateToUnixMillis(identityCreditCard.getExpiration()) ), wsExp);
        }
        saveCreditCardDetail(wsExp.getValue(), 1540L, identityCreditCard.getId());

        // Same conversion and null rule as the expiration: an unset valid-from date deletes the
        // stored one.
        WString wsValidFrom = new WString("");
        if (identityCreditCard.getValidFrom() != null) {
            spdb.TimeStampToRoleValue(WTimestamp.convertToWinValue( localDateToUnixMillis(identityCreditCard.getValidFrom()) ), wsValidFrom);
        }

        saveCreditCardDetail(wsValidFrom.getValue(), 1541L, identityCreditCard.getId());
        saveCreditCardDetail(identityCreditCard.getUsername(), 1542L, identityCreditCard.getId());
        saveCreditCardDetail(identityCreditCard.getBank(), 1543L, identityCreditCard.getId());
        saveCreditCardDetail(identityCreditCard.getCustomerServicePhone(), 1544L, identityCreditCard.getId());
        saveCreditCardDetail(identityCreditCard.getInternationalServicePhone(), 1545L, identityCreditCard.getId());
        saveCreditCardDetail(identityCreditCard.getPin(), 1546L, identityCreditCard.getId());
    }

    /**
     * Same create, modify or delete decision as saveIdentityDetail, applied to credit card values;
     * the third argument receives the card's id from saveCreditCardDetails.
     */
    public final void saveCreditCardDetail(String value, long idField, long identityID) {
        if (value != null) {
            boolean found = true;
            WTimestamp del = new WTimestamp();

            WString wsDummy = new WString();
            int x = spdb.Identity_GetCCValueById(dbHandle, identityID, idField, wsDummy, new WTimestamp(), new WTimestamp(), del);
            if (x != 0) {
                found = false;
            } else if (found) {
                // A deleted value counts as absent, so a non-empty value is created rather than
                // modified.
                if (del.getValue() != 0) {
                    found = false; // value exists but is marked as deleted
                }
            }
            if (found) {
                if (!value.isEmpty()) {
                    RetVal.checkRetValOk(spdb.Identity_ModifyCCValue(dbHandle, identityID, idField, value));
                } else {
                    RetVal.checkRetValOk(spdb.Identity_DeleteCCValue(dbHandle, identityID, idField, 1));
                }
            } else {
                if (!value.isEmpty()) {
                    RetVal.checkRetValOk(spdb.Identity_CreateCCValue(dbHandle, identityID, idField, value));
                }
            }
        }
    }

    // endregion

    // ==================================================================================
    // region Groups
    // ==================================================================================
    public List<AccountsAppGroup> getAppGroups() {
        // Collects app account groups; a parent id of 1, the app-account root, is mapped to 0 and
        // deleted groups are dropped.
        final List<AccountsAppGroup> groups = new ArrayList<>();

        RetVal.checkRetValOk(spdb.AccApp_EnumerateGroups(dbHandle, -1, new FNGroups() {
            @Override
            public int callback(WLong wlSource, WLong wlGroupId, WLong wlParentGroupId, WIcon wbIcon, WString wstrName,
                                WTimestamp timeCreated, WTimestamp timeModified, WTimestamp timeDeleted,
                                Object pUser) {
                // wlSource skipped
                AccountsAppGroup group = new AccountsAppGroup();
                group.setId(wlGroupId.getValue());
                group.setParentGroupID(wlParentGroupId.getValue());
                group.setName(wstrName.getValue());
                group.setIcon(wbIcon.getValue());

                group.setCreated(timeCreated.getValue());
                group.setModified(timeModified.getValue());
                group.setDeleted(timeDeleted.getValue());

                // Normalises the parent id before filtering, so returned top-level groups have
                // parent 0.
                fixRootParentGroupId(group);

                if (isRecordExists(timeDeleted)) {
                    groups.add(group);
                }
                return 0x0;
            }
        }, 0, null));

        return groups;
    }

    public List<AccountsWebGroup> getWebGroups() {
        // Collects web account groups; a parent id of 2 is mapped to 0.
        final List<AccountsWebGroup> groups = new ArrayList<>();

        RetVal.checkRetValOk(spdb.AccWeb_EnumerateGroups(dbHandle, -1, new FNGroups() {
            @Override
            public int callback(WLong wlSource, WLong wlGroupId, WLong wlParentGroupId, WIcon wbIcon, WString wstrName,
                                WTimestamp timeCreated, WTimestamp timeModified, WTimestamp timeDeleted,
                                Object pUser) {
                // wlSource skipped
                AccountsWebGroup group = new AccountsWebGroup();
                group.setId(wlGroupId.getValue());
                group.setParentGroupID(wlParentGroupId.getValue());
                group.setName(wstrName.getValue());
                group.setIcon(wbIcon.getValue());

                group.setCreated(timeCreated.getValue());
                group.setModified(timeModified.getValue());
                group.setDeleted(timeDeleted.getValue());

                fixRootParentGroupId(group);

                if (isRecordExists(timeDeleted)) {
                    groups.add(group);
                }
                return 0x0;
            }
        }, 0, null));

        return groups;
    }

    public List<BookmarksGroup> getBookmarkGroups() {
        // Collects bookmark groups; a parent id of 4 is mapped to 0.
        final List<BookmarksGroup> groups = new ArrayList<>();

        RetVal.checkRetValOk(spdb.Bookmark_EnumerateGroup(dbHandle, -1, new FNGroups() {
            @Override
            public int callback(WLong wlSource, WLong wlGroupId, WLong wlParentGroupId, WIcon wbIcon, WString wstrName,
                                WTimestamp timeCreated, WTimestamp timeModified, WTimestamp timeDeleted,
                                Object pUser) {
                // wlSource skipped
                BookmarksGroup group = new BookmarksGroup();
                group.setId(wlGroupId.getValue());
                group.setParentGroupID(wlParentGroupId.getValue());
                group.setName(wstrName.getValue());
                group.setIcon(wbIcon.getValue());

                group.setCreated(timeCreated.getValue());
                group.setModified(timeModified.getValue());
                group.setDeleted(timeDeleted.getValue());

                fixRootParentGroupId(group);

                if (isRecordExists(timeDeleted)) {
                    groups.add(group);
                }
                return 0x0;
            }
        }, 0, null));

        return groups;

    }

    public List<MemosGroup> getMemoGroups() {
        // Collects memo groups; a parent id of 3 is mapped to 0.
        final List<MemosGroup> groups = new ArrayList<>();

        RetVal.checkRetValOk(spdb.Memo_EnumerateGroup(dbHandle, -1, new FNGroups() {
            @Override
            public int callback(WLong wlSource, WLong wlGroupId, WLong wlParentGroupId, WIcon wbIcon, WString wstrName,
                                WTimestamp timeCreated, WTimestamp timeModified, WTimestamp timeDeleted,
                                Object pUser) {
                // wlSource skipped
                MemosGroup group = new MemosGroup();
                group.setId(wlGroupId.getValue());
                group.setParentGroupID(wlParentGroupId.getValue());
                group.setName(wstrName.getValue());
                group.setIcon(wbIcon.getValue());

                group.setCreated(timeCreated.getValue());
                group.setModified(timeModified.getValue());
                group.setDeleted(timeDeleted.getValue());

                fixRootParentGroupId(group);

                if (isRecordExists(timeDeleted)) {
                    groups.add(group);
                }

                return 0x0;
            }
        }, 0, null));
        return groups;
    }

    // endregion

    // ==================================================================================
    // region Logins
    // ==================================================================================
    public List<AccountLogin> getLoginsForAccount(long accountId) {
        // Lists the live logins the library reports for one account id, with the expiration
        // converted to a UTC date.
        final List<AccountLogin> logins = new ArrayList<>();

        RetVal.checkRetValOk(spdb.Acc_EnumerateLogins(dbHandle, accountId, new FNLogins() {
            @Override
            public int callback(WLong wlSource, WLong wlLoginId, WLong wlAccId, WString wtsUsername, WString wtsPassword,
                                WString wtsDescription, WLong wlFlags, WTimestamp expires, WTimestamp timeCreated,
                                WTimestamp timeModified, WTimestamp timeDeleted,
                                Object pUser) {
                // wlSource skipped
                AccountLogin login = new AccountLogin();
                // The account id is taken from the callback, so each login carries the account the
                // library reports for it rather than the argument.
                login.setAccountID(wlAccId.getValue());
                login.setId(wlLoginId.getValue());

                login.setUsername(wtsUsername.getValue());
                login.setPassword(wtsPassword.getValue());
                login.setDescription(wtsDescription.getValue());
                login.setFlags(wlFlags.getValue());
                // getUnixValueOrNull lets a missing expiration become a null date through
                // unixMillisToLocalDate.
                login.setExpiration(unixMillisToLocalDate(expires.getUnixValueOrNull()));

                login.setCreated(timeCreated.getValue());
                login.setModified(timeModified.getValue());
                login.setDeleted(timeDeleted.getValue());

                if (isRecordExists(timeDeleted)) {
                    logins.add(login);
                }
                return 0x0;
            }
        }, 0, null));

        return logins;
    }

    /**
     * Loads one login by id; the account id is not returned by this call, so the result's account
     * id is left unset.
     */
    public AccountLogin loadAccountLoginById(long loginId) {
        WString wtsUsername = new WString();
        WString wtsPassword = new WString();
        WString wtsDescription = new WString();
        WLong wlFlags = new WLong();
        WTimestamp expires = new WTimestamp();
        WTimestamp timeCreated = new WTimestamp();
        WTimestamp timeModified = new WTimestamp();
        WTimestamp timeDeleted = new WTimestamp();

        RetVal.checkRetValOk(spdb.Acc_GetLoginById(dbHandle, loginId,
                wtsUsername, wtsPassword, wtsDescription, wlFlags, expires,
                timeCreated, timeModified, timeDeleted));

        AccountLogin acc = new AccountLogin();
        acc.setId(loginId);
        acc.setUsername(wtsUsername.getValue());
        acc.setPassword(wtsPassword.getValue());
        acc.setDescription(wtsDescription.getValue());
        acc.setFlags(wlFlags.getValue());
        acc.setExpiration(unixMillisToLocalDate(expires.getUnixValueOrNull()));

        acc.setCreated(timeCreated.getValue());
        acc.setModified(timeModified.getValue());
        acc.setDeleted(timeDeleted.getValue());

        return acc;
    }

    /**
     * Creates a login under accountBase's id and returns the new login id written into wlConfig;
     * the login's own flags are not passed (0 is sent).
     */
    public long insertAccountLogin(AccountLogin accountLogin, AccountBase accountBase) {
        WLong wlConfig = new WLong();
        // The expiration goes LocalDate, then UTC millis (null when unset), then the library's
        // nullable Windows-style converter.
        RetVal.checkRetValOk(spdb.Acc_CreateLogin(dbHandle,
                accountLogin.getUsername(),
                accountLogin.getPassword(),
                accountLogin.getDescription(),
                0, // TODO: flags
                WTimestamp.convertToWinValueFromNullable(localDateToUnixMillis(accountLogin.getExpiration())),
                accountBase.getId(),
                wlConfig
        ));

        return wlConfig.getValue();
    }

    /**
     * Writes username, password, description, flags and expiration for the login's existing id;
     * the owning account is not changed here.
     */
    public void updateAccountLogin(AccountLogin accountLogin) {
        RetVal.checkRetValOk(spdb.Acc_ModifyLogin(dbHandle,
                accountLogin.getId(),
                accountLogin.getUsername(),
                accountLogin.getPassword(),
                accountLogin.getDescription(),
                accountLogin.getFlags(),
                WTimestamp.convertToWinValueFromNullable(localDateToUnixMillis(accountLogin.getExpiration())))
                );
    }

    /**
     * Attaches an existing login, by its id, to another account, by that account's id.
     */
    public void createLoginLink(AccountLogin accountLoginNouuid, AccountBase accountBase) {
        RetVal.checkRetValOk(spdb.Acc_CreateLoginLink(dbHandle, accountLoginNouuid.getId(), accountBase.getId()));
    }

    // endregion

    // region Item Delete
    public void deleteItem(SPItem spItem, SpItemManager ldm) {
        // Deletes the item in the database first and then calls the matching SpItemManager method,
        // dispatching on the runtime type in the order listed.
        if (spItem instanceof AccountWeb) {
            AccountWeb acc = (AccountWeb) spItem;
            deleteAccountWeb(acc);
            ldm.deleteAccountWeb(acc);
        } else if (spItem instanceof AccountApp) {
            AccountApp acc = (AccountApp) spItem;
            deleteAccountApp(acc);
            ldm.deleteAccountApp(acc);
        } else if (spItem instanceof Bookmark) {
            Bookmark bm = (Bookmark) spItem;
            deleteBookmark(bm);
            ldm.deleteBookmark(bm);
        } else if (spItem instanceof Identity) {
            Identity id = (Identity) spItem;
            deleteIdentity(id);
            ldm.deleteIdentity(id);
        } else if (spItem instanceof IdentityCreditCard) {
            IdentityCreditCard id = (IdentityCreditCard) spItem;
            deleteCreditCard(id);
            ldm.deleteIdentityCreditCard(id);
        } else if (spItem instanceof IdentityBankAccount) {
            IdentityBankAccount id = (IdentityBankAccount) spItem;
            deleteBankAccount(id);
            ldm.deleteIdentityBankAccount(id);
        } else if (spItem instanceof Memo) {
            Memo id = (Memo) spItem;
            deleteMemo(id);
            ldm.deleteMemo(id);
        } else {
            // Any other SPItem, such as a group, reaches this exception without anything being
            // deleted.
            throw new IllegalArgumentException("Unexpected item type");
        }
    }

    public void deleteAccountWeb(AccountWeb accountWeb) {
        // Passes 1 as the third argument, like every other delete call here.
        RetVal.checkRetValOk(spdb.AccWeb_DeleteAccount(dbHandle, accountWeb.getId(), 1));
    }
    public void deleteAccountApp(AccountApp accountApp) {
        RetVal.checkRetValOk(spdb.AccApp_DeleteAccount(dbHandle, accountApp.getId(), 1));
    }

    public void deleteBookmark(Bookmark bookmark) {
        RetVal.checkRetValOk(spdb.Bookmark_DeleteBookmark(dbHandle, bookmark.getId(), 1));
    }

    public void deleteIdentity(Identity identity) {
        RetVal.checkRetValOk(spdb.Identity_DeleteEntry(dbHandle, identity.getId(), 1));
    }
    public void deleteBankAccount(IdentityBankAccount identityBankAccount) {
        RetVal.checkRetValOk(spdb.Identity_DeleteBankAccount(dbHandle, identityBankAccount.getId(), 1));
    }
    public void deleteCreditCard(IdentityCreditCard identityCreditCard) {
        RetVal.checkRetValOk(spdb.Identity_DeleteCreditCard(dbHandle, identityCreditCard.getId(), 1));
    }

    public void deleteMemo(Memo memo) {
        RetVal.checkRetValOk(spdb.Memo_DeleteSecureMemo(dbHandle, memo.getId(), 1));
    }
    // endregion

    public final boolean isRecordExists(WTimestamp timeDeleted) {
        // A deletion timestamp of 0 or less counts as live and any positive value as deleted; for
        // example 0 returns true and 1 returns false.
        return 0 >= timeDeleted.getValue();
    }

    public final LocalDate unixMillisToLocalDate(Long unixTimeStamp) {
        // Null in gives null out, which lets unset timestamps from getUnixValueOrNull become unset
        // dates.
        if (unixTimeStamp == null) {
            return null;
        }

        // Uses UTC so the result is the same on every device; 86,400,000 ms gives 1970-01-02 and
        // 86,399,999 ms gives 1970-01-01.
        return Instant.ofEpochMilli(unixTimeStamp).atOffset(ZoneOffset.UTC).toLocalDate();
    }

    public final Long localDateToUnixMillis(LocalDate date) {
        // Null in gives null out, which convertToWinValueFromNullable receives for unset login
        // expirations.
        if (date == null) {
            return null;
        }
        // Midnight UTC at the start of the date, in whole seconds times 1000; 1970-01-02 gives
        // 86,400 * 1000 = 86,400,000, the inverse of unixMillisToLocalDate for whole days.
        return date.atStartOfDay(ZoneOffset.UTC).toEpochSecond() * 1000;
    }

    // region Changes on SPDB
    public void changePassword(String oldPassword, String newPassword, boolean withTFA) throws SpUnlockException {
        // An empty or null new password fails with code 9 before the database is touched.
        if (TextUtils.isEmpty(newPassword)) {
            throw new SpUnlockException(9, "Empty password in changeDatabasePassword");
        } else {
            // A closed database is opened with the old password; an already open one is used as
            // is, and the old password is then not checked.
            if (getOpenStatus() == OpenStatus.CLOSED) {
                int rc = open(oldPassword);
                if (rc != 0) {
                    throw new SpUnlockException(9, "Could not open database");
                }
            }
            // Code 2 is thrown when the library refuses the new password; the database stays open
            // in that case.
            int rcPwd = spdb.ChangePassword(dbHandle, newPassword);
            if (rcPwd != 0) {
                throw new SpUnlockException(2, "changePassword: could not change password");
            } else {
                // Flag value 2 marks two-factor as on and 0 as off, the same bit isLocalTFAEnabled
                // tests.
                int rcFlags = spdb.SetFlags(dbHandle, new WLong(withTFA ? 2L : 0L));
                if (rcFlags != 0) {
                    // Reopen with the new password and revert to the old one
                    close();
                    // The password is already changed at this point, so the reopen must use the
                    // new one; if it fails, code 1 is thrown and the password stays new.
                    int rcOpen = open(newPassword);
                    if (rcOpen == 0) {
                        // Reverts to the old password and closes only when that succeeds; either
                        // way code 1 is thrown, and on a failed revert the handle stays open under
                        // the new password.
                        if (spdb.ChangePassword(dbHandle, oldPassword) == 0) {
                            close();
                            SpLog.logError("ChangeDatabasePassword: revert new MP to old one");
                        }
                        throw new SpUnlockException(1, "changePassword: Could not set database flags");
                    } else {
                        throw new SpUnlockException(1, "changePassword: Could not open database after password change");
                    }
                } else {
                    // On success the database is closed even if it was open before the call, so
                    // callers must reopen it with the new password.
                    close();
                    SpLog.log("ChangeDatabasePassword: db change success");
                }
            }
        }
    }

    /**
     * Reads the two-factor bit without needing the master password; if the database is closed, it
     * is opened password-less for the check and closed again, and if that open fails the answer is
     * false.
     */
    public boolean isLocalTFAEnabled() {
        if (openStatus == OpenStatus.CLOSED) {
            spdb.GlobalInit();
            spdb.InitCrypto();
            // This open does not set openStatus, so it stays CLOSED and the check below knows to
            // close the handle again.
            int retVal = spdb.OpenDatabaseWithoutPassword(PATH, "default", dbHandle);
            if (retVal != 0) {
                SpLog.log("SPDBManager Open Database Without password failed");
                return false;
            } else {
                SpLog.log("SPDBManager Database opened without password - handle " + dbHandle);
            }
        }

        WLong wlFlags = new WLong(0);
        // True only when GetFlags succeeds and bit 2 is set; flags 3 give 3 & 2 = 2 and true,
        // flags 1 give false.
        boolean lastKnownTfaEnableFlag = spdb.GetFlags(dbHandle, wlFlags) == 0
                && (wlFlags.getValue() & 2L) == 2L;

        // An instance that was already open is left open; only the temporary password-less open is
        // closed.
        if (openStatus == OpenStatus.CLOSED) {
            close();
        }

        return lastKnownTfaEnableFlag;
    }

    public void setTfaEnabledFlag(boolean flag) {
        // Requires an open handle; writes 2 or 0 as the flags, as changePassword does, and throws
        // SpUnexpectedStateException on any nonzero code.
        int rc = spdb.SetFlags(dbHandle, new WLong(flag ? 2L : 0L));
        if (rc != 0) {
            throw new SpUnexpectedStateException("SPDBManager.setTfaEnabledFlag - Could not setTfaFlag");
        }
    }
    // endregion

    public void synchronizeDatabases(String dbToUpdatePath, String dbToUpdatePassword,
                                     String dbUpdateFrom, String dbUpdateFromPassword) {
        // Synchronizes two database files, each opened with its own path and password under the
        // "default" profile; it uses neither dbHandle nor PATH, so this instance's open state does
        // not matter.
        RetVal.checkRetValOk(spdb.SynchronizeDatabases(
                dbToUpdatePath, "default", dbToUpdatePassword,
                dbUpdateFrom, "default", dbUpdateFromPassword,
                new FNSyncCallback() {
                    @Override
                    public int callback(WLong wlGUID, WLong wlCommand, WLong wlType, WLong wlStatus, WLong join, Object pUser) {
                        // Each sync event is only logged and the callback returns 0 for every
                        // event.
                        SpLog.log("SPDB: " + wlGUID + ", " + wlCommand + ", " + wlType + ", " + wlStatus + ", " + join + ", " + pUser);
                        return 0;
                    }
                },
                null));
    }

    // Type-specific root group ids (1-4) are mapped to 0
    public final void fixRootParentGroupId(SPItem item) {
        // Groups are checked first and have their parent id mapped, while records have their own
        // group id mapped: bookmarks 4, app accounts 1, web accounts 2 and memos 3 become 0. Other
        // ids and other item types are left unchanged.
        if (item instanceof SPItemsGroup) {
            if (item instanceof BookmarksGroup) {
                BookmarksGroup group = (BookmarksGroup) item;
                if (group.getParentGroupID() == 4) {
                    group.setParentGroupID(0);
                }
            } else if (item instanceof AccountsAppGroup) {
                AccountsAppGroup group = (AccountsAppGroup) item;
                if (group.getParentGroupID() == 1) {
                    group.setParentGroupID(0);
                }
            } else if (item instanceof AccountsWebGroup) {
                AccountsWebGroup group = (AccountsWebGroup) item;
                if (group.getParentGroupID() == 2) {
                    group.setParentGroupID(0);
                }
            } else if (item instanceof MemosGroup) {
                MemosGroup group = (MemosGroup) item;
                if (group.getParentGroupID() == 3) {
                    group.setParentGroupID(0);
                }
            }
        } else if (item instanceof Bookmark) {
            // For records, the mapping changes the group the item sits in, not a parent, so a
            // bookmark in group 4 is shown as being in root group 0.
            Bookmark bookmark = (Bookmark) item;
            if (bookmark.getGroupID() == 4) {
                bookmark.setGroupID(0);
            }
        } else if (item instanceof AccountApp) {
            AccountApp account = (AccountApp) item;
            if (account.getGroupID() == 1) {
                account.setGroupID(0);
            }
        } else if (item instanceof AccountWeb) {
            AccountWeb account = (AccountWeb) item;
            if (account.getGroupID() == 2) {
                account.setGroupID(0);
            }
        } else if (item instanceof Memo) {
            Memo memo = (Memo) item;
            if (memo.getGroupID() == 3) {
                memo.setGroupID(0);
            }
        }
    }
}
