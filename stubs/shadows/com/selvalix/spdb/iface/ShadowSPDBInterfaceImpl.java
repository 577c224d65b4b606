/*
 * Stands in for the native database library (spdb-wrapper) behind SPDBInterfaceImpl, which can't be
 * had. A Robolectric shadow: each native method that some Java path reaches has an @Implementation
 * here with the behaviour its callers expect (shared/native-standins.md, part A); every other
 * native answers SPDB_RET_NOT_IMPL (16).
 *
 * The database file at the path the caller names is the store. Every call reads it and every change
 * writes it back at once, so several handles on one file, copies of the file and files replaced
 * behind an open handle all behave. The format is this stand-in's own: a plain header (profile,
 * flags, last change, the data key wrapped with a key derived from the master password) and the
 * records, encrypted with the data key.
 */
package com.selvalix.spdb.iface;

import com.selvalix.spdb.iface.constants.RetVal;
import com.selvalix.spdb.iface.data.WBoolean;
import com.selvalix.spdb.iface.data.WData;
import com.selvalix.spdb.iface.data.WHandle;
import com.selvalix.spdb.iface.data.WIcon;
import com.selvalix.spdb.iface.data.WLong;
import com.selvalix.spdb.iface.data.WString;
import com.selvalix.spdb.iface.data.WTimestamp;
import com.selvalix.spdb.iface.fn.FNAccountFields;
import com.selvalix.spdb.iface.fn.FNAccounts;
import com.selvalix.spdb.iface.fn.FNBankAccounts;
import com.selvalix.spdb.iface.fn.FNBookmarks;
import com.selvalix.spdb.iface.fn.FNCreditCards;
import com.selvalix.spdb.iface.fn.FNGroups;
import com.selvalix.spdb.iface.fn.FNIdentityEntries;
import com.selvalix.spdb.iface.fn.FNIdentityValues;
import com.selvalix.spdb.iface.fn.FNLinkValues;
import com.selvalix.spdb.iface.fn.FNLinks;
import com.selvalix.spdb.iface.fn.FNLogins;
import com.selvalix.spdb.iface.fn.FNMemos;
import com.selvalix.spdb.iface.fn.FNMetadata;
import com.selvalix.spdb.iface.fn.FNPwdHistory;
import com.selvalix.spdb.iface.fn.FNSyncCallback;
import com.selvalix.spdb.iface.fn.FNUserInDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@DoNotInstrument
@Implements(SPDBInterfaceImpl.class)
public class ShadowSPDBInterfaceImpl {

    private static final int OK = RetVal.SPDB_RET_OK;
    private static final int BAD_PARAMETER = RetVal.SPDB_RET_BAD_PARAMETER;
    private static final int FILE_NOT_FOUND = RetVal.SPDB_RET_FILE_NOT_FOUND;
    private static final int INCORRECT_PASSWORD = RetVal.SPDB_RET_INCORRECT_PASSWORD;
    private static final int INVALID_DBHANDLE = RetVal.SPDB_RET_INVALID_DBHANDLE;
    private static final int NOT_FOUND = RetVal.SPDB_RET_NOT_FOUND;
    private static final int GROUP_NOT_EXISTS = RetVal.SPDB_RET_GROUP_NOT_EXISTS;
    private static final int ALREADY_EXISTS = RetVal.SPDB_RET_ALREADY_EXISTS;
    private static final int INDEX_OUT_OF_RANGE = RetVal.SPDB_RET_INDEX_OUT_OF_RANGE;
    private static final int NOT_IMPL = RetVal.SPDB_RET_NOT_IMPL;
    private static final int CALLBACK_TERMINATES = RetVal.SPDB_RET_CALLBACK_TERMINATES;
    private static final int NOT_EXISTS = RetVal.SPDB_RET_NOT_EXISTS;
    private static final int INCOMPATIBLE_FILE = RetVal.SPDB_RET_INCOMPATIBLE_FILE;

    // Record kinds. The four group kinds double as the id of that kind's root group.
    private static final int K_GROUP_APP = 1;
    private static final int K_GROUP_WEB = 2;
    private static final int K_GROUP_MEMO = 3;
    private static final int K_GROUP_BOOKMARK = 4;
    private static final int K_ACC_APP = 5;
    private static final int K_ACC_WEB = 6;
    private static final int K_FIELD = 7;       // owner = account; type = field type; text = value
    // owner = account; name, text, extra = user, password, description; type = flags; time = expiration
    private static final int K_LOGIN = 8;
    private static final int K_LINK = 9;        // owner = login; ref = the further account it shows in
    private static final int K_MEMO = 10;       // text = body
    private static final int K_BOOKMARK = 11;   // text = url
    private static final int K_IDENTITY = 12;
    private static final int K_BANK = 13;       // owner = identity
    private static final int K_CARD = 14;       // owner = identity
    private static final int K_ID_VALUE = 15;   // owner = identity; ref = field id
    private static final int K_BA_VALUE = 16;   // owner = bank account; ref = field id
    private static final int K_CC_VALUE = 17;   // owner = credit card; ref = field id
    private static final int K_PWD_HISTORY = 18; // name = password; text = url

    /** Ids 1-4 are the root groups, so records start at 5. */
    private static final long FIRST_ID = 5;
    private static final long AUTO_SUBMIT_LOGIN_ID_FIELD = 0x70000003L;

    private static final long EPOCH_DIFF = 116444736000000000L;
    private static final long TICKS_PER_MILLI = 10000L;

    private static final byte[] MAGIC = "SPDB-STANDIN".getBytes(StandardCharsets.US_ASCII);
    private static final int FORMAT = 1;
    private static final int KEY_ITERATIONS = 10000;

    private static final String DEFAULT_SPECIALS = "!#$%&*+-=?@^_";
    private static final String SIMILAR = "Il1|O0o";

    private static final Object LOCK = new Object();
    private static final Map<Long, Session> SESSIONS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long nextHandle = 1;

    @Resetter
    public static void reset() {
        synchronized (LOCK) {
            SESSIONS.clear();
            nextHandle = 1;
        }
    }

    // ==================================================================================
    // region Global, files, open and close
    // ==================================================================================

    @Implementation
    protected int SPDB_GlobalInit() {
        return OK;
    }

    /** Leaves every open handle open: managers open and close around each other. */
    @Implementation
    protected int SPDB_GlobalClose() {
        return OK;
    }

    @Implementation
    protected int SPDB_InitCrypto() {
        return OK;
    }

    /** Logs nothing, so SPDBInterfaceImpl.logClose finds the log empty and removes it. */
    @Implementation
    protected int SPDB_RegisterLogHandler(String log_path, WLong log_level) {
        return OK;
    }

    @Implementation
    protected int SPDB_UnregisterLogHandler() {
        return OK;
    }

    /** The argument is a file path; 0 for a database file of this stand-in. */
    @Implementation
    protected int SPDB_IsDatabaseCompatible(WString pwd_database) {
        String path = raw(pwd_database);
        if (path == null) {
            return BAD_PARAMETER;
        }
        synchronized (LOCK) {
            try {
                readDb(path);
                return OK;
            } catch (SpdbError e) {
                return e.rc;
            }
        }
    }

    /** Creates an empty database and does not open it. uid2 names the cipher and is not needed. */
    @Implementation
    protected int SPDB_CreateDatabase(WString filename, WString username, WString password, WString uid2) {
        String path = raw(filename);
        String user = raw(username);
        String pwd = raw(password);
        if (path == null || user == null || pwd == null) {
            return BAD_PARAMETER;
        }
        synchronized (LOCK) {
            File file = new File(path);
            if (file.exists()) {
                return ALREADY_EXISTS;
            }
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir == null || !dir.isDirectory()) {
                return FILE_NOT_FOUND;
            }
            try {
                Db db = new Db();
                db.user = user;
                db.key = randomBytes(32);
                wrapKey(db, pwd);
                tick(db);
                writeDb(path, db);
                return OK;
            } catch (SpdbError e) {
                return e.rc;
            }
        }
    }

    /** A wrong password gives 7 and leaves the handle holder alone. */
    @Implementation
    protected int SPDB_OpenDatabase(WString filename, WString username, WString password, WHandle database) {
        String path = raw(filename);
        String user = raw(username);
        String pwd = raw(password);
        if (path == null || user == null || pwd == null || database == null) {
            return BAD_PARAMETER;
        }
        synchronized (LOCK) {
            try {
                Db db = readDb(path);
                if (!db.user.equals(user)) {
                    return NOT_FOUND;
                }
                byte[] key = unwrapKey(db, pwd);
                if (key == null) {
                    return INCORRECT_PASSWORD;
                }
                return openSession(path, pwd, key, database);
            } catch (SpdbError e) {
                return e.rc;
            }
        }
    }

    /** The handle reads only the flags and the last change date. */
    @Implementation
    protected int SPDB_OpenDatabaseWithoutPassword(WString filename, WString username, WHandle database) {
        String path = raw(filename);
        String user = raw(username);
        if (path == null || user == null || database == null) {
            return BAD_PARAMETER;
        }
        synchronized (LOCK) {
            try {
                Db db = readDb(path);
                if (!db.user.equals(user)) {
                    return NOT_FOUND;
                }
                return openSession(path, null, null, database);
            } catch (SpdbError e) {
                return e.rc;
            }
        }
    }

    private static int openSession(String path, String password, byte[] key, WHandle database) {
        Session s = new Session(path, password, key);
        long handle = nextHandle++;
        SESSIONS.put(handle, s);
        database.setValue(handle);
        return OK;
    }

    @Implementation
    protected int SPDB_CloseDatabase(WHandle database) {
        synchronized (LOCK) {
            if (database == null || SESSIONS.remove(database.getValue()) == null) {
                return INVALID_DBHANDLE;
            }
            return OK;
        }
    }

    @Implementation
    protected int SPDB_GetLastModificationDate(WHandle database, WTimestamp last_modification_date) {
        return header(database, db -> {
            set(last_modification_date, db.lastModified);
            return OK;
        });
    }

    /**
     * Wraps the same data key anew, so other handles on the database keep working; they take the
     * new password too, for when the file is later replaced by a copy.
     */
    @Implementation
    protected int SPDB_ChangePassword(WHandle database, WString NewPassword) {
        String pwd = raw(NewPassword);
        if (pwd == null) {
            return BAD_PARAMETER;
        }
        synchronized (LOCK) {
            try {
                Session s = session(database);
                Db db = load(s);
                wrapKey(db, pwd);
                tick(db);
                writeDb(s.path, db);
                for (Session other : SESSIONS.values()) {
                    if (Arrays.equals(other.key, db.key)) {
                        other.password = pwd;
                    }
                }
                return OK;
            } catch (SpdbError e) {
                return e.rc;
            }
        }
    }

    /** Works on a handle opened without password too. */
    @Implementation
    protected int SPDB_GetFlags(WHandle database, WLong flags) {
        return header(database, db -> {
            set(flags, db.flags);
            return OK;
        });
    }

    /** Replaces the whole flags word; the holder is left as it is. */
    @Implementation
    protected int SPDB_SetFlags(WHandle database, WLong flags) {
        if (flags == null) {
            return BAD_PARAMETER;
        }
        return change(database, db -> {
            db.flags = flags.getValue();
            return OK;
        });
    }

    // endregion

    // ==================================================================================
    // region Accounts and groups
    // ==================================================================================

    // The callers pass name, url, type, icon, comment and group in the slots declared as AppName,
    // Name, parent_group, icon_id, Url and flags, and read them back in that order.

    @Implementation
    protected int SPDB_AccApp_CreateAccount(WHandle database, WString AppName, WString Name, WLong parent_group, WIcon icon_id, WString Url, WLong flags, WLong Id, WLong change_number) {
        return createAccount(K_ACC_APP, database, AppName, Name, parent_group, icon_id, Url, flags, Id, change_number);
    }

    @Implementation
    protected int SPDB_AccWeb_CreateAccount(WHandle database, WString AppName, WString Name, WLong parent_group, WIcon icon_id, WString Url, WLong flags, WLong Id, WLong change_number) {
        return createAccount(K_ACC_WEB, database, AppName, Name, parent_group, icon_id, Url, flags, Id, change_number);
    }

    private static int createAccount(int kind, WHandle database, WString name, WString url, WLong type, WIcon icon, WString comment, WLong group, WLong id, WLong changeNumber) {
        return change(database, db -> {
            long groupId = value(group);
            checkGroup(db, kind, groupId);
            Row r = db.insert(kind);
            r.name = str(name);
            r.text = str(url);
            r.type = value(type);
            r.icon = value(icon);
            r.extra = str(comment);
            r.group = groupId;
            set(id, r.id);
            set(changeNumber, r.changeNo);
            return OK;
        });
    }

    @Implementation
    protected int SPDB_AccApp_ModifyAccount(WHandle database, WLong account_id, WString AppName, WString Name, WLong parent_group, WIcon icon_id, WString Url, WLong flags, WLong change_number) {
        return modifyAccount(K_ACC_APP, database, account_id, AppName, Name, parent_group, icon_id, Url, flags, change_number);
    }

    @Implementation
    protected int SPDB_AccWeb_ModifyAccount(WHandle database, WLong account_id, WString AppName, WString Name, WLong parent_group, WIcon icon_id, WString Url, WLong flags, WLong change_number) {
        return modifyAccount(K_ACC_WEB, database, account_id, AppName, Name, parent_group, icon_id, Url, flags, change_number);
    }

    private static int modifyAccount(int kind, WHandle database, WLong accountId, WString name, WString url, WLong type, WIcon icon, WString comment, WLong group, WLong changeNumber) {
        return change(database, db -> {
            Row r = db.live(kind, value(accountId));
            long groupId = value(group);
            checkGroup(db, kind, groupId);
            r.name = str(name);
            r.text = str(url);
            r.type = value(type);
            r.icon = value(icon);
            r.extra = str(comment);
            r.group = groupId;
            db.touch(r);
            set(changeNumber, r.changeNo);
            return OK;
        });
    }

    @Implementation
    protected int SPDB_AccApp_DeleteAccount(WHandle database, WLong account_id, WLong change_number) {
        return deleteRecord(K_ACC_APP, database, account_id);
    }

    @Implementation
    protected int SPDB_AccWeb_DeleteAccount(WHandle database, WLong account_id, WLong change_number) {
        return deleteRecord(K_ACC_WEB, database, account_id);
    }

    @Implementation
    protected int SPDB_AccApp_GetAccountById(WHandle database, WLong id, WLong parent_group, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return getAccount(K_ACC_APP, database, id, parent_group, app_name, name, flags, icon_id, url, change_date, create_date, delete_date);
    }

    @Implementation
    protected int SPDB_AccWeb_GetAccountById(WHandle database, WLong id, WLong parent_group, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return getAccount(K_ACC_WEB, database, id, parent_group, app_name, name, flags, icon_id, url, change_date, create_date, delete_date);
    }

    private static int getAccount(int kind, WHandle database, WLong id, WLong group, WString name, WString url, WLong type, WIcon icon, WString comment, WTimestamp created, WTimestamp modified, WTimestamp deleted) {
        return read(database, db -> {
            Row r = db.get(kind, value(id));
            set(group, r.group);
            set(name, r.name);
            set(url, r.text);
            set(type, r.type);
            set(icon, r.icon);
            set(comment, r.extra);
            setTimes(r, created, modified, deleted);
            return OK;
        });
    }

    @Implementation
    protected int SPDB_AccApp_EnumerateAccounts(WHandle database, WLong parent_group, FNAccounts callback, WLong user_data, Object additional) {
        return enumerateAccounts(K_ACC_APP, database, parent_group, callback, user_data, additional);
    }

    @Implementation
    protected int SPDB_AccWeb_EnumerateAccounts(WHandle database, WLong parent_group, FNAccounts callback, WLong user_data, Object additional) {
        return enumerateAccounts(K_ACC_WEB, database, parent_group, callback, user_data, additional);
    }

    private static int enumerateAccounts(int kind, WHandle database, WLong parentGroup, FNAccounts callback, WLong userData, Object additional) {
        if (callback == null) {
            return BAD_PARAMETER;
        }
        long parent = value(parentGroup);
        return enumerate(database, db -> db.select(r -> r.kind == kind && r.live() && inGroup(kind, r.group, parent)),
                r -> callback.callback(userData, new WLong(r.id), new WString(r.name), new WString(r.text), new WLong(r.type),
                        new WIcon(r.icon), new WString(r.extra), new WLong(r.group), new WTimestamp(r.created),
                        new WTimestamp(r.modified), new WTimestamp(r.deleted), additional));
    }

    @Implementation
    protected int SPDB_AccApp_EnumerateGroups(WHandle database, WLong parent_group, FNGroups callback, WLong user_data, Object additional) {
        return enumerateGroups(K_GROUP_APP, database, parent_group, callback, user_data, additional);
    }

    @Implementation
    protected int SPDB_AccWeb_EnumerateGroups(WHandle database, WLong parent_group, FNGroups callback, WLong user_data, Object additional) {
        return enumerateGroups(K_GROUP_WEB, database, parent_group, callback, user_data, additional);
    }

    @Implementation
    protected int SPDB_Memo_EnumerateGroup(WHandle database, WLong parent_group, FNGroups callback, WLong user_data, Object additional) {
        return enumerateGroups(K_GROUP_MEMO, database, parent_group, callback, user_data, additional);
    }

    @Implementation
    protected int SPDB_Bookmark_EnumerateGroup(WHandle database, WLong parent_group, FNGroups callback, WLong user_data, Object additional) {
        return enumerateGroups(K_GROUP_BOOKMARK, database, parent_group, callback, user_data, additional);
    }

    /** The root groups are not reported; a database made here has no other groups. */
    private static int enumerateGroups(int kind, WHandle database, WLong parentGroup, FNGroups callback, WLong userData, Object additional) {
        if (callback == null) {
            return BAD_PARAMETER;
        }
        long parent = value(parentGroup);
        return enumerate(database, db -> db.select(r -> r.kind == kind && r.live() && inGroup(kind, r.group, parent)),
                r -> callback.callback(userData, new WLong(r.id), new WLong(r.group), new WIcon(r.icon), new WString(r.name),
                        new WTimestamp(r.created), new WTimestamp(r.modified), new WTimestamp(r.deleted), additional));
    }

    /** 0 for a match. Masks as in constants.LinkCompare; the top-level label always takes part. */
    @Implementation
    protected int SPDB_AccWeb_CompareUrls(WString Url, WString Pattern, WLong flags) {
        String[] a = splitUrl(raw(Url));
        String[] b = splitUrl(raw(Pattern));
        if (a == null || b == null) {
            return BAD_PARAMETER;
        }
        long mask = value(flags);
        if ((mask & 0x80000000L) != 0 && !a[0].equalsIgnoreCase(b[0])) {
            return NOT_EXISTS;
        }
        String[] hostA = a[1].split("\\.");
        String[] hostB = b[1].split("\\.");
        for (int n = 1; n <= 7; n++) {
            if (n > 1 && (mask & (0x02000000L << (n - 2))) == 0) {
                continue;
            }
            String la = hostA.length >= n ? hostA[hostA.length - n] : null;
            String lb = hostB.length >= n ? hostB[hostB.length - n] : null;
            if (la == null ? lb != null : !la.equalsIgnoreCase(lb)) {
                return NOT_EXISTS;
            }
        }
        if ((mask & 0x01000000L) != 0 && !a[2].equalsIgnoreCase(b[2])) {
            return NOT_EXISTS;
        }
        if ((mask & 0x00800000L) != 0 && !(a[2] + a[3]).equalsIgnoreCase(b[2] + b[3])) {
            return NOT_EXISTS;
        }
        return OK;
    }

    /** {scheme, host, path, "?query" or ""}; a missing scheme reads as http. Null if there is no host. */
    private static String[] splitUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        String s = url.trim();
        int sep = s.indexOf("://");
        String scheme = sep >= 0 ? s.substring(0, sep) : "http";
        String rest = sep >= 0 ? s.substring(sep + 3) : s;
        int end = rest.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        String host = rest.substring(0, end);
        host = host.substring(host.lastIndexOf('@') + 1);
        if (host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        if (host.isEmpty()) {
            return null;
        }
        String tail = rest.substring(end);
        if (tail.indexOf('#') >= 0) {
            tail = tail.substring(0, tail.indexOf('#'));
        }
        int q = tail.indexOf('?');
        String path = q >= 0 ? tail.substring(0, q) : tail;
        String query = q >= 0 ? tail.substring(q) : "";
        return new String[]{scheme, host, path.isEmpty() ? "/" : path, query};
    }

    // endregion

    // ==================================================================================
    // region Account fields and logins
    // ==================================================================================

    /** change_number carries the field type. */
    @Implementation
    protected int SPDB_Acc_CreateAccountField(WHandle database, WLong account_id, WLong change_number, WString Name, WString Value, WLong Id) {
        return change(database, db -> {
            Row account = db.liveAccount(value(account_id));
            Row r = db.insert(K_FIELD);
            r.owner = account.id;
            r.type = value(change_number);
            r.name = str(Name);
            r.text = str(Value);
            set(Id, r.id);
            return OK;
        });
    }

    /** change_number carries the field type. */
    @Implementation
    protected int SPDB_Acc_ModifyAccountField(WHandle database, WLong account_field_id, WLong change_number, WString Name, WString Value) {
        return change(database, db -> {
            Row r = db.live(K_FIELD, value(account_field_id));
            r.type = value(change_number);
            r.name = str(Name);
            r.text = str(Value);
            db.touch(r);
            return OK;
        });
    }

    /** Reports field id, then field type. */
    @Implementation
    protected int SPDB_Acc_EnumerateAccountFields(WHandle database, WLong account_id, FNAccountFields callback, WLong user_data, Object additional) {
        if (callback == null) {
            return BAD_PARAMETER;
        }
        long accountId = value(account_id);
        return enumerate(database, db -> db.select(r -> r.kind == K_FIELD && r.live() && r.owner == accountId),
                r -> callback.callback(user_data, new WLong(r.id), new WLong(r.type), new WString(r.name), new WString(r.text),
                        new WTimestamp(r.created), new WTimestamp(r.modified), new WTimestamp(r.deleted), additional));
    }

    /**
     * TfSecret carries the description, last_used the expiration (0 for none) and parent_group the
     * owning account. A username the account already shows gives 12.
     */
    @Implementation
    protected int SPDB_Acc_CreateLogin(WHandle database, WString User, WString Password, WString TfSecret, WLong flags, WTimestamp last_used, WLong parent_group, WLong Id) {
        return change(database, db -> {
            Row account = db.liveAccount(value(parent_group));
            checkUsernameFree(db, account.id, str(User), -1);
            Row r = db.insert(K_LOGIN);
            r.owner = account.id;
            r.name = str(User);
            r.text = str(Password);
            r.extra = str(TfSecret);
            r.type = value(flags);
            r.time = last_used == null ? 0 : last_used.getValue();
            set(Id, r.id);
            return OK;
        });
    }

    /** account_id carries the login id; the one login row changes for every account showing it. */
    @Implementation
    protected int SPDB_Acc_ModifyLogin(WHandle database, WLong account_id, WString User, WString Password, WString TfSecret, WLong flags, WTimestamp last_used) {
        return change(database, db -> {
            Row r = db.live(K_LOGIN, value(account_id));
            String user = str(User);
            checkUsernameFree(db, r.owner, user, r.id);
            for (Row link : db.select(l -> l.kind == K_LINK && l.live() && l.owner == r.id)) {
                checkUsernameFree(db, link.ref, user, r.id);
            }
            r.name = user;
            r.text = str(Password);
            r.extra = str(TfSecret);
            r.type = value(flags);
            r.time = last_used == null ? 0 : last_used.getValue();
            db.touch(r);
            return OK;
        });
    }

    /** Dates go out as created, modified, deleted; no account id is returned. */
    @Implementation
    protected int SPDB_Acc_GetLoginById(WHandle database, WLong id, WString User, WString Password, WString TfSecret, WLong flags, WTimestamp last_used, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return read(database, db -> {
            Row r = db.get(K_LOGIN, value(id));
            set(User, r.name);
            set(Password, r.text);
            set(TfSecret, r.extra);
            set(flags, r.type);
            set(last_used, r.time);
            setTimes(r, change_date, create_date, delete_date);
            return OK;
        });
    }

    /** The logins the account owns and those linked to it, each reported with this account's id. */
    @Implementation
    protected int SPDB_Acc_EnumerateLogins(WHandle database, WLong account_id, FNLogins callback, WLong user_data, Object additional) {
        if (callback == null) {
            return BAD_PARAMETER;
        }
        long accountId = value(account_id);
        return enumerate(database, db -> db.loginsOf(accountId),
                r -> callback.callback(user_data, new WLong(r.id), new WLong(accountId), new WString(r.name), new WString(r.text),
                        new WString(r.extra), new WLong(r.type), new WTimestamp(r.time), new WTimestamp(r.created),
                        new WTimestamp(r.modified), new WTimestamp(r.deleted), additional));
    }

    /** parent_group carries the account the login is to show in as well. */
    @Implementation
    protected int SPDB_Acc_CreateLoginLink(WHandle database, WLong login_id, WLong parent_group) {
        return change(database, db -> {
            Row login = db.live(K_LOGIN, value(login_id));
            Row account = db.liveAccount(value(parent_group));
            if (login.owner == account.id || db.link(login.id, account.id, true) != null) {
                return ALREADY_EXISTS;
            }
            checkUsernameFree(db, account.id, login.name, login.id);
            Row link = db.link(login.id, account.id, false);
            if (link != null) {
                link.deleted = 0;
                db.touch(link);
            } else {
                link = db.insert(K_LINK);
                link.owner = login.id;
                link.ref = account.id;
            }
            return OK;
        });
    }

    /**
     * The callers pass (login id, account id). For the owning account the login is deleted with
     * its links; for a linked account only that link goes.
     */
    @Implementation
    protected int SPDB_Acc_DeleteLogin(WHandle database, WLong account_id, WLong login_id, WLong change_number) {
        return change(database, db -> {
            Row login = db.live(K_LOGIN, value(account_id));
            long accountId = value(login_id);
            if (login.owner == accountId) {
                db.deleteTree(login);
                return OK;
            }
            Row link = db.link(login.id, accountId, true);
            if (link == null) {
                return NOT_EXISTS;
            }
            db.delete(link);
            return OK;
        });
    }

    // endregion

    // ==================================================================================
    // region Secure memos and bookmarks
    // ==================================================================================

    @Implementation
    protected int SPDB_Memo_CreateSecureMemo(WHandle database, WString Name, WIcon icon_id, WLong parent_group, WString Body, WLong Id) {
        return createItem(K_MEMO, database, Name, icon_id, parent_group, Body, Id);
    }

    @Implementation
    protected int SPDB_Bookmark_CreateBookmark(WHandle database, WString AppName, WIcon icon_id, WLong parent_group, WString Url, WLong Id) {
        return createItem(K_BOOKMARK, database, AppName, icon_id, parent_group, Url, Id);
    }

    private static int createItem(int kind, WHandle database, WString name, WIcon icon, WLong group, WString text, WLong id) {
        return change(database, db -> {
            long groupId = value(group);
            checkGroup(db, kind, groupId);
            Row r = db.insert(kind);
            r.name = str(name);
            r.icon = value(icon);
            r.group = groupId;
            r.text = str(text);
            set(id, r.id);
            return OK;
        });
    }

    /** change_number carries the memo's group. */
    @Implementation
    protected int SPDB_Memo_ModifySecureMemo(WHandle database, WLong Id, WString Name, WIcon icon_id, WLong change_number, WString Body) {
        return modifyItem(K_MEMO, database, Id, Name, icon_id, change_number, Body);
    }

    @Implementation
    protected int SPDB_Bookmark_ModifyBookmark(WHandle database, WLong bookmark_id, WString Name, WIcon icon_id, WLong parent_group, WString Url) {
        return modifyItem(K_BOOKMARK, database, bookmark_id, Name, icon_id, parent_group, Url);
    }

    private static int modifyItem(int kind, WHandle database, WLong id, WString name, WIcon icon, WLong group, WString text) {
        return change(database, db -> {
            Row r = db.live(kind, value(id));
            long groupId = value(group);
            checkGroup(db, kind, groupId);
            r.name = str(name);
            r.icon = value(icon);
            r.group = groupId;
            r.text = str(text);
            db.touch(r);
            return OK;
        });
    }

    @Implementation
    protected int SPDB_Memo_DeleteSecureMemo(WHandle database, WLong Id, WLong change_number) {
        return deleteRecord(K_MEMO, database, Id);
    }

    @Implementation
    protected int SPDB_Bookmark_DeleteBookmark(WHandle database, WLong bookmark_id, WLong change_number) {
        return deleteRecord(K_BOOKMARK, database, bookmark_id);
    }

    /** change_number is overwritten with the memo's change number. */
    @Implementation
    protected int SPDB_Memo_GetSecureMemoById(WHandle database, WLong Id, WLong parent_group, WIcon icon_id, WString Name, WString Body, WLong change_number, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return read(database, db -> {
            Row r = db.get(K_MEMO, value(Id));
            set(parent_group, r.group);
            set(icon_id, r.icon);
            set(Name, r.name);
            set(Body, r.text);
            set(change_number, r.changeNo);
            setTimes(r, change_date, create_date, delete_date);
            return OK;
        });
    }

    @Implementation
    protected int SPDB_Bookmark_GetBookmarkById(WHandle database, WLong bookmark_id, WLong parent_group, WIcon icon_id, WString app_name, WString url, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return read(database, db -> {
            Row r = db.get(K_BOOKMARK, value(bookmark_id));
            set(parent_group, r.group);
            set(icon_id, r.icon);
            set(app_name, r.name);
            set(url, r.text);
            setTimes(r, change_date, create_date, delete_date);
            return OK;
        });
    }

    @Implementation
    protected int SPDB_Memo_EnumerateSecureMemos(WHandle database, WLong parent_group, FNMemos callback, WLong user_data, Object additional) {
        if (callback == null) {
            return BAD_PARAMETER;
        }
        long parent = value(parent_group);
        return enumerate(database, db -> db.select(r -> r.kind == K_MEMO && r.live() && inGroup(K_MEMO, r.group, parent)),
                r -> callback.callback(user_data, new WLong(r.id), new WLong(r.group), new WIcon(r.icon), new WString(r.name),
                        new WString(r.text), new WTimestamp(r.created), new WTimestamp(r.modified), new WTimestamp(r.deleted),
                        additional));
    }

    @Implementation
    protected int SPDB_Bookmark_EnumerateBookmarks(WHandle database, WLong parent_group, FNBookmarks callback, WLong user_data, Object additional) {
        if (callback == null) {
            return BAD_PARAMETER;
        }
        long parent = value(parent_group);
        return enumerate(database, db -> db.select(r -> r.kind == K_BOOKMARK && r.live() && inGroup(K_BOOKMARK, r.group, parent)),
                r -> callback.callback(user_data, new WLong(r.id), new WLong(r.group), new WIcon(r.icon), new WString(r.name),
                        new WString(r.text), new WTimestamp(r.created), new WTimestamp(r.modified), new WTimestamp(r.deleted),
                        additional));
    }

    // endregion

    // ==================================================================================
    // region Identities, bank accounts, credit cards
    // ==================================================================================

    @Implementation
    protected int SPDB_Identity_CreateEntry(WHandle database, WString Name, WLong Id) {
        return change(database, db -> {
            Row r = db.insert(K_IDENTITY);
            r.name = str(Name);
            set(Id, r.id);
            return OK;
        });
    }

    @Implementation
    protected int SPDB_Identity_CreateBankAccount(WHandle database, WLong entry_id, WString Name, WLong Id) {
        return createChild(K_BANK, database, entry_id, Name, Id);
    }

    @Implementation
    protected int SPDB_Identity_CreateCreditCard(WHandle database, WLong entry_id, WString Name, WLong Id) {
        return createChild(K_CARD, database, entry_id, Name, Id);
    }

    private static int createChild(int kind, WHandle database, WLong identityId, WString name, WLong id) {
        return change(database, db -> {
            Row identity = db.live(K_IDENTITY, value(identityId));
            Row r = db.insert(kind);
            r.owner = identity.id;
            r.name = str(name);
            set(id, r.id);
            return OK;
        });
    }

    @Implementation
    protected int SPDB_Identity_ModifyEntry(WHandle database, WLong Id, WString Name) {
        return rename(K_IDENTITY, database, Id, Name);
    }

    @Implementation
    protected int SPDB_Identity_ModifyBankAccount(WHandle database, WLong bank_account_id, WString Name) {
        return rename(K_BANK, database, bank_account_id, Name);
    }

    @Implementation
    protected int SPDB_Identity_ModifyCreditCard(WHandle database, WLong credit_card_id, WString Name) {
        return rename(K_CARD, database, credit_card_id, Name);
    }

    private static int rename(int kind, WHandle database, WLong id, WString name) {
        return change(database, db -> {
            Row r = db.live(kind, value(id));
            r.name = str(name);
            db.touch(r);
            return OK;
        });
    }

    @Implementation
    protected int SPDB_Identity_DeleteEntry(WHandle database, WLong Id, WLong change_number) {
        return deleteRecord(K_IDENTITY, database, Id);
    }

    /** The only caller passes (bank account id, 1). */
    @Implementation
    protected int SPDB_Identity_DeleteBankAccount(WHandle database, WLong entry_id, WLong bank_account_id) {
        return deleteRecord(K_BANK, database, entry_id);
    }

    /** The only caller passes (credit card id, 1). */
    @Implementation
    protected int SPDB_Identity_DeleteCreditCard(WHandle database, WLong entry_id, WLong credit_card_id) {
        return deleteRecord(K_CARD, database, entry_id);
    }

    @Implementation
    protected int SPDB_Identity_GetEntryById(WHandle database, WLong Id, WString Name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return getNamed(K_IDENTITY, database, Id, null, Name, change_date, create_date, delete_date);
    }

    /** id receives the owning identity. */
    @Implementation
    protected int SPDB_Identity_GetBankAccountById(WHandle database, WLong bank_account_id, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return getNamed(K_BANK, database, bank_account_id, id, Name, change_date, create_date, delete_date);
    }

    /** id receives the owning identity. */
    @Implementation
    protected int SPDB_Identity_GetCreditCardById(WHandle database, WLong credit_card_id, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return getNamed(K_CARD, database, credit_card_id, id, Name, change_date, create_date, delete_date);
    }

    private static int getNamed(int kind, WHandle database, WLong id, WLong owner, WString name, WTimestamp created, WTimestamp modified, WTimestamp deleted) {
        return read(database, db -> {
            Row r = db.get(kind, value(id));
            set(owner, r.owner);
            set(name, r.name);
            setTimes(r, created, modified, deleted);
            return OK;
        });
    }

    @Implementation
    protected int SPDB_Identity_EnumerateEntries(WHandle database, FNIdentityEntries callback, WLong user_data, Object additional) {
        if (callback == null) {
            return BAD_PARAMETER;
        }
        return enumerate(database, db -> db.select(r -> r.kind == K_IDENTITY && r.live()),
                r -> callback.callback(user_data, new WLong(r.id), new WString(r.name), new WTimestamp(r.created),
                        new WTimestamp(r.modified), new WTimestamp(r.deleted), additional));
    }

    @Implementation
    protected int SPDB_Identity_EnumerateBankAccounts(WHandle database, WLong entry_id, FNBankAccounts callback, WLong user_data, Object additional) {
        if (callback == null) {
            return BAD_PARAMETER;
        }
        long identityId = value(entry_id);
        return enumerate(database, db -> db.select(r -> r.kind == K_BANK && r.live() && r.owner == identityId),
                r -> callback.callback(user_data, new WLong(r.id), new WString(r.name), new WTimestamp(r.created),
                        new WTimestamp(r.modified), new WTimestamp(r.deleted), additional));
    }

    @Implementation
    protected int SPDB_Identity_EnumerateCreditCards(WHandle database, WLong entry_id, FNCreditCards callback, WLong user_data, Object additional) {
        if (callback == null) {
            return BAD_PARAMETER;
        }
        long identityId = value(entry_id);
        return enumerate(database, db -> db.select(r -> r.kind == K_CARD && r.live() && r.owner == identityId),
                r -> callback.callback(user_data, new WLong(r.id), new WString(r.name), new WTimestamp(r.created),
                        new WTimestamp(r.modified), new WTimestamp(r.deleted), additional));
    }

    // Values of identities, bank accounts and credit cards are keyed by (parent id, field id). In
    // the create and delete calls the field id comes in the slot declared as change_number.

    @Implementation
    protected int SPDB_Identity_CreateValue(WHandle database, WLong entry_id, WLong change_number, WString Value) {
        return createValue(K_IDENTITY, K_ID_VALUE, database, entry_id, change_number, Value);
    }

    @Implementation
    protected int SPDB_Identity_CreateBAValue(WHandle database, WLong bank_account_id, WLong change_number, WString Value) {
        return createValue(K_BANK, K_BA_VALUE, database, bank_account_id, change_number, Value);
    }

    @Implementation
    protected int SPDB_Identity_CreateCCValue(WHandle database, WLong credit_card_id, WLong change_number, WString Value) {
        return createValue(K_CARD, K_CC_VALUE, database, credit_card_id, change_number, Value);
    }

    /** A value deleted before comes back with the new text. */
    private static int createValue(int parentKind, int kind, WHandle database, WLong parentId, WLong fieldId, WString text) {
        return change(database, db -> {
            Row parent = db.live(parentKind, value(parentId));
            Row r = db.value(kind, parent.id, value(fieldId));
            if (r == null) {
                r = db.insert(kind);
                r.owner = parent.id;
                r.ref = value(fieldId);
            } else if (r.live()) {
                return ALREADY_EXISTS;
            } else {
                r.deleted = 0;
                db.touch(r);
            }
            r.text = str(text);
            return OK;
        });
    }

    @Implementation
    protected int SPDB_Identity_ModifyValue(WHandle database, WLong entry_id, WLong value_id, WString Value) {
        return modifyValue(K_IDENTITY, K_ID_VALUE, database, entry_id, value_id, Value);
    }

    @Implementation
    protected int SPDB_Identity_ModifyBAValue(WHandle database, WLong bank_account_id, WLong value_id, WString Value) {
        return modifyValue(K_BANK, K_BA_VALUE, database, bank_account_id, value_id, Value);
    }

    @Implementation
    protected int SPDB_Identity_ModifyCCValue(WHandle database, WLong credit_card_id, WLong value_id, WString Value) {
        return modifyValue(K_CARD, K_CC_VALUE, database, credit_card_id, value_id, Value);
    }

    private static int modifyValue(int parentKind, int kind, WHandle database, WLong parentId, WLong fieldId, WString text) {
        return change(database, db -> {
            Row parent = db.live(parentKind, value(parentId));
            Row r = db.value(kind, parent.id, value(fieldId));
            if (r == null || !r.live()) {
                return NOT_EXISTS;
            }
            r.text = str(text);
            db.touch(r);
            return OK;
        });
    }

    @Implementation
    protected int SPDB_Identity_DeleteValue(WHandle database, WLong entry_id, WLong change_number, WLong value_id) {
        return deleteValue(K_ID_VALUE, database, entry_id, change_number);
    }

    @Implementation
    protected int SPDB_Identity_DeleteBAValue(WHandle database, WLong bank_account_id, WLong change_number, WLong value_id) {
        return deleteValue(K_BA_VALUE, database, bank_account_id, change_number);
    }

    @Implementation
    protected int SPDB_Identity_DeleteCCValue(WHandle database, WLong credit_card_id, WLong change_number, WLong value_id) {
        return deleteValue(K_CC_VALUE, database, credit_card_id, change_number);
    }

    private static int deleteValue(int kind, WHandle database, WLong parentId, WLong fieldId) {
        return change(database, db -> {
            Row r = db.value(kind, value(parentId), value(fieldId));
            if (r == null || !r.live()) {
                return NOT_EXISTS;
            }
            db.delete(r);
            return OK;
        });
    }

    /** Finds deleted values too (with their deletion date); 19 only for a value never created. */
    @Implementation
    protected int SPDB_Identity_GetValueById(WHandle database, WLong entry_id, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return getValue(K_ID_VALUE, database, entry_id, id, Value, change_date, create_date, delete_date);
    }

    @Implementation
    protected int SPDB_Identity_GetBAValueById(WHandle database, WLong bank_account_id, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return getValue(K_BA_VALUE, database, bank_account_id, id, Value, change_date, create_date, delete_date);
    }

    @Implementation
    protected int SPDB_Identity_GetCCValueById(WHandle database, WLong credit_card_id, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return getValue(K_CC_VALUE, database, credit_card_id, id, Value, change_date, create_date, delete_date);
    }

    private static int getValue(int kind, WHandle database, WLong parentId, WLong fieldId, WString text, WTimestamp created, WTimestamp modified, WTimestamp deleted) {
        return read(database, db -> {
            Row r = db.value(kind, value(parentId), value(fieldId));
            if (r == null) {
                return NOT_EXISTS;
            }
            set(text, r.text);
            setTimes(r, created, modified, deleted);
            return OK;
        });
    }

    /** Live values only: the callers apply every value reported. */
    @Implementation
    protected int SPDB_Identity_EnumerateValues(WHandle database, WLong entry_id, FNIdentityValues callback, WLong user_data, Object additional) {
        return enumerateValues(K_ID_VALUE, database, entry_id, callback, user_data, additional);
    }

    @Implementation
    protected int SPDB_Identity_EnumerateBAValues(WHandle database, WLong bank_account_id, FNIdentityValues callback, WLong user_data, Object additional) {
        return enumerateValues(K_BA_VALUE, database, bank_account_id, callback, user_data, additional);
    }

    @Implementation
    protected int SPDB_Identity_EnumerateCCValues(WHandle database, WLong credit_card_id, FNIdentityValues callback, WLong user_data, Object additional) {
        return enumerateValues(K_CC_VALUE, database, credit_card_id, callback, user_data, additional);
    }

    private static int enumerateValues(int kind, WHandle database, WLong parentId, FNIdentityValues callback, WLong userData, Object additional) {
        if (callback == null) {
            return BAD_PARAMETER;
        }
        long parent = value(parentId);
        return enumerate(database, db -> db.select(r -> r.kind == kind && r.live() && r.owner == parent),
                r -> callback.callback(userData, new WLong(r.ref), new WString(r.text), new WTimestamp(r.created),
                        new WTimestamp(r.modified), new WTimestamp(r.deleted), additional));
    }

    // endregion

    // ==================================================================================
    // region Role values
    // ==================================================================================

    /** "1"/"true" and other non-zero numbers are true; "0", "false", "" and any other text false. */
    @Implementation
    protected int SPDB_RoleValueToBool(WString RoleValue, WBoolean Bool) {
        if (RoleValue == null || Bool == null) {
            return BAD_PARAMETER;
        }
        String v = str(RoleValue).trim();
        boolean result = "true".equalsIgnoreCase(v);
        if (!result) {
            try {
                result = Long.parseLong(v) != 0;
            } catch (NumberFormatException e) {
                result = false;
            }
        }
        Bool.setValue(result);
        return OK;
    }

    private static final DateTimeFormatter ROLE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    /** ISO-8601 UTC text to the second; the raw "no date" 0 gives "". */
    @Implementation
    protected int SPDB_TimeStampToRoleValue(WTimestamp TimeStamp, WString RoleValue) {
        if (TimeStamp == null || RoleValue == null) {
            return BAD_PARAMETER;
        }
        long raw = TimeStamp.getValue();
        RoleValue.setValue(raw == 0 ? "" : ROLE_TIME.format(Instant.ofEpochMilli((raw - EPOCH_DIFF) / TICKS_PER_MILLI)));
        return OK;
    }

    /** Unreadable text gives 2 and leaves the holder alone. */
    @Implementation
    protected int SPDB_RoleValueToTimeStamp(WString RoleValue, WTimestamp TimeStamp) {
        if (RoleValue == null || TimeStamp == null) {
            return BAD_PARAMETER;
        }
        try {
            long millis = Instant.parse(str(RoleValue).trim()).toEpochMilli();
            TimeStamp.setValue(millis * TICKS_PER_MILLI + EPOCH_DIFF);
            return OK;
        } catch (RuntimeException e) {
            return BAD_PARAMETER;
        }
    }

    // endregion

    // ==================================================================================
    // region Password history
    // ==================================================================================

    /** OldPassword carries the generated password, NewPassword the url it was made for. */
    @Implementation
    protected int SPDB_PwdHistory_CreateEntry(WHandle database, WString OldPassword, WString NewPassword, WLong Id) {
        return change(database, db -> {
            Row r = db.insert(K_PWD_HISTORY);
            r.name = str(OldPassword);
            r.text = str(NewPassword);
            set(Id, r.id);
            return OK;
        });
    }

    @Implementation
    protected int SPDB_PwdHistory_GetEntryCount(WHandle database, WLong Count) {
        return read(database, db -> {
            set(Count, db.select(r -> r.kind == K_PWD_HISTORY && r.live()).size());
            return OK;
        });
    }

    /** index counts from 0, oldest first. */
    @Implementation
    protected int SPDB_PwdHistory_GetEntry(WHandle database, WLong index, WLong Id, WString OldPassword, WString NewPassword, WTimestamp ChangeDate) {
        return read(database, db -> {
            List<Row> entries = db.select(r -> r.kind == K_PWD_HISTORY && r.live());
            long i = value(index);
            if (i < 0 || i >= entries.size()) {
                return INDEX_OUT_OF_RANGE;
            }
            Row r = entries.get((int) i);
            set(Id, r.id);
            set(OldPassword, r.name);
            set(NewPassword, r.text);
            set(ChangeDate, r.created);
            return OK;
        });
    }

    @Implementation
    protected int SPDB_PwdHistory_Clear(WHandle database) {
        return change(database, db -> {
            for (Row r : db.select(r -> r.kind == K_PWD_HISTORY && r.live())) {
                db.delete(r);
            }
            return OK;
        });
    }

    // endregion

    // ==================================================================================
    // region Password tools (no database)
    // ==================================================================================

    /** Entropy bits: length times log2 of the pool the character classes used make up. */
    @Implementation
    protected int SPDB_GetPasswordScore(WString password, WLong score) {
        if (score == null) {
            return BAD_PARAMETER;
        }
        String pw = str(password);
        int pool = 0;
        if (pw.chars().anyMatch(Character::isLowerCase)) {
            pool += 26;
        }
        if (pw.chars().anyMatch(Character::isUpperCase)) {
            pool += 26;
        }
        if (pw.chars().anyMatch(Character::isDigit)) {
            pool += 10;
        }
        if (pw.chars().anyMatch(c -> !Character.isLetterOrDigit(c))) {
            pool += 33;
        }
        if (pw.chars().anyMatch(c -> c > 127 && Character.isLetter(c))) {
            pool += 50;
        }
        score.setValue(pw.isEmpty() || pool == 0 ? 0 : Math.round(pw.length() * Math.log(pool) / Math.log(2)));
        return OK;
    }

    /** 1 weak (under 40 bits), 2 (under 60), 3 (under 80), 4 very strong. */
    @Implementation
    protected int SPDB_GetScoreDescription(WLong min_score, WLong max_strength) {
        if (min_score == null || max_strength == null) {
            return BAD_PARAMETER;
        }
        long bits = min_score.getValue();
        max_strength.setValue(bits < 40 ? 1 : bits < 60 ? 2 : bits < 80 ? 3 : 4);
        return OK;
    }

    /** Read as: has upper case, has lower case, has digits, is at least 8 long. */
    @Implementation
    protected int SPDB_CrackPassword(WString password, WBoolean is_dictionary_based, WBoolean is_based_on_old_pwd, WBoolean is_based_on_personal_informations, WBoolean is_password_in_dictionary) {
        if (raw(password) == null) {
            return BAD_PARAMETER;
        }
        String pw = str(password);
        set(is_dictionary_based, pw.chars().anyMatch(Character::isUpperCase));
        set(is_based_on_old_pwd, pw.chars().anyMatch(Character::isLowerCase));
        set(is_based_on_personal_informations, pw.chars().anyMatch(Character::isDigit));
        set(is_password_in_dictionary, pw.length() >= 8);
        return OK;
    }

    /**
     * Out: length, special characters; score is an input (buffer size); then upper case, lower
     * case, digits, special characters, exclude similar characters.
     */
    @Implementation
    protected int SPDB_GetPasswordDefaults(WLong length, WString group, WLong score, WBoolean must_contain_lowercase, WBoolean must_contain_uppercase, WBoolean must_contain_number, WBoolean must_contain_special, WBoolean can_contain_space) {
        set(length, 16);
        set(group, DEFAULT_SPECIALS);
        set(must_contain_lowercase, true);
        set(must_contain_uppercase, true);
        set(must_contain_number, true);
        set(must_contain_special, true);
        set(can_contain_space, false);
        return OK;
    }

    /**
     * In: length, special characters, then upper case, lower case, digits, special characters,
     * exclude similar characters. Each enabled class appears at least once when the length allows.
     */
    @Implementation
    protected int SPDB_GeneratePassword(WString password, WLong score, WString group, WBoolean must_contain_lowercase, WBoolean must_contain_uppercase, WBoolean must_contain_number, WBoolean must_contain_special, WBoolean can_contain_space) {
        if (password == null) {
            return BAD_PARAMETER;
        }
        long length = value(score);
        boolean excludeSimilar = can_contain_space != null && can_contain_space.isValue();
        List<String> classes = new ArrayList<>();
        if (must_contain_lowercase != null && must_contain_lowercase.isValue()) {
            classes.add("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
        if (must_contain_uppercase != null && must_contain_uppercase.isValue()) {
            classes.add("abcdefghijklmnopqrstuvwxyz");
        }
        if (must_contain_number != null && must_contain_number.isValue()) {
            classes.add("0123456789");
        }
        if (must_contain_special != null && must_contain_special.isValue()) {
            classes.add(str(group).isEmpty() ? DEFAULT_SPECIALS : str(group));
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < classes.size(); i++) {
            StringBuilder sb = new StringBuilder();
            for (char c : classes.get(i).toCharArray()) {
                if (!(excludeSimilar && SIMILAR.indexOf(c) >= 0) && sb.indexOf(String.valueOf(c)) < 0) {
                    sb.append(c);
                }
            }
            classes.set(i, sb.toString());
            all.append(sb);
        }
        classes.removeIf(String::isEmpty);
        if (length <= 0 || length > 4096 || classes.isEmpty()) {
            return BAD_PARAMETER;
        }
        char[] out = new char[(int) length];
        for (int i = 0; i < out.length; i++) {
            String from = i < classes.size() ? classes.get(i) : all.toString();
            out[i] = from.charAt(RANDOM.nextInt(from.length()));
        }
        for (int i = out.length - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            char c = out[i];
            out[i] = out[j];
            out[j] = c;
        }
        password.setValue(new String(out));
        return OK;
    }

    // endregion

    // ==================================================================================
    // region Synchronization (import and cloud merge)
    // ==================================================================================

    /**
     * Two-way merge: both files end up holding the union of their records, each keeping its own
     * password, profile and flags. Records are matched by a hidden id given at creation (values by
     * their parent and field id, links by login and account); of two versions the one changed
     * last wins, a deletion counting as a change. The callback hears of every record the target
     * gained or changed, after the files are written.
     */
    @Implementation
    protected int SPDB_SynchronizeDatabases(WString target_filename, WString target_usrname, WString target_pwd, WString source_filename, WString source_usrname, WString source_pwd, FNSyncCallback callback, Object callback_context) {
        String targetPath = raw(target_filename);
        String sourcePath = raw(source_filename);
        if (targetPath == null || sourcePath == null || raw(target_usrname) == null || raw(source_usrname) == null
                || raw(target_pwd) == null || raw(source_pwd) == null) {
            return BAD_PARAMETER;
        }
        List<long[]> changes;
        synchronized (LOCK) {
            try {
                Db target = open(targetPath, raw(target_usrname), raw(target_pwd));
                Db source = open(sourcePath, raw(source_usrname), raw(source_pwd));
                if (new File(targetPath).getCanonicalPath().equals(new File(sourcePath).getCanonicalPath())) {
                    return OK;
                }
                Set<Row> asInSource = Collections.newSetFromMap(new IdentityHashMap<>());
                changes = merge(target, source, asInSource);
                if (!changes.isEmpty()) {
                    tick(target);
                }
                boolean sourceChanged = source.nextId != target.nextId;
                for (Row r : target.rows) {
                    sourceChanged |= !asInSource.contains(r);
                }
                source.rows.clear();
                source.rows.addAll(target.rows);
                source.nextId = target.nextId;
                if (sourceChanged) {
                    tick(source);
                }
                writeDb(targetPath, target);
                writeDb(sourcePath, source);
            } catch (IOException e) {
                return FILE_NOT_FOUND;
            } catch (SpdbError e) {
                return e.rc;
            }
        }
        if (callback != null) {
            for (long[] c : changes) {
                if (callback.callback(new WLong(c[0]), new WLong(c[1]), new WLong(c[2]), new WLong(0), new WLong(0), callback_context) != 0) {
                    return CALLBACK_TERMINATES;
                }
            }
        }
        return OK;
    }

    /** Reads a database with its password, as OpenDatabase checks it. */
    private static Db open(String path, String user, String password) {
        Db db = readDb(path);
        if (!db.user.equals(user)) {
            throw new SpdbError(NOT_FOUND);
        }
        if (!readRecords(db, unwrapKey(db, password))) {
            throw new SpdbError(INCORRECT_PASSWORD);
        }
        return db;
    }

    /**
     * Merges from into into; gives {guid, command (1 added, 2 changed), kind} per record of into
     * that changed. asInSource receives the records of into that now equal their version in from.
     */
    private static List<long[]> merge(Db into, Db from, Set<Row> asInSource) {
        List<long[]> changes = new ArrayList<>();
        Map<Long, Long> ids = new HashMap<>();
        for (long root = 0; root <= K_GROUP_BOOKMARK; root++) {
            ids.put(root, root);
        }
        List<Row> incoming = new ArrayList<>(from.rows);
        incoming.sort(Comparator.comparingInt((Row r) -> rank(r.kind)).thenComparingLong(r -> r.id));
        for (Row r : incoming) {
            Long owner = 0L;
            Long ref = r.ref;
            if (hasOwner(r.kind)) {
                owner = ids.get(r.owner);
                if (owner == null) {
                    continue;
                }
            }
            if (r.kind == K_LINK) {
                ref = ids.get(r.ref);
                if (ref == null) {
                    continue;
                }
            }
            Row m = match(into, r, owner, ref);
            boolean added = m == null;
            if (added) {
                m = new Row();
                m.kind = r.kind;
                m.id = into.nextId++;
                m.guid = r.guid;
                m.owner = owner;
                m.ref = ref;
                into.rows.add(m);
            } else if (stamp(r) <= stamp(m)) {
                ids.put(r.id, m.id);
                if (stamp(r) == stamp(m)) {
                    asInSource.add(m);
                }
                continue;
            }
            ids.put(r.id, m.id);
            asInSource.add(m);
            m.group = ids.getOrDefault(r.group, 0L);
            m.type = r.type;
            m.icon = r.icon;
            m.time = r.time;
            m.changeNo = r.changeNo;
            m.name = r.name;
            m.text = r.text;
            m.extra = r.extra;
            m.created = r.created;
            m.modified = r.modified;
            m.deleted = r.deleted;
            if (m.kind == K_FIELD && m.type == AUTO_SUBMIT_LOGIN_ID_FIELD) {
                try {
                    Long login = ids.get(Long.parseLong(m.text));
                    if (login != null) {
                        m.text = String.valueOf(login);
                    }
                } catch (NumberFormatException ignored) {
                    // not a login id; kept as it is
                }
            }
            changes.add(new long[]{m.guid, added ? 1 : 2, m.kind});
        }
        return changes;
    }

    private static Row match(Db db, Row r, long owner, long ref) {
        for (Row m : db.rows) {
            if (m.kind != r.kind) {
                continue;
            }
            if (r.kind == K_LINK || isValue(r.kind)) {
                if (m.owner == owner && m.ref == ref) {
                    return m;
                }
            } else if (m.guid == r.guid) {
                return m;
            }
        }
        return null;
    }

    /** Parents before children, so their new ids are known. */
    private static int rank(int kind) {
        switch (kind) {
            case K_GROUP_APP:
            case K_GROUP_WEB:
            case K_GROUP_MEMO:
            case K_GROUP_BOOKMARK:
                return 0;
            case K_LOGIN:
            case K_BANK:
            case K_CARD:
                return 2;
            case K_FIELD:
            case K_LINK:
            case K_ID_VALUE:
            case K_BA_VALUE:
            case K_CC_VALUE:
                return 3;
            default:
                return 1;
        }
    }

    private static boolean hasOwner(int kind) {
        return rank(kind) >= 2;
    }

    private static boolean isValue(int kind) {
        return kind == K_ID_VALUE || kind == K_BA_VALUE || kind == K_CC_VALUE;
    }

    private static long stamp(Row r) {
        return Math.max(r.modified, r.deleted);
    }

    // endregion

    // ==================================================================================
    // region Store
    // ==================================================================================

    @DoNotInstrument
    private static final class SpdbError extends RuntimeException {
        final int rc;

        SpdbError(int rc) {
            super("SPDB " + rc, null, false, false);
            this.rc = rc;
        }
    }

    /** An open handle. key is null for a handle opened without password. */
    @DoNotInstrument
    private static final class Session {
        final String path;
        String password;
        byte[] key;

        Session(String path, String password, byte[] key) {
            this.path = path;
            this.password = password;
            this.key = key;
        }
    }

    /** One record of any kind; see the K_ constants for what each field means per kind. */
    @DoNotInstrument
    private static final class Row {
        int kind;
        long id;
        long guid;
        long owner;
        long ref;
        long group;
        long type;
        long icon;
        long time;
        long changeNo;
        String name = "";
        String text = "";
        String extra = "";
        long created;
        long modified;
        long deleted;

        boolean live() {
            return deleted <= 0;
        }
    }

    @DoNotInstrument
    private static final class Db {
        String user;
        long flags;
        long lastModified;
        byte[] salt;
        byte[] wrappedKey;
        /** The sealed records as read from the file. */
        byte[] body;
        /** The data key; null until the records are read. */
        byte[] key;
        long nextId = FIRST_ID;
        final List<Row> rows = new ArrayList<>();

        Row insert(int kind) {
            Row r = new Row();
            r.kind = kind;
            r.id = nextId++;
            r.guid = RANDOM.nextLong();
            r.changeNo = 1;
            r.created = lastModified;
            r.modified = lastModified;
            rows.add(r);
            return r;
        }

        void touch(Row r) {
            r.modified = lastModified;
            r.changeNo++;
        }

        void delete(Row r) {
            r.deleted = lastModified;
            r.changeNo++;
        }

        /** Deletes the record with everything that belongs to it. */
        void deleteTree(Row r) {
            delete(r);
            for (Row child : select(c -> c.live() && (c.owner == r.id && hasOwner(c.kind) || c.kind == K_LINK && c.ref == r.id))) {
                deleteTree(child);
            }
        }

        /** Live or deleted; 19 if there is none. */
        Row get(int kind, long id) {
            for (Row r : rows) {
                if (r.kind == kind && r.id == id) {
                    return r;
                }
            }
            throw new SpdbError(NOT_EXISTS);
        }

        Row live(int kind, long id) {
            Row r = get(kind, id);
            if (!r.live()) {
                throw new SpdbError(NOT_EXISTS);
            }
            return r;
        }

        Row liveAccount(long id) {
            for (Row r : rows) {
                if ((r.kind == K_ACC_APP || r.kind == K_ACC_WEB) && r.id == id && r.live()) {
                    return r;
                }
            }
            throw new SpdbError(NOT_EXISTS);
        }

        Row value(int kind, long parent, long fieldId) {
            for (Row r : rows) {
                if (r.kind == kind && r.owner == parent && r.ref == fieldId) {
                    return r;
                }
            }
            return null;
        }

        Row link(long loginId, long accountId, boolean liveOnly) {
            for (Row r : rows) {
                if (r.kind == K_LINK && r.owner == loginId && r.ref == accountId && (r.live() || !liveOnly)) {
                    return r;
                }
            }
            return null;
        }

        List<Row> loginsOf(long accountId) {
            return select(r -> r.kind == K_LOGIN && r.live() && (r.owner == accountId || link(r.id, accountId, true) != null));
        }

        /** In id order. */
        List<Row> select(Predicate<Row> filter) {
            List<Row> result = new ArrayList<>();
            for (Row r : rows) {
                if (filter.test(r)) {
                    result.add(r);
                }
            }
            return result;
        }
    }

    private static Session session(WHandle database) {
        Session s = database == null ? null : SESSIONS.get(database.getValue());
        if (s == null) {
            throw new SpdbError(INVALID_DBHANDLE);
        }
        return s;
    }

    /**
     * Reads the whole database behind an authenticated handle. When the file was replaced by one
     * with another data key (a merged copy, a new database), the handle's password opens it.
     */
    private static Db load(Session s) {
        if (s.key == null) {
            throw new SpdbError(INCORRECT_PASSWORD);
        }
        Db db = readDb(s.path);
        if (!readRecords(db, s.key)) {
            byte[] key = unwrapKey(db, s.password);
            if (!readRecords(db, key)) {
                throw new SpdbError(INCORRECT_PASSWORD);
            }
            s.key = key;
        }
        return db;
    }

    /** Runs a read on the handle's database under the lock. */
    private static int read(WHandle database, ToIntFunction<Db> op) {
        synchronized (LOCK) {
            try {
                return op.applyAsInt(load(session(database)));
            } catch (SpdbError e) {
                return e.rc;
            }
        }
    }

    /** Runs a read of the header only; works on handles opened without password. */
    private static int header(WHandle database, ToIntFunction<Db> op) {
        synchronized (LOCK) {
            try {
                return op.applyAsInt(readDb(session(database).path));
            } catch (SpdbError e) {
                return e.rc;
            }
        }
    }

    /** Runs a change under the lock and writes the database back if it succeeded. */
    private static int change(WHandle database, ToIntFunction<Db> op) {
        synchronized (LOCK) {
            try {
                Session s = session(database);
                Db db = load(s);
                tick(db);
                int rc = op.applyAsInt(db);
                if (rc == OK) {
                    writeDb(s.path, db);
                }
                return rc;
            } catch (SpdbError e) {
                return e.rc;
            }
        }
    }

    /** Selects rows under the lock, then reports them with the lock released (callbacks call back in). */
    private static int enumerate(WHandle database, Function<Db, List<Row>> select, ToIntFunction<Row> report) {
        List<Row> rows;
        synchronized (LOCK) {
            try {
                rows = select.apply(load(session(database)));
            } catch (SpdbError e) {
                return e.rc;
            }
        }
        for (Row r : rows) {
            if (report.applyAsInt(r) != 0) {
                return CALLBACK_TERMINATES;
            }
        }
        return OK;
    }

    private static int deleteRecord(int kind, WHandle database, WLong id) {
        return change(database, db -> {
            db.deleteTree(db.live(kind, value(id)));
            return OK;
        });
    }

    /** 0 and the kind's root group stand for the root; anything else must be a live group of that kind. */
    private static void checkGroup(Db db, int itemKind, long group) {
        int groupKind = groupKind(itemKind);
        if (group == 0 || group == groupKind) {
            return;
        }
        for (Row r : db.rows) {
            if (r.kind == groupKind && r.id == group && r.live()) {
                return;
            }
        }
        throw new SpdbError(GROUP_NOT_EXISTS);
    }

    private static int groupKind(int kind) {
        switch (kind) {
            case K_ACC_APP:
                return K_GROUP_APP;
            case K_ACC_WEB:
                return K_GROUP_WEB;
            case K_MEMO:
                return K_GROUP_MEMO;
            case K_BOOKMARK:
                return K_GROUP_BOOKMARK;
            default:
                return kind;
        }
    }

    /** parent -1 takes every group; the root group may be named by 0 or by its id. */
    private static boolean inGroup(int kind, long group, long parent) {
        if (parent == -1) {
            return true;
        }
        long root = groupKind(kind);
        return (group == root ? 0 : group) == (parent == root ? 0 : parent);
    }

    private static void checkUsernameFree(Db db, long accountId, String user, long exceptLogin) {
        if (user.isEmpty()) {
            return;
        }
        for (Row r : db.loginsOf(accountId)) {
            if (r.id != exceptLogin && user.equals(r.name)) {
                throw new SpdbError(ALREADY_EXISTS);
            }
        }
    }

    /** Moves the database's clock on: now, but always at least 1 ms after the last change. */
    private static void tick(Db db) {
        long now = System.currentTimeMillis() * TICKS_PER_MILLI + EPOCH_DIFF;
        db.lastModified = Math.max(now, db.lastModified + TICKS_PER_MILLI);
    }

    // File: MAGIC, format, profile, flags, last change, salt, wrapped data key, sealed body.
    // Body: next id, row count, rows.

    /** Reads the header; the records stay sealed in body. */
    private static Db readDb(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            throw new SpdbError(FILE_NOT_FOUND);
        }
        Db db = new Db();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())))) {
            byte[] magic = new byte[MAGIC.length];
            in.readFully(magic);
            if (!Arrays.equals(magic, MAGIC) || in.readInt() != FORMAT) {
                throw new SpdbError(INCOMPATIBLE_FILE);
            }
            db.user = readString(in);
            db.flags = in.readLong();
            db.lastModified = in.readLong();
            db.salt = readBytes(in);
            db.wrappedKey = readBytes(in);
            db.body = readBytes(in);
        } catch (IOException e) {
            throw new SpdbError(file.canRead() ? INCOMPATIBLE_FILE : FILE_NOT_FOUND);
        }
        return db;
    }

    /** Unseals the records with the data key; false if the key does not fit. */
    private static boolean readRecords(Db db, byte[] key) {
        byte[] plain = key == null ? null : decrypt(key, db.body);
        if (plain == null) {
            return false;
        }
        db.key = key;
        db.rows.clear();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain))) {
            db.nextId = in.readLong();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                Row r = new Row();
                r.kind = in.readInt();
                r.id = in.readLong();
                r.guid = in.readLong();
                r.owner = in.readLong();
                r.ref = in.readLong();
                r.group = in.readLong();
                r.type = in.readLong();
                r.icon = in.readLong();
                r.time = in.readLong();
                r.changeNo = in.readLong();
                r.name = readString(in);
                r.text = readString(in);
                r.extra = readString(in);
                r.created = in.readLong();
                r.modified = in.readLong();
                r.deleted = in.readLong();
                db.rows.add(r);
            }
        } catch (IOException e) {
            throw new SpdbError(INCOMPATIBLE_FILE);
        }
        return true;
    }

    /** Writes header and records (db.key must be set) to a new file that then replaces the old one. */
    private static void writeDb(String path, Db db) {
        try {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            DataOutputStream body = new DataOutputStream(plain);
            body.writeLong(db.nextId);
            body.writeInt(db.rows.size());
            for (Row r : db.rows) {
                body.writeInt(r.kind);
                body.writeLong(r.id);
                body.writeLong(r.guid);
                body.writeLong(r.owner);
                body.writeLong(r.ref);
                body.writeLong(r.group);
                body.writeLong(r.type);
                body.writeLong(r.icon);
                body.writeLong(r.time);
                body.writeLong(r.changeNo);
                writeString(body, r.name);
                writeString(body, r.text);
                writeString(body, r.extra);
                body.writeLong(r.created);
                body.writeLong(r.modified);
                body.writeLong(r.deleted);
            }
            body.flush();

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(MAGIC);
            out.writeInt(FORMAT);
            writeString(out, db.user);
            out.writeLong(db.flags);
            out.writeLong(db.lastModified);
            writeBytes(out, db.salt);
            writeBytes(out, db.wrappedKey);
            writeBytes(out, encrypt(db.key, plain.toByteArray()));
            out.flush();

            File file = new File(path);
            File temp = new File(file.getPath() + ".writing");
            Files.write(temp.toPath(), bytes.toByteArray());
            try {
                Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new SpdbError(FILE_NOT_FOUND);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        writeBytes(out, (s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException("bad length");
        }
        byte[] b = new byte[length];
        in.readFully(b);
        return b;
    }

    private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b.length);
        out.write(b);
    }

    // endregion

    // ==================================================================================
    // region Keys
    // ==================================================================================

    /** Stores db.key wrapped with a key made from the password and a fresh salt. */
    private static void wrapKey(Db db, String password) {
        db.salt = randomBytes(16);
        db.wrappedKey = encrypt(passwordKey(password, db.salt), db.key);
    }

    /** The data key, or null for a wrong password. */
    private static byte[] unwrapKey(Db db, String password) {
        return password == null ? null : decrypt(passwordKey(password, db.salt), db.wrappedKey);
    }

    /** Salted, iterated SHA-256 of the password. */
    private static byte[] passwordKey(String password, byte[] salt) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] pw = password.getBytes(StandardCharsets.UTF_8);
            byte[] k = new byte[0];
            for (int i = 0; i < KEY_ITERATIONS; i++) {
                sha.update(k);
                sha.update(salt);
                sha.update(pw);
                k = sha.digest();
            }
            return k;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-GCM; the random IV goes first. */
    private static byte[] encrypt(byte[] key, byte[] plain) {
        try {
            byte[] iv = randomBytes(12);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null if the key does not fit. */
    private static byte[] decrypt(byte[] key, byte[] sealed) {
        if (sealed == null || sealed.length < 12 + 16) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
            return cipher.doFinal(sealed, 12, sealed.length - 12);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    // endregion

    // ==================================================================================
    // region Holders
    // ==================================================================================

    /** The string of a holder; null for a missing holder or a null string. */
    private static String raw(WString w) {
        return w == null ? null : w.getValue();
    }

    /** The string of a holder, "" in place of null: the library stores no nulls. */
    private static String str(WString w) {
        return w == null || w.getValue() == null ? "" : w.getValue();
    }

    private static long value(WLong w) {
        return w == null ? 0 : w.getValue();
    }

    private static long value(WIcon w) {
        return w == null ? 0 : w.getValue();
    }

    private static void set(WLong w, long v) {
        if (w != null) {
            w.setValue(v);
        }
    }

    private static void set(WIcon w, long v) {
        if (w != null) {
            w.setValue(v);
        }
    }

    private static void set(WString w, String v) {
        if (w != null) {
            w.setValue(v);
        }
    }

    private static void set(WTimestamp w, long v) {
        if (w != null) {
            w.setValue(v);
        }
    }

    private static void set(WBoolean w, boolean v) {
        if (w != null) {
            w.setValue(v);
        }
    }

    /** Every caller reads the three dates as created, modified, deleted. */
    private static void setTimes(Row r, WTimestamp created, WTimestamp modified, WTimestamp deleted) {
        set(created, r.created);
        set(modified, r.modified);
        set(deleted, r.deleted);
    }

    // endregion

    // ==================================================================================
    // region Natives no Java path reaches
    // ==================================================================================

    @Implementation
    protected int SPDB_AccApp_CreateGroup(WHandle database, WString Name, WLong parent, WIcon icon_id, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccApp_DeleteGroup(WHandle database, WLong group_id, WLong change_number) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccApp_DirectDeleteAccount(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccApp_DirectDeleteGroup(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccApp_EnumerateAccountsByUrl(WHandle database, WString Url, WLong parent_group, FNAccounts callback, WLong user_data, Object additional) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccApp_GetAccount(WHandle database, WLong parent_group, WLong index, WLong id, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccApp_GetAccountCount(WHandle database, WLong parent_group, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccApp_GetGroup(WHandle database, WLong parent_group, WLong index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccApp_GetGroupById(WHandle database, WLong id, WLong parent_group, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccApp_GetGroupCount(WHandle database, WLong parent_group, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccApp_ModifyGroup(WHandle database, WLong group_id, WString Name, WIcon icon_id, WLong change_number) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccApp_UndeleteAccount(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccApp_UndeleteGroup(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccWeb_CreateGroup(WHandle database, WString Name, WLong parent, WIcon icon_id, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccWeb_DeleteGroup(WHandle database, WLong group_id, WLong change_number) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccWeb_DirectDeleteAccount(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccWeb_DirectDeleteGroup(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccWeb_EncodeUrlToSplittedForm(WString Source_url, WString target_url, WLong encoding_flags) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccWeb_EnumerateAccountsByUrl(WHandle database, WString Url, WLong parent_group, FNAccounts callback, WLong user_data, Object additional) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccWeb_GetAccount(WHandle database, WLong parent_group, WLong index, WLong id, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccWeb_GetAccountCount(WHandle database, WLong parent_group, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccWeb_GetGroup(WHandle database, WLong parent_group, WLong index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccWeb_GetGroupById(WHandle database, WLong id, WLong parent_group, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccWeb_GetGroupCount(WHandle database, WLong parent_group, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccWeb_ModifyGroup(WHandle database, WLong group_id, WString Name, WIcon icon_id, WLong change_number) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccWeb_UndeleteAccount(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AccWeb_UndeleteGroup(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_CreateLinkValue(WHandle database, WLong login_id, WLong field_id, WLong change_number, WString Value) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_DeleteAccountField(WHandle database, WLong account_field_id, WLong change_number) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_DeleteLinkValue(WHandle database, WLong login_id, WLong change_number, WLong account_field_id, WLong link_value_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_DirectDeleteAccountField(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_DirectDeleteLinkValue(WHandle database, WLong login_id, WLong Id, WLong account_field_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_DirectDeleteLogin(WHandle database, WLong account_id, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_EnumLinkValues(WHandle database, WLong login_id, WLong account_id, FNLinkValues callback, WLong user_data, Object additional) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_EnumerateLoginLinks(WHandle database, WLong parent_group, FNLinks callback, WLong user_data, Object additional) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_GetAccountField(WHandle database, WLong account_id, WLong index, WLong Id, WLong change_number, WString Name, WString Value, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_GetAccountFieldById(WHandle database, WLong Id, WLong account_id, WLong change_number, WString Name, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_GetAccountFieldCount(WHandle database, WLong account_id, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_GetLinkValueById(WHandle database, WLong login_id, WLong account_field_id, WLong link_value_id, WString Value, WTimestamp change_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_GetLogin(WHandle database, WLong account_id, WLong index, WLong id, WString User, WString Password, WString TfSecret, WLong flags, WTimestamp last_used, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_GetLoginCount(WHandle database, WLong account_id, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_GetLoginLinksCount(WHandle database, WLong parent_group, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_ModifyLinkValue(WHandle database, WLong login_id, WLong account_field_id, WLong link_value_id, WString Value) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_UndeleteAccountField(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_UndeleteLinkValue(WHandle database, WLong login_id, WLong link_value_id, WLong acc_field_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Acc_UndeleteLogin(WHandle database, WLong account_id, WLong login_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_AddUserToDatabase(WHandle database, WString Name, WString OldPass, WString NewPass, WLong id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_CreateExternalField(WHandle database, WLong bookmark_id, WString Name, WData Value, WLong original_field_id, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_CreateGroup(WHandle database, WString Name, WLong parent, WIcon icon_id, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_DeleteExternalField(WHandle database, WLong bookmark_id, WLong field_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_DeleteGroup(WHandle database, WLong group_id, WLong change_number) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_DirectDeleteBookmark(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_DirectDeleteExternalField(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_DirectDeleteGroup(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_EnumerateExternalFields(WHandle database, WLong bookmark_id, FNMetadata callback, WLong user_data, Object additional) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_GetBookmark(WHandle database, WLong parent_group, WLong index, WLong id, WIcon icon_id, WString app_name, WString url, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_GetBookmarkCount(WHandle database, WLong parent_group, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_GetExternalField(WHandle database, WLong bookmark_id, WLong index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_GetExternalFieldById(WHandle database, WLong Id, WLong bookmark_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_GetExternalFieldCount(WHandle database, WLong bookmark_id, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_GetGroup(WHandle database, WLong parent_group, WLong index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_GetGroupById(WHandle database, WLong group_id, WLong parent, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_GetGroupCount(WHandle database, WLong parent_group, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_ModifyExternalField(WHandle database, WLong field_id, WData Value, WLong original_field_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_ModifyGroup(WHandle database, WLong group_id, WString Name, WIcon icon_id, WLong change_number) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_UndeleteBookmark(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_UndeleteExternalField(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Bookmark_UndeleteGroup(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_BoolToRoleValue(WBoolean Bool, WString RoleValue) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_ChangeCryptoProvider(WHandle database, WString OldPassword, WString NewPassword) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_CreateExternalField(WHandle database, WString Name, WData Value, WLong original_field_id, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_DeleteExternalField(WHandle database, WLong field_id, WLong change_number) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_DeleteUserFromDatabase(WString DatabasePath, WString Name) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_DirectDeleteExternalField(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_EnumerateExternalFields(WHandle database, FNMetadata callback, WLong user_data, Object additional) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_EnumerateUsersInDatabase(WString DatabasePath, FNUserInDatabase callback, Object callbackdata) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_GetExternalField(WHandle database, WLong index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_GetExternalFieldById(WHandle database, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_GetExternalFieldCount(WHandle database, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_GetUserInDatabase(WString DatabasePath, WLong Index, WString UserName) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_GetUsersCountInDatabase(WString DatabasePath, WLong UserCount) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Group_CreateExternalField(WHandle database, WLong group_id, WString Name, WData Value, WLong original_field_id, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Group_DeleteExternalField(WHandle database, WLong group_id, WLong field_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Group_DirectDeleteExternalField(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Group_EnumerateExternalFields(WHandle database, WLong group_id, FNMetadata callback, WLong user_data, Object additional) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Group_GetExternalField(WHandle database, WLong group_id, WLong index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Group_GetExternalFieldById(WHandle database, WLong Id, WLong group_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Group_GetExternalFieldCount(WHandle database, WLong group_id, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Group_ModifyExternalField(WHandle database, WLong field_id, WData Value, WLong original_field_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Group_UndeleteExternalField(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Icon_Create(WHandle database, WData icon, WLong original_id, WLong id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Icon_Delete(WHandle database, WLong id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Icon_GetById(WHandle database, WLong id, WData icon, WLong original_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Icon_Modify(WHandle database, WLong id, WData icon, WLong original_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_DirectDeleteBAValue(WHandle database, WLong account_id, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_DirectDeleteBankAccount(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_DirectDeleteCCValue(WHandle database, WLong account_id, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_DirectDeleteCreditCard(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_DirectDeleteEntry(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_DirectDeleteValue(WHandle database, WLong entry_id, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_GetBAValue(WHandle database, WLong bank_account_id, WLong index, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_GetBAValueCount(WHandle database, WLong bank_account_id, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_GetBankAccount(WHandle database, WLong entry_id, WLong index, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_GetBankAccountCount(WHandle database, WLong entry_id, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_GetCCValue(WHandle database, WLong credit_card_id, WLong index, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_GetCCValueCount(WHandle database, WLong credit_card_id, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_GetCreditCard(WHandle database, WLong entry_id, WLong index, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_GetCreditCardCount(WHandle database, WLong entry_id, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_GetEntry(WHandle database, WLong index, WLong Id, WString Name, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_GetEntryCount(WHandle database, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_GetValue(WHandle database, WLong entry_id, WLong index, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_GetValueCount(WHandle database, WLong entry_id, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_UndeleteBAValue(WHandle database, WLong account_id, WLong value_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_UndeleteBankAccount(WHandle database, WLong account_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_UndeleteCCValue(WHandle database, WLong card_id, WLong value_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_UndeleteCreditCard(WHandle database, WLong account_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_UndeleteEntry(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Identity_UndeleteValue(WHandle database, WLong entry_id, WLong value_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_IsSecurePassword(WString password, WBoolean secure_password) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Login_CreateExternalField(WHandle database, WLong login_id, WString Name, WData Value, WLong original_field_id, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Login_DeleteExternalField(WHandle database, WLong login_id, WLong field_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Login_DirectDeleteExternalField(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Login_EnumerateExternalFields(WHandle database, WLong login_id, FNMetadata callback, WLong user_data, Object additional) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Login_GetExternalField(WHandle database, WLong login_id, WLong index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Login_GetExternalFieldById(WHandle database, WLong Id, WLong login_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Login_GetExternalFieldCount(WHandle database, WLong login_id, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Login_ModifyExternalField(WHandle database, WLong field_id, WData Value, WLong original_field_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Login_UndeleteExternalField(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_LongToRoleValue(WLong Long, WString RoleValue) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_MaintainData(WHandle database, WLong flags, WBoolean put_synchronized_unsynchronized, WLong crc_seed, WLong crc_value) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_CreateExternalField(WHandle database, WLong memo_id, WString Name, WData Value, WLong original_field_id, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_CreateGroup(WHandle database, WString Name, WLong parent, WIcon icon_id, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_DeleteExternalField(WHandle database, WLong memo_id, WLong field_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_DeleteGroup(WHandle database, WLong Id, WLong change_number) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_DirectDeleteExternalField(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_DirectDeleteGroup(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_DirectDeleteSecureMemo(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_EnumerateExternalFields(WHandle database, WLong memo_id, FNMetadata callback, WLong user_data, Object additional) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_GetExternalField(WHandle database, WLong memo_id, WLong index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_GetExternalFieldById(WHandle database, WLong Id, WLong memo_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_GetExternalFieldCount(WHandle database, WLong memo_id, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_GetGroup(WHandle database, WLong parent_group, WLong index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_GetGroupById(WHandle database, WLong id, WLong parent_group, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_GetGroupCount(WHandle database, WLong parent_group, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_GetSecureMemo(WHandle database, WLong parent_group, WLong index, WLong Id, WIcon icon_id, WString Name, WString Body, WLong change_number, WTimestamp change_date, WTimestamp create_date) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_GetSecureMemoCount(WHandle database, WLong parent_group, WLong Count) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_ModifyExternalField(WHandle database, WLong field_id, WData Value, WLong original_field_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_ModifyGroup(WHandle database, WLong Id, WString Name, WIcon icon_id, WLong change_number) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_UndeleteExternalField(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_UndeleteGroup(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_Memo_UndeleteSecureMemo(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_ModifyExternalField(WHandle database, WLong field_id, WData Value, WLong original_field_id) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_PhoneToRoleValue(WString countryCode, WString carrierCode, WString phoneNumber, WString extension, WString RoleValue) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_PwdHistory_EnumerateEntries(WHandle database, FNPwdHistory callback, Object additional) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_PwdHistory_GetEntryByID(WHandle database, WLong Id, WString OldPassword, WString NewPassword, WTimestamp ChangeDate) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_ReenterMasterPassword(WHandle database, WString new_password) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_ReleaseEncryptionKey(WHandle password_database) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_RoleValueToLong(WString RoleValue, WLong Long) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_RoleValueToPhone(WString RoleValue, WString countryCode, WString carrierCode, WString phoneNumber, WString extension) {
        return NOT_IMPL;
    }

    @Implementation
    protected int SPDB_UndeleteExternalField(WHandle database, WLong Id) {
        return NOT_IMPL;
    }

    // endregion
}
