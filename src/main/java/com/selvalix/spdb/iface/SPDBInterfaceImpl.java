/*
 * Java side of a JNI bridge to a native password-database library. Each public method takes plain
 * Java values, wraps them in the holder types WString, WLong, WIcon, WTimestamp or WBoolean,
 * passes them to a private native SPDB_ method together with the caller's own output holders, and
 * returns that method's int unchanged. Most wrappers are synchronized on the instance, so calls
 * through one object reach native code one at a time. GlobalInit runs native initialisation before
 * logInit registers the native log handler, and GlobalClose removes that handler through logClose
 * before native shutdown. Account, login, memo, identity-entry and bookmark writes first consult
 * SPItemRulesHelper and return 15 without calling native code when it refuses.
 */
package com.selvalix.spdb.iface;

import android.text.TextUtils;
import android.util.Log;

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
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.logging.SpLog;

import java.io.File;

/**
 * The only instance state is logpath and prefix, plus the static LOGGING switch. Database state
 * lives behind the WHandle objects that callers get from OpenDatabase or
 * OpenDatabaseWithoutPassword and then pass back into each call. Every public wrapper except
 * GetFlags, SetFlags, the six Pass_ methods, logInit and logClose is synchronized. A caller that
 * uses two instances at once therefore gets no mutual exclusion between them from this class.
 */
public class SPDBInterfaceImpl implements SPDBInterface {

    /**
     * A single-bit value (bit 1), so it can be combined with SPDB_FLAG_FL1 by OR and tested by
     * AND. For example, 2 | 4 gives 6, and 6 & 2 is non-zero, so the bit is set. Nothing in the
     * shown methods reads it; it is exposed for callers that handle a flags word.
     */
    public static final int SPDB_FLAG_TFA_ENABLED = 2;
    /**
     * Bit 2, disjoint from SPDB_FLAG_TFA_ENABLED, so both fit in one long at once. For example, 4
     * & 6 is 4, which is non-zero and shows this bit set, while 4 & 2 is 0. Its meaning beyond its
     * bit position is not shown in this class.
     */
    public static final int SPDB_FLAG_FL1 = 4;
    /**
     * A compile-time constant false. javac drops any if-branch that tests it, so flipping it means
     * recompiling the code that reads it.
     */
    public static final boolean DEBUG = false;

    /**
     * A static, non-final switch shared by every instance, defaulting to false. logInit and
     * logClose both return at once while it is false. It must therefore be true before GlobalInit
     * for a handler to be registered. It must still be true at GlobalClose for
     * SPDB_UnregisterLogHandler to be called and for an empty log file to be removed.
     */
    public static boolean LOGGING;
    /**
     * Starts as the empty string and is only reassigned by logInit, when CyvaTroApp.log_path is
     * non-empty. Its value survives across logInit calls, so an empty app path reuses the last
     * path. logClose reads it to decide whether to check for an empty log file.
     */
    public String logpath = "";
    /**
     * Fixed at construction to the literal "SPDB" and never reassigned, since the field is final.
     */
    public final String prefix;

    // Call tracing is disabled; kept as a no-op hook.
    private void logCall(Object... values) {}

    // Call tracing is disabled; kept as a no-op hook.
    private void logCallResult(int result, Object... values) {}

    /**
     * Joins the values into one string, writing each non-null value by toString() and each null as
     * "null", with ", " after every entry, the last one included. For example, {7, null, "a"}
     * gives "7, null, a, ", and an empty array gives "".
     */
    private String formatArgs(Object[] values) {
        StringBuilder sb = new StringBuilder("");
        for(Object v : values) {
            // This check keeps a null argument from throwing NullPointerException on toString();
            // the literal text "null" is written in its place.
            if(v == null) {
                sb.append("null, ");
            } else {
                // Relies on each argument's own toString(). For the W* holders that is whatever
                // those classes define, and for other objects it may be the default
                // class-name-and-hash form.
                sb.append(v.toString());
                sb.append(", ");
            }
        }
        // The trailing ", " is not trimmed, so anyone parsing this text has to allow for a final
        // empty field.
        return sb.toString();
    }

    /**
     * Takes no arguments and only sets prefix. Loading the native library that backs the SPDB_
     * methods is not done here, so it has to happen elsewhere before any wrapper is called, or the
     * first native call fails to link.
     */
    public SPDBInterfaceImpl() {
        prefix = "SPDB";
    }

    /**
     * Re-initialising always unregisters first through logClose, so it never registers on top of a
     * handler it already set up. The file name is appended straight to CyvaTroApp.log_path,
     * so that path has to end with a separator: "/logs/" gives "/logs/SPDB.txt", but "/logs" gives
     * "/logsSPDB.txt". If the app path is empty, whatever logpath already held is reused for
     * registration. The level 5 is forwarded unchanged, and the register result is ignored.
     */
    public void logInit() {
        // With logging off, this returns before logClose and before registration, so neither
        // native log call happens and logpath is left as it was.
        if (!LOGGING) return;
        // Unregisters and tidies up any earlier handler first, so calling logInit twice leaves one
        // registration.
        logClose();
        // TextUtils.isEmpty treats both null and "" as empty, so a null app path also falls back
        // to the previous logpath instead of forming "nullSPDB.txt".
        if (!TextUtils.isEmpty(CyvaTroApp.log_path)) logpath = CyvaTroApp.log_path + "SPDB.txt";
        // The path goes over as a plain String, while the level is boxed as WLong(5L). The int
        // this returns is not checked, so a failed registration still leaves logpath set for
        // logClose.
        SPDB_RegisterLogHandler(logpath, new WLong(5L));
    }

    /**
     * Unregisters the native log handler and, when that reports 0, deletes the log file if it is
     * empty. It is called at the start of logInit and of GlobalClose. It returns early when
     * LOGGING is false, so no native call is made then.
     */
    public void logClose() {
        if (!LOGGING) return;
        // SPDB_UnregisterLogHandler runs whenever LOGGING is true, even if logpath is empty; only
        // the file check depends on both conditions. Because && short-circuits, a non-zero
        // unregister result skips the isEmpty test and the file is left alone.
        if (SPDB_UnregisterLogHandler() == 0 && !TextUtils.isEmpty(logpath)) {
            try {
                File finfo = new File(logpath);
                // File.length() returns 0 both for an empty file and for a missing one. In the
                // missing case, delete() finds nothing to remove. Its boolean result is not
                // checked either way.
                if (finfo.length() == 0) {
                    finfo.delete();
                }
            } catch (Exception e) {
                SpLog.logException(e);
            }
        }
    }

    /**
     * Logs the method name of stack element 3 to Android's log under tag "SPDB" and then calls
     * SPDB_InitCrypto. Unlike the other wrappers, it does not go through logCall, and it writes
     * with Log.d whether LOGGING is set or not. When the trace has fewer than four elements, it
     * returns -1 and the native routine is not called.
     */
    @Override
    public synchronized int InitCrypto() { // !!! synchronized !!!
        // getStackTrace builds a fresh array on each call. The cost is paid on every InitCrypto
        // call, not only when logging is enabled.
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        // Reading ste[3] needs at least four elements. This check turns a trace that is too short
        // into the -1 return instead of an ArrayIndexOutOfBoundsException.
        if(ste.length >= 4){
            Log.d("SPDB", "-> call: " + ste[3].getMethodName());
            return SPDB_InitCrypto();
        } else {
            // -1 comes from this Java code, not from native code. A caller cannot tell it apart
            // from a native result of -1 by the value alone.
            return -1;
        }
    }

    /**
     * Takes a path string, not an open handle, so it can be asked before OpenDatabase. The path
     * reaches native code as WString(pwd_database), and the native int is returned as is.
     */
    @Override
    public synchronized int IsDatabaseCompatible(String pwd_database) {
        logCall();
        int result = SPDB_IsDatabaseCompatible(new WString(pwd_database));
        logCallResult(result);
        return result;
    }

    /**
     * Global native start-up. The native result is returned unchanged, even though logInit runs
     * after it whatever that result was.
     */
    @Override
    public synchronized int GlobalInit() {
        logCall();
        int result = SPDB_GlobalInit();
        logCallResult(result);
        // logInit comes after SPDB_GlobalInit, so the native log handler is registered only once
        // the library's global state exists. logInit does not depend on the result, so it still
        // runs when initialisation reported an error.
        logInit();
        return result;
    }

    /**
     * Global shutdown, in the reverse order of GlobalInit: logging is removed first, then native
     * state is closed.
     */
    @Override
    public synchronized int GlobalClose() {
        // Unregistering before SPDB_GlobalClose means the handler is removed while the native
        // library is still initialised. If the two steps were swapped, SPDB_UnregisterLogHandler
        // would run against a closed library.
        logClose();
        logCall();
        int result = SPDB_GlobalClose();
        logCallResult(result);
        return result;
    }

    /**
     * Creates an app-account group with no rule check. For example, AccApp_CreateGroup(db, "Work",
     * 7, 3, id) reaches native code as WString("Work"), WLong(7), WIcon(3) and the caller's own id
     * holder. That holder is passed through unchanged for the native side to fill with the new
     * group's id.
     */
    @Override
    public synchronized int AccApp_CreateGroup(WHandle database, String Name, long parent, long icon_id, WLong Id) {
        logCall(database, Name, parent, icon_id);
        int result = SPDB_AccApp_CreateGroup(database, new WString(Name), new WLong(parent), new WIcon(icon_id), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Same shape as AccApp_CreateGroup, but routed to SPDB_AccWeb_CreateGroup. The AccApp and
     * AccWeb families reach separate native entry points, so a group id from one family is passed
     * only to calls of that same family here.
     */
    @Override
    public synchronized int AccWeb_CreateGroup(WHandle database, String Name, long parent, long icon_id, WLong Id) {
        logCall(database, Name, parent, icon_id);
        int result = SPDB_AccWeb_CreateGroup(database, new WString(Name), new WLong(parent), new WIcon(icon_id), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Both group_id and change_number are inputs, boxed into new WLong holders; nothing is written
     * back to the caller. Unlike AccApp_DirectDeleteGroup, this form carries a change_number.
     */
    @Override
    public synchronized int AccApp_DeleteGroup(WHandle database, long group_id, long change_number) {
        logCall(database, group_id, change_number);
        int result = SPDB_AccApp_DeleteGroup(database, new WLong(group_id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * The web counterpart of AccApp_DeleteGroup, with the same two boxed inputs and no output
     * holder.
     */
    @Override
    public synchronized int AccWeb_DeleteGroup(WHandle database, long group_id, long change_number) {
        logCall(database, group_id, change_number);
        int result = SPDB_AccWeb_DeleteGroup(database, new WLong(group_id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Every argument after the handle is an input: the id and change_number as WLong, Name as
     * WString and icon_id as WIcon. No output holder is passed, so the int result is the only
     * feedback.
     */
    @Override
    public synchronized int AccApp_ModifyGroup(WHandle database, long group_id, String Name, long icon_id, long change_number) {
        logCall(database, group_id, Name, icon_id, change_number);
        int result = SPDB_AccApp_ModifyGroup(database, new WLong(group_id), new WString(Name), new WIcon(icon_id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Mirrors AccApp_ModifyGroup against the web native entry point, in the same argument order:
     * group_id, Name, icon_id, change_number.
     */
    @Override
    public synchronized int AccWeb_ModifyGroup(WHandle database, long group_id, String Name, long icon_id, long change_number) {
        logCall(database, group_id, Name, icon_id, change_number);
        int result = SPDB_AccWeb_ModifyGroup(database, new WLong(group_id), new WString(Name), new WIcon(icon_id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Count is the caller's holder, passed through to be filled. parent_group is boxed into a new
     * WLong, so the caller's long is never altered.
     */
    @Override
    public synchronized int AccApp_GetGroupCount(WHandle database, long parent_group, WLong Count) {
        logCall(database, parent_group);
        int result = SPDB_AccApp_GetGroupCount(database, new WLong(parent_group), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * The web counterpart of AccApp_GetGroupCount, taking the same parent_group input and a Count
     * holder.
     */
    @Override
    public synchronized int AccWeb_GetGroupCount(WHandle database, long parent_group, WLong Count) {
        logCall(database, parent_group);
        int result = SPDB_AccWeb_GetGroupCount(database, new WLong(parent_group), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Looks a group up by position under parent_group. For example, parent_group 7 and index 2
     * become WLong(7) and WLong(2), while id, icon_id, name and both timestamps are caller holders
     * passed through. Unlike AccApp_GetGroupById, it reports no delete_date and no parent.
     */
    @Override
    public synchronized int AccApp_GetGroup(WHandle database, long parent_group, long index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, parent_group, index);
        int result = SPDB_AccApp_GetGroup(database, new WLong(parent_group), new WLong(index), id, icon_id, name, change_date, create_date);
        logCallResult(result, id, icon_id, name, change_date, create_date);
        return result;
    }

    /**
     * The web counterpart of AccApp_GetGroup, with the same two boxed inputs and five output
     * holders.
     */
    @Override
    public synchronized int AccWeb_GetGroup(WHandle database, long parent_group, long index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, parent_group, index);
        int result = SPDB_AccWeb_GetGroup(database, new WLong(parent_group), new WLong(index), id, icon_id, name, change_date, create_date);
        logCallResult(result, id, icon_id, name, change_date, create_date);
        return result;
    }

    /**
     * Looks a group up by id instead of by position. Only id is boxed. parent_group, icon_id, name
     * and three timestamps, delete_date among them, are output holders. Here parent_group is an
     * output, whereas in AccApp_GetGroup it is an input.
     */
    @Override
    public synchronized int AccApp_GetGroupById(WHandle database, long id, WLong parent_group, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, id);
        int result = SPDB_AccApp_GetGroupById(database, new WLong(id), parent_group, icon_id, name, change_date, create_date, delete_date);
        logCallResult(result, parent_group, icon_id, name, change_date, create_date, delete_date);
        return result;
    }

    /**
     * The web counterpart of AccApp_GetGroupById. Its out holders and their order match the app
     * version.
     */
    @Override
    public synchronized int AccWeb_GetGroupById(WHandle database, long id, WLong parent_group, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, id);
        int result = SPDB_AccWeb_GetGroupById(database, new WLong(id), parent_group, icon_id, name, change_date, create_date, delete_date);
        logCallResult(result, parent_group, icon_id, name, change_date, create_date, delete_date);
        return result;
    }

    /**
     * The instance monitor stays held until the native call returns, so another thread calling
     * into this object waits for the whole enumeration. A callback that runs on the calling thread
     * can still call back in, because Java monitors are reentrant. user_data is boxed into a
     * WLong, while additional is passed as the same object.
     */
    @Override
    public synchronized int AccApp_EnumerateGroups(WHandle database, long parent_group, FNGroups callback, long user_data, Object additional) {
        logCall(database, parent_group, callback, user_data, additional);
        int result = SPDB_AccApp_EnumerateGroups(database, new WLong(parent_group), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * The web counterpart of AccApp_EnumerateGroups, taking the same FNGroups callback type.
     */
    @Override
    public synchronized int AccWeb_EnumerateGroups(WHandle database, long parent_group, FNGroups callback, long user_data, Object additional) {
        logCall(database, parent_group, callback, user_data, additional);
        int result = SPDB_AccWeb_EnumerateGroups(database, new WLong(parent_group), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Returns 15 when isAllowedAppAccountCreation() refuses. That happens after logCall but before
     * native code, so logCallResult is skipped and the Id and change_number holders are not passed
     * anywhere. Otherwise all seven inputs are boxed, and both holders go through for the native
     * side to fill.
     */
    @Override
    public synchronized int AccApp_CreateAccount(WHandle database, String AppName, String Name, long parent_group, long icon_id, String Url, long flags, WLong Id, WLong change_number) {
        logCall(database, AppName, Name, parent_group, icon_id, Url, flags);
        // Only app accounts are checked here. AccApp_CreateGroup has no such check, so groups can
        // still be created while account creation is refused.
        if(!SPItemRulesHelper.isAllowedAppAccountCreation()) {
            return 15;
        }
        // Boxing order follows the native signature exactly: AppName, Name, parent_group, icon_id
        // as WIcon, Url, then flags as WLong. Reordering these would pass, say, Name where AppName
        // is read.
        int result = SPDB_AccApp_CreateAccount(database, new WString(AppName), new WString(Name), new WLong(parent_group), new WIcon(icon_id), new WString(Url), new WLong(flags), Id, change_number);
        logCallResult(result, Id, change_number);
        return result;
    }

    /**
     * Uses isAllowedWebAccountCreation(), a separate rule from the app check. Web creation can
     * therefore be refused while app creation is allowed, or the reverse. The 15 return skips
     * native code the same way.
     */
    @Override
    public synchronized int AccWeb_CreateAccount(WHandle database, String AppName, String Name, long parent_group, long icon_id, String Url, long flags, WLong Id, WLong change_number) {
        logCall(database, AppName, Name, parent_group, icon_id, Url, flags);
        if(!SPItemRulesHelper.isAllowedWebAccountCreation()) {
            return 15;
        }
        int result = SPDB_AccWeb_CreateAccount(database, new WString(AppName), new WString(Name), new WLong(parent_group), new WIcon(icon_id), new WString(Url), new WLong(flags), Id, change_number);
        logCallResult(result, Id, change_number);
        return result;
    }

    /**
     * Gated by isAllowedAppAccountDeleting(). When the rule refuses, the account is not touched
     * and 15 comes back. account_id and change_number are boxed inputs, with no output holder.
     */
    @Override
    public synchronized int AccApp_DeleteAccount(WHandle database, long account_id, long change_number) {
        logCall(database, account_id, change_number);
        if(!SPItemRulesHelper.isAllowedAppAccountDeleting()) {
            return 15;
        }
        int result = SPDB_AccApp_DeleteAccount(database, new WLong(account_id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Gated by isAllowedWebAccountDeleting(), which is independent of the app deletion rule, then
     * routed to the web native entry point.
     */
    @Override
    public synchronized int AccWeb_DeleteAccount(WHandle database, long account_id, long change_number) {
        logCall(database, account_id, change_number);
        if(!SPItemRulesHelper.isAllowedWebAccountDeleting()) {
            return 15;
        }
        int result = SPDB_AccWeb_DeleteAccount(database, new WLong(account_id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Gated by isAllowedAppAccountModification(). Here change_number is a WLong holder passed
     * through, so native code can write a value back. In AccApp_DeleteAccount it is a plain long
     * input instead.
     */
    @Override
    public synchronized int AccApp_ModifyAccount(WHandle database, long account_id, String AppName, String Name, long parent_group, long icon_id, String Url, long flags, WLong change_number) {
        logCall(database, account_id, AppName, Name, parent_group, icon_id, Url, flags);
        if(!SPItemRulesHelper.isAllowedAppAccountModification()) {
            return 15;
        }
        int result = SPDB_AccApp_ModifyAccount(database, new WLong(account_id), new WString(AppName), new WString(Name), new WLong(parent_group), new WIcon(icon_id), new WString(Url), new WLong(flags), change_number);
        logCallResult(result, change_number);
        return result;
    }

    /**
     * The web counterpart of AccApp_ModifyAccount, under isAllowedWebAccountModification().
     * change_number is again a caller holder, not a boxed input.
     */
    @Override
    public synchronized int AccWeb_ModifyAccount(WHandle database, long account_id, String AppName, String Name, long parent_group, long icon_id, String Url, long flags, WLong change_number) {
        logCall(database, account_id, AppName, Name, parent_group, icon_id, Url, flags);
        if(!SPItemRulesHelper.isAllowedWebAccountModification()) {
            return 15;
        }
        int result = SPDB_AccWeb_ModifyAccount(database, new WLong(account_id), new WString(AppName), new WString(Name), new WLong(parent_group), new WIcon(icon_id), new WString(Url), new WLong(flags), change_number);
        logCallResult(result, change_number);
        return result;
    }

    /**
     * Counts accounts under one parent group. The caller's Count holder receives the value, and
     * parent_group goes in boxed.
     */
    @Override
    public synchronized int AccApp_GetAccountCount(WHandle database, long parent_group, WLong Count) {
        logCall(database, parent_group);
        int result = SPDB_AccApp_GetAccountCount(database, new WLong(parent_group), Count);
        logCallResult(result,Count);
        return result;
    }

    /**
     * The web counterpart of AccApp_GetAccountCount.
     */
    @Override
    public synchronized int AccWeb_GetAccountCount(WHandle database, long parent_group, WLong Count) {
        logCall(database, parent_group);
        int result = SPDB_AccWeb_GetAccountCount(database, new WLong(parent_group), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads the account at a position under parent_group. Eight holders are passed through in the
     * native order: id, app_name, name, flags, icon_id, url, change_date, create_date. Note that
     * flags comes before icon_id here, while the create methods take icon_id before Url and flags.
     */
    @Override
    public synchronized int AccApp_GetAccount(WHandle database, long parent_group, long index, WLong id, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, parent_group, index);
        int result = SPDB_AccApp_GetAccount(database, new WLong(parent_group), new WLong(index), id, app_name, name, flags, icon_id, url, change_date, create_date);
        logCallResult(result, id, app_name, name, flags, icon_id, url, change_date, create_date);
        return result;
    }

    /**
     * The web counterpart of AccApp_GetAccount, with the same eight holders in the same order.
     */
    @Override
    public synchronized int AccWeb_GetAccount(WHandle database, long parent_group, long index, WLong id, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, parent_group, index);
        int result = SPDB_AccWeb_GetAccount(database, new WLong(parent_group), new WLong(index), id, app_name, name, flags, icon_id, url, change_date, create_date);
        logCallResult(result, id, app_name, name, flags, icon_id, url, change_date, create_date);
        return result;
    }

    /**
     * The by-id form of AccApp_GetAccount. Only id is boxed. parent_group becomes an output
     * holder, and delete_date is added at the end.
     */
    @Override
    public synchronized int AccApp_GetAccountById(WHandle database, long id, WLong parent_group, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, id);
        int result = SPDB_AccApp_GetAccountById(database, new WLong(id), parent_group, app_name, name, flags, icon_id, url, change_date, create_date, delete_date);
        logCallResult(result, parent_group, app_name, name, flags, icon_id, url, change_date, create_date, delete_date);
        return result;
    }

    /**
     * The web counterpart of AccApp_GetAccountById.
     */
    @Override
    public synchronized int AccWeb_GetAccountById(WHandle database, long id, WLong parent_group, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, id);
        int result = SPDB_AccWeb_GetAccountById(database, new WLong(id), parent_group, app_name, name, flags, icon_id, url, change_date, create_date, delete_date);
        logCallResult(result, parent_group, app_name, name, flags, icon_id, url, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Walks the accounts under parent_group, using an FNAccounts callback. user_data is boxed, and
     * additional is handed over as is. As with the other enumerations, the lock is held for the
     * whole native call.
     */
    @Override
    public synchronized int AccApp_EnumerateAccounts(WHandle database, long parent_group, FNAccounts callback, long user_data, Object additional) {
        logCall(database, parent_group, callback, user_data, additional);
        int result = SPDB_AccApp_EnumerateAccounts(database, new WLong(parent_group), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * The web counterpart of AccApp_EnumerateAccounts, using the same FNAccounts callback type.
     */
    @Override
    public synchronized int AccWeb_EnumerateAccounts(WHandle database, long parent_group, FNAccounts callback, long user_data, Object additional) {
        logCall(database, parent_group, callback, user_data, additional);
        int result = SPDB_AccWeb_EnumerateAccounts(database, new WLong(parent_group), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Like AccApp_EnumerateAccounts, but with a Url in front of parent_group. Url is boxed as
     * WString. Which accounts count as matching it is decided by native code.
     */
    @Override
    public synchronized int AccApp_EnumerateAccountsByUrl(WHandle database, String Url, long parent_group, FNAccounts callback, long user_data, Object additional) {
        logCall(database, Url, parent_group, callback, user_data, additional);
        int result = SPDB_AccApp_EnumerateAccountsByUrl(database, new WString(Url), new WLong(parent_group), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * The web counterpart of AccApp_EnumerateAccountsByUrl.
     */
    @Override
    public synchronized int AccWeb_EnumerateAccountsByUrl(WHandle database, String Url, long parent_group, FNAccounts callback, long user_data, Object additional) {
        logCall(database, Url, parent_group, callback, user_data, additional);
        int result = SPDB_AccWeb_EnumerateAccountsByUrl(database, new WString(Url), new WLong(parent_group), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Needs no database handle, so it can run before any database is open. Source_url and
     * encoding_flags are boxed, while target_url is the caller's holder, passed through to receive
     * the converted text.
     */
    @Override
    public synchronized int AccWeb_EncodeUrlToSplittedForm(String Source_url, WString target_url, long encoding_flags) {
        logCall(Source_url, encoding_flags);
        int result = SPDB_AccWeb_EncodeUrlToSplittedForm(new WString(Source_url), target_url, new WLong(encoding_flags));
        logCallResult(result, target_url);
        return result;
    }

    /**
     * Takes three inputs, no database handle and no output holder, so the returned int is the
     * whole outcome. All three inputs are boxed fresh, and the caller's strings are not changed.
     */
    @Override
    public synchronized int AccWeb_CompareUrls(String Url, String Pattern, long flags) {
        logCall(Url, Pattern, flags);
        int result = SPDB_AccWeb_CompareUrls(new WString(Url), new WString(Pattern), new WLong(flags));
        logCallResult(result);
        return result;
    }

    /**
     * Not gated. change_number comes before Name and Value here, and all four inputs are boxed. Id
     * is the caller's holder for the new field's id.
     */
    @Override
    public synchronized int Acc_CreateAccountField(WHandle database, long account_id, long change_number, String Name, String Value, WLong Id) {
        logCall(database, account_id, change_number, Name, Value);
        int result = SPDB_Acc_CreateAccountField(database, new WLong(account_id), new WLong(change_number), new WString(Name), new WString(Value), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Deletes a field by its own id, so no account_id is needed. change_number is a boxed input.
     */
    @Override
    public synchronized int Acc_DeleteAccountField(WHandle database, long account_field_id, long change_number) {
        logCall(database, account_field_id, change_number);
        int result = SPDB_Acc_DeleteAccountField(database, new WLong(account_field_id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Identifies the field by account_field_id and boxes change_number, Name and Value as inputs,
     * so nothing is returned through holders.
     */
    @Override
    public synchronized int Acc_ModifyAccountField(WHandle database, long account_field_id, long change_number, String Name, String Value) {
        logCall(database, account_field_id, change_number, Name, Value);
        int result = SPDB_Acc_ModifyAccountField(database, new WLong(account_field_id), new WLong(change_number), new WString(Name), new WString(Value));
        logCallResult(result);
        return result;
    }

    /**
     * Counts fields on one account. account_id is boxed, and Count is the caller's holder.
     */
    @Override
    public synchronized int Acc_GetAccountFieldCount(WHandle database, long account_id, WLong Count) {
        logCall(database, account_id);
        int result = SPDB_Acc_GetAccountFieldCount(database, new WLong(account_id), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads by position under account_id. Here change_number is an output holder, filled next to
     * Id, Name, Value and the two timestamps; in Acc_ModifyAccountField it is a plain input.
     */
    @Override
    public synchronized int Acc_GetAccountField(WHandle database, long account_id, long index, WLong Id, WLong change_number, WString Name, WString Value, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, account_id, index);
        int result = SPDB_Acc_GetAccountField(database, new WLong(account_id), new WLong(index), Id, change_number, Name, Value, change_date, create_date);
        logCallResult(result, Id, change_number, Name, Value, change_date, create_date);
        return result;
    }

    /**
     * The by-id form. account_id turns from an input into an output holder, and delete_date is
     * added.
     */
    @Override
    public synchronized int Acc_GetAccountFieldById(WHandle database, long Id, WLong account_id, WLong change_number, WString Name, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, Id);
        int result = SPDB_Acc_GetAccountFieldById(database, new WLong(Id), account_id, change_number, Name, Value, change_date, create_date, delete_date);
        logCallResult(result, account_id, change_number, Name, Value, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Enumerates one account's fields through an FNAccountFields callback. user_data is boxed, and
     * additional is passed unchanged.
     */
    @Override
    public synchronized int Acc_EnumerateAccountFields(WHandle database, long account_id, FNAccountFields callback, long user_data, Object additional) {
        logCall(database, account_id, callback, user_data, additional);
        int result = SPDB_Acc_EnumerateAccountFields(database, new WLong(account_id), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Gated by isAllowedLoginCreation(). last_used is boxed as WTimestamp, not WLong. For example,
     * 1700000000 becomes new WTimestamp(1700000000L). The exact order the native side expects is
     * User, Password, TfSecret, flags, last_used, parent_group, then the Id holder.
     */
    @Override
    public synchronized int Acc_CreateLogin(WHandle database, String User, String Password, String TfSecret, long flags, long last_used, long parent_group, WLong Id) {
        logCall(database, User, Password, TfSecret, flags, last_used, parent_group);
        if(!SPItemRulesHelper.isAllowedLoginCreation()) {
            return 15;
        }
        int result = SPDB_Acc_CreateLogin(database, new WString(User), new WString(Password), new WString(TfSecret), new WLong(flags), new WTimestamp(last_used), new WLong(parent_group), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Shares isAllowedLoginCreation() with Acc_CreateLogin, so refusing login creation also blocks
     * creating links, with the same 15. Both ids go in boxed, and no holder comes back.
     */
    @Override
    public synchronized int Acc_CreateLoginLink(WHandle database, long login_id, long parent_group) {
        logCall(database, login_id, parent_group);
        if(!SPItemRulesHelper.isAllowedLoginCreation()) {
            return 15;
        }
        int result = SPDB_Acc_CreateLoginLink(database, new WLong(login_id), new WLong(parent_group));
        logCallResult(result);
        return result;
    }

    /**
     * Enumerates links under parent_group with an FNLinks callback. Unlike the other login writes,
     * the link calls here are not gated except for creation.
     */
    @Override
    public synchronized int Acc_EnumerateLoginLinks(WHandle database, long parent_group, FNLinks callback, long user_data, Object additional) {
        logCall(database, parent_group, callback, user_data, additional);
        int result = SPDB_Acc_EnumerateLoginLinks(database, new WLong(parent_group), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Counts login links under parent_group into the caller's Count holder.
     */
    @Override
    public synchronized int Acc_GetLoginLinksCount(WHandle database, long parent_group, WLong Count) {
        logCall(database, parent_group);
        int result = SPDB_Acc_GetLoginLinksCount(database, new WLong(parent_group), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Gated by isAllowedLoginDeleting(). It needs both account_id and login_id, plus
     * change_number, all as boxed inputs.
     */
    @Override
    public synchronized int Acc_DeleteLogin(WHandle database, long account_id, long login_id, long change_number) {
        logCall(database, account_id, login_id, change_number);
        if(!SPItemRulesHelper.isAllowedLoginDeleting()) {
            return 15;
        }
        int result = SPDB_Acc_DeleteLogin(database, new WLong(account_id), new WLong(login_id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Gated by isAllowedLoginModification(). The login is identified by a parameter named
     * account_id, and no change_number is taken. last_used is boxed as WTimestamp, the same as in
     * Acc_CreateLogin.
     */
    @Override
    public synchronized int Acc_ModifyLogin(WHandle database, long account_id, String User, String Password, String TfSecret, long flags, long last_used) {
        logCall(database, account_id, User, Password, TfSecret, flags, last_used);
        if(!SPItemRulesHelper.isAllowedLoginModification()) {
            return 15;
        }
        int result = SPDB_Acc_ModifyLogin(database, new WLong(account_id), new WString(User), new WString(Password), new WString(TfSecret), new WLong(flags), new WTimestamp(last_used));
        logCallResult(result);
        return result;
    }

    /**
     * Counts logins for account_id into Count.
     */
    @Override
    public synchronized int Acc_GetLoginCount(WHandle database, long account_id, WLong Count) {
        logCall(database, account_id);
        int result = SPDB_Acc_GetLoginCount(database, new WLong(account_id), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads by position under account_id. The Password holder is passed to native code and filled
     * with the rest, but it is left out of the result trace list.
     */
    @Override
    public synchronized int Acc_GetLogin(WHandle database, long account_id, long index, WLong id, WString User, WString Password, WString TfSecret, WLong flags, WTimestamp last_used, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, account_id, index);
        int result = SPDB_Acc_GetLogin(database, new WLong(account_id), new WLong(index), id, User, Password, TfSecret, flags, last_used, change_date, create_date);
        logCallResult(result, id, User, TfSecret, flags, last_used, change_date, create_date);
        return result;
    }

    /**
     * The by-id form of Acc_GetLogin. It returns no parent or account id, only the login's fields
     * and three timestamps. The trace list again leaves out Password.
     */
    @Override
    public synchronized int Acc_GetLoginById(WHandle database, long id, WString User, WString Password, WString TfSecret, WLong flags, WTimestamp last_used, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, id);
        int result = SPDB_Acc_GetLoginById(database, new WLong(id), User, Password, TfSecret, flags, last_used, change_date, create_date, delete_date);
        logCallResult(result, User, TfSecret, flags, last_used, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Enumerates the logins of account_id through an FNLogins callback.
     */
    @Override
    public synchronized int Acc_EnumerateLogins(WHandle database, long account_id, FNLogins callback, long user_data, Object additional) {
        logCall(database, account_id, callback, user_data, additional);
        int result = SPDB_Acc_EnumerateLogins(database, new WLong(account_id), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Creates a value tied to a login and an account field. All four inputs are boxed, and no Id
     * holder is returned. A caller that needs the new value's id has to read it back, for example
     * with Acc_EnumLinkValues.
     */
    @Override
    public synchronized int Acc_CreateLinkValue(WHandle database, long login_id, long field_id, long change_number, String Value) {
        logCall(database, login_id, field_id, change_number, Value);
        int result = SPDB_Acc_CreateLinkValue(database, new WLong(login_id), new WLong(field_id), new WLong(change_number), new WString(Value));
        logCallResult(result);
        return result;
    }

    /**
     * Argument order is login_id, change_number, account_field_id, link_value_id. This differs
     * from Acc_ModifyLinkValue and Acc_GetLinkValueById, where change_number is absent and the
     * three ids come first, so positional mix-ups are easy when editing calls.
     */
    @Override
    public synchronized int Acc_DeleteLinkValue(WHandle database, long login_id, long change_number, long account_field_id, long link_value_id) {
        logCall(database, login_id, change_number, account_field_id, link_value_id);
        int result = SPDB_Acc_DeleteLinkValue(database, new WLong(login_id), new WLong(change_number), new WLong(account_field_id), new WLong(link_value_id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes the three ids in the order login_id, account_field_id, link_value_id, then Value. No
     * change_number is passed.
     */
    @Override
    public synchronized int Acc_ModifyLinkValue(WHandle database, long login_id, long account_field_id, long link_value_id, String Value) {
        logCall(database, login_id, account_field_id, link_value_id, Value);
        int result = SPDB_Acc_ModifyLinkValue(database, new WLong(login_id), new WLong(account_field_id), new WLong(link_value_id), new WString(Value));
        logCallResult(result);
        return result;
    }

    /**
     * Needs all three ids to find one value, then fills the caller's Value holder and change_date.
     * No create or delete date is reported.
     */
    @Override
    public synchronized int Acc_GetLinkValueById(WHandle database, long login_id, long account_field_id, long link_value_id, WString Value, WTimestamp change_date) {
        logCall(database, login_id, account_field_id, link_value_id);
        int result = SPDB_Acc_GetLinkValueById(database, new WLong(login_id), new WLong(account_field_id), new WLong(link_value_id), Value, change_date);
        logCallResult(result, Value, change_date);
        return result;
    }

    /**
     * Takes both login_id and account_id before the callback. Like the other enumerations, it
     * boxes user_data and forwards additional unchanged.
     */
    @Override
    public synchronized int Acc_EnumLinkValues(WHandle database, long login_id, long account_id, FNLinkValues callback, long user_data, Object additional) {
        logCall(database, login_id, account_id, callback, user_data, additional);
        int result = SPDB_Acc_EnumLinkValues(database, new WLong(login_id), new WLong(account_id), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Memo groups have no rule check, unlike secure memos. The arguments match the account group
     * creators: Name, parent, icon_id, then the Id holder.
     */
    @Override
    public synchronized int Memo_CreateGroup(WHandle database, String Name, long parent, long icon_id, WLong Id) {
        logCall(database, Name, parent, icon_id);
        int result = SPDB_Memo_CreateGroup(database, new WString(Name), new WLong(parent), new WIcon(icon_id), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Deletes a memo group by Id, with change_number boxed. No holder is written.
     */
    @Override
    public synchronized int Memo_DeleteGroup(WHandle database, long Id, long change_number) {
        logCall(database, Id, change_number);
        int result = SPDB_Memo_DeleteGroup(database, new WLong(Id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Renames or re-icons a memo group. All four inputs are boxed, in the order Id, Name, icon_id,
     * change_number.
     */
    @Override
    public synchronized int Memo_ModifyGroup(WHandle database, long Id, String Name, long icon_id, long change_number) {
        logCall(database, Id, Name, icon_id, change_number);
        int result = SPDB_Memo_ModifyGroup(database, new WLong(Id), new WString(Name), new WIcon(icon_id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Counts memo groups under parent_group into Count.
     */
    @Override
    public synchronized int Memo_GetGroupCount(WHandle database, long parent_group, WLong Count) {
        logCall(database, parent_group);
        int result = SPDB_Memo_GetGroupCount(database, new WLong(parent_group), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads a memo group by position, with the same holder set and order as AccApp_GetGroup.
     */
    @Override
    public synchronized int Memo_GetGroup(WHandle database, long parent_group, long index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, parent_group, index);
        int result = SPDB_Memo_GetGroup(database, new WLong(parent_group), new WLong(index), id, icon_id, name, change_date, create_date);
        logCallResult(result, id, icon_id, name, change_date, create_date);
        return result;
    }

    /**
     * The by-id memo group read, adding parent_group and delete_date as holders.
     */
    @Override
    public synchronized int Memo_GetGroupById(WHandle database, long id, WLong parent_group, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, id);
        int result = SPDB_Memo_GetGroupById(database, new WLong(id), parent_group, icon_id, name, change_date, create_date, delete_date);
        logCallResult(result, parent_group, icon_id, name, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Singular "Group" in the name, but it is the memo counterpart of AccApp_EnumerateGroups and
     * takes the same FNGroups callback type.
     */
    @Override
    public synchronized int Memo_EnumerateGroup(WHandle database, long parent_group, FNGroups callback, long user_data, Object additional) {
        logCall(database, parent_group, callback, user_data, additional);
        int result = SPDB_Memo_EnumerateGroup(database, new WLong(parent_group), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Gated by isAllowedMemoCreation(). Argument order is Name, icon_id, parent_group, Body. This
     * puts icon_id before parent_group, the reverse of Memo_CreateGroup's parent-then-icon order.
     */
    @Override
    public synchronized int Memo_CreateSecureMemo(WHandle database, String Name, long icon_id, long parent_group, String Body, WLong Id) {
        logCall(database, Name, icon_id, parent_group, Body);
        if(!SPItemRulesHelper.isAllowedMemoCreation()) {
            return 15;
        }
        int result = SPDB_Memo_CreateSecureMemo(database, new WString(Name), new WIcon(icon_id), new WLong(parent_group), new WString(Body), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Gated by isAllowedMemoDeleting(). Id and change_number go in boxed, and no holder is
     * written.
     */
    @Override
    public synchronized int Memo_DeleteSecureMemo(WHandle database, long Id, long change_number) {
        logCall(database, Id, change_number);
        if(!SPItemRulesHelper.isAllowedMemoDeleting()) {
            return 15;
        }
        int result = SPDB_Memo_DeleteSecureMemo(database, new WLong(Id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Gated by isAllowedMemoModification(). change_number sits between icon_id and Body, and all
     * inputs are boxed.
     */
    @Override
    public synchronized int Memo_ModifySecureMemo(WHandle database, long Id, String Name, long icon_id, long change_number, String Body) {
        logCall(database, Id, Name, icon_id, change_number, Body);
        if(!SPItemRulesHelper.isAllowedMemoModification()) {
            return 15;
        }
        int result = SPDB_Memo_ModifySecureMemo(database, new WLong(Id), new WString(Name), new WIcon(icon_id), new WLong(change_number), new WString(Body));
        logCallResult(result);
        return result;
    }

    /**
     * Counts secure memos under parent_group into Count.
     */
    @Override
    public synchronized int Memo_GetSecureMemoCount(WHandle database, long parent_group, WLong Count) {
        logCall(database, parent_group);
        int result = SPDB_Memo_GetSecureMemoCount(database, new WLong(parent_group), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads a memo by position. change_number is an output holder here, and it is also listed in
     * the call trace before the native call has filled it.
     */
    @Override
    public synchronized int Memo_GetSecureMemo(WHandle database, long parent_group, long index, WLong Id, WIcon icon_id, WString Name, WString Body, WLong change_number, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, parent_group, index, change_number);
        int result = SPDB_Memo_GetSecureMemo(database, new WLong(parent_group), new WLong(index), Id, icon_id, Name, Body, change_number, change_date, create_date);
        logCallResult(result, Id, icon_id, Name, Body, change_number, change_date, create_date);
        return result;
    }

    /**
     * The by-id memo read, with parent_group and delete_date added to the holders of
     * Memo_GetSecureMemo.
     */
    @Override
    public synchronized int Memo_GetSecureMemoById(WHandle database, long Id, WLong parent_group, WIcon icon_id, WString Name, WString Body, WLong change_number, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, Id, change_number);
        int result = SPDB_Memo_GetSecureMemoById(database, new WLong(Id), parent_group, icon_id, Name, Body, change_number, change_date, create_date, delete_date);
        logCallResult(result, parent_group, icon_id, Name, Body, change_number, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Enumerates memos under parent_group through an FNMemos callback.
     */
    @Override
    public synchronized int Memo_EnumerateSecureMemos(WHandle database, long parent_group, FNMemos callback, long user_data, Object additional) {
        logCall(database, parent_group, callback, user_data, additional);
        int result = SPDB_Memo_EnumerateSecureMemos(database, new WLong(parent_group), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Gated by isAllowedIdentityCreation(). An entry takes only a Name, with no parent group or
     * icon. The Id holder receives the new entry's id.
     */
    @Override
    public synchronized int Identity_CreateEntry(WHandle database, String Name, WLong Id) {
        logCall(database, Name);
        if(!SPItemRulesHelper.isAllowedIdentityCreation()) {
            return 15;
        }
        int result = SPDB_Identity_CreateEntry(database, new WString(Name), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Gated by isAllowedIdentityDeleting(). Id and change_number are boxed inputs.
     */
    @Override
    public synchronized int Identity_DeleteEntry(WHandle database, long Id, long change_number) {
        logCall(database, Id, change_number);
        if(!SPItemRulesHelper.isAllowedIdentityDeleting()) {
            return 15;
        }
        int result = SPDB_Identity_DeleteEntry(database, new WLong(Id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Gated by isAllowedIdentityModification(). Only the Name can be changed, and no change_number
     * is passed.
     */
    @Override
    public synchronized int Identity_ModifyEntry(WHandle database, long Id, String Name) {
        logCall(database, Id, Name);
        if(!SPItemRulesHelper.isAllowedIdentityModification()) {
            return 15;
        }
        int result = SPDB_Identity_ModifyEntry(database, new WLong(Id), new WString(Name));
        logCallResult(result);
        return result;
    }

    /**
     * Takes no parent or entry id, only the handle and the Count holder.
     */
    @Override
    public synchronized int Identity_GetEntryCount(WHandle database, WLong Count) {
        logCall(database);
        int result = SPDB_Identity_GetEntryCount(database, Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads an identity entry by position. Only index is boxed, since entries have no parent.
     */
    @Override
    public synchronized int Identity_GetEntry(WHandle database, long index, WLong Id, WString Name, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, index);
        int result = SPDB_Identity_GetEntry(database, new WLong(index), Id, Name, change_date, create_date);
        logCallResult(result, Id, Name, change_date, create_date);
        return result;
    }

    /**
     * Reads an entry by Id into Name and three timestamp holders.
     */
    @Override
    public synchronized int Identity_GetEntryById(WHandle database, long Id, WString Name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, Id);
        int result = SPDB_Identity_GetEntryById(database, new WLong(Id), Name, change_date, create_date, delete_date);
        logCallResult(result, Name, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Enumerates identity entries. No parent id is passed, and user_data is boxed.
     */
    @Override
    public synchronized int Identity_EnumerateEntries(WHandle database, FNIdentityEntries callback, long user_data, Object additional) {
        logCall(database, callback, user_data, additional);
        int result = SPDB_Identity_EnumerateEntries(database, callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Not gated, unlike entry creation. Adds a value to entry_id with a boxed change_number and
     * returns no Id holder.
     */
    @Override
    public synchronized int Identity_CreateValue(WHandle database, long entry_id, long change_number, String Value) {
        logCall(database, entry_id, change_number, Value);
        int result = SPDB_Identity_CreateValue(database, new WLong(entry_id), new WLong(change_number), new WString(Value));
        logCallResult(result);
        return result;
    }

    /**
     * Removes value_id from entry_id. change_number sits in the middle, matching
     * Acc_DeleteLinkValue's placement.
     */
    @Override
    public synchronized int Identity_DeleteValue(WHandle database, long entry_id, long change_number, long value_id) {
        logCall(database, entry_id, change_number, value_id);
        int result = SPDB_Identity_DeleteValue(database, new WLong(entry_id), new WLong(change_number), new WLong(value_id));
        logCallResult(result);
        return result;
    }

    /**
     * Identifies a value by entry_id and value_id. No change_number is passed.
     */
    @Override
    public synchronized int Identity_ModifyValue(WHandle database, long entry_id, long value_id, String Value) {
        logCall(database, entry_id, value_id, Value);
        int result = SPDB_Identity_ModifyValue(database, new WLong(entry_id), new WLong(value_id), new WString(Value));
        logCallResult(result);
        return result;
    }

    /**
     * Counts the values of entry_id into Count.
     */
    @Override
    public synchronized int Identity_GetValueCount(WHandle database, long entry_id, WLong Count) {
        logCall(database, entry_id);
        int result = SPDB_Identity_GetValueCount(database, new WLong(entry_id), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads by position within entry_id into id, Value and two dates.
     */
    @Override
    public synchronized int Identity_GetValue(WHandle database, long entry_id, long index, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, entry_id, index);
        int result = SPDB_Identity_GetValue(database, new WLong(entry_id), new WLong(index), id, Value, change_date, create_date);
        logCallResult(result, id, Value, change_date, create_date);
        return result;
    }

    /**
     * The by-id form, which still needs entry_id next to id. Both are boxed.
     */
    @Override
    public synchronized int Identity_GetValueById(WHandle database, long entry_id, long id, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, entry_id, id);
        int result = SPDB_Identity_GetValueById(database, new WLong(entry_id), new WLong(id), Value, change_date, create_date, delete_date);
        logCallResult(result, Value, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Enumerates the values of entry_id with an FNIdentityValues callback. The bank-account and
     * card value enumerations use that same callback type.
     */
    @Override
    public synchronized int Identity_EnumerateValues(WHandle database, long entry_id, FNIdentityValues callback, long user_data, Object additional) {
        logCall(database, entry_id, callback, user_data, additional);
        int result = SPDB_Identity_EnumerateValues(database, new WLong(entry_id), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Bank accounts have no rule check, even though identity entries do. entry_id and Name are
     * boxed, and Id receives the new id.
     */
    @Override
    public synchronized int Identity_CreateBankAccount(WHandle database, long entry_id, String Name, WLong Id) {
        logCall(database, entry_id, Name);
        int result = SPDB_Identity_CreateBankAccount(database, new WLong(entry_id), new WString(Name), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Takes entry_id and bank_account_id but no change_number, unlike Identity_DeleteEntry.
     */
    @Override
    public synchronized int Identity_DeleteBankAccount(WHandle database, long entry_id, long bank_account_id) {
        logCall(database, entry_id, bank_account_id);
        int result = SPDB_Identity_DeleteBankAccount(database, new WLong(entry_id), new WLong(bank_account_id));
        logCallResult(result);
        return result;
    }

    /**
     * Renames by bank_account_id alone; entry_id is not needed here.
     */
    @Override
    public synchronized int Identity_ModifyBankAccount(WHandle database, long bank_account_id, String Name) {
        logCall(database, bank_account_id, Name);
        int result = SPDB_Identity_ModifyBankAccount(database, new WLong(bank_account_id), new WString(Name));
        logCallResult(result);
        return result;
    }

    /**
     * Counts the bank accounts under entry_id into Count.
     */
    @Override
    public synchronized int Identity_GetBankAccountCount(WHandle database, long entry_id, WLong Count) {
        logCall(database, entry_id);
        int result = SPDB_Identity_GetBankAccountCount(database, new WLong(entry_id), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads a bank account by position under entry_id.
     */
    @Override
    public synchronized int Identity_GetBankAccount(WHandle database, long entry_id, long index, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, entry_id, index);
        int result = SPDB_Identity_GetBankAccount(database, new WLong(entry_id), new WLong(index), id, Name, change_date, create_date);
        logCallResult(result, id, Name, change_date, create_date);
        return result;
    }

    /**
     * Reads by bank_account_id. The id holder is still passed and filled, alongside Name and three
     * dates.
     */
    @Override
    public synchronized int Identity_GetBankAccountById(WHandle database, long bank_account_id, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, bank_account_id);
        int result = SPDB_Identity_GetBankAccountById(database, new WLong(bank_account_id), id, Name, change_date, create_date, delete_date);
        logCallResult(result, id, Name, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Enumerates bank accounts for entry_id through an FNBankAccounts callback.
     */
    @Override
    public synchronized int Identity_EnumerateBankAccounts(WHandle database, long entry_id, FNBankAccounts callback, long user_data, Object additional) {
        logCall(database, entry_id, callback, user_data, additional);
        int result = SPDB_Identity_EnumerateBankAccounts(database, new WLong(entry_id), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Adds a value to a bank account with a boxed change_number. No Id holder is returned,
     * matching Identity_CreateValue.
     */
    @Override
    public synchronized int Identity_CreateBAValue(WHandle database, long bank_account_id, long change_number, String Value) {
        logCall(database, bank_account_id, change_number, Value);
        int result = SPDB_Identity_CreateBAValue(database, new WLong(bank_account_id), new WLong(change_number), new WString(Value));
        logCallResult(result);
        return result;
    }

    /**
     * Argument order is bank_account_id, change_number, value_id, the same pattern as
     * Identity_DeleteValue.
     */
    @Override
    public synchronized int Identity_DeleteBAValue(WHandle database, long bank_account_id, long change_number, long value_id) {
        logCall(database, bank_account_id, change_number, value_id);
        int result = SPDB_Identity_DeleteBAValue(database, new WLong(bank_account_id), new WLong(change_number), new WLong(value_id));
        logCallResult(result);
        return result;
    }

    /**
     * Modifies one bank-account value. No change_number is passed.
     */
    @Override
    public synchronized int Identity_ModifyBAValue(WHandle database, long bank_account_id, long value_id, String Value) {
        logCall(database, bank_account_id, value_id, Value);
        int result = SPDB_Identity_ModifyBAValue(database, new WLong(bank_account_id), new WLong(value_id), new WString(Value));
        logCallResult(result);
        return result;
    }

    /**
     * Counts the values of one bank account into Count.
     */
    @Override
    public synchronized int Identity_GetBAValueCount(WHandle database, long bank_account_id, WLong Count) {
        logCall(database, bank_account_id);
        int result = SPDB_Identity_GetBAValueCount(database, new WLong(bank_account_id), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads a bank-account value by position.
     */
    @Override
    public synchronized int Identity_GetBAValue(WHandle database, long bank_account_id, long index, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, bank_account_id, index);
        int result = SPDB_Identity_GetBAValue(database, new WLong(bank_account_id), new WLong(index), id, Value, change_date, create_date);
        logCallResult(result, id, Value, change_date, create_date);
        return result;
    }

    /**
     * Reads a bank-account value by id. bank_account_id is required as well.
     */
    @Override
    public synchronized int Identity_GetBAValueById(WHandle database, long bank_account_id, long id, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, bank_account_id, id);
        int result = SPDB_Identity_GetBAValueById(database, new WLong(bank_account_id), new WLong(id), Value, change_date, create_date, delete_date);
        logCallResult(result, Value, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Uses FNIdentityValues, the callback type that Identity_EnumerateValues also uses.
     */
    @Override
    public synchronized int Identity_EnumerateBAValues(WHandle database, long bank_account_id, FNIdentityValues callback, long user_data, Object additional) {
        logCall(database, bank_account_id, callback, user_data, additional);
        int result = SPDB_Identity_EnumerateBAValues(database, new WLong(bank_account_id), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Credit cards mirror bank accounts here: there is no rule check, and entry_id plus Name go in
     * while Id comes back.
     */
    @Override
    public synchronized int Identity_CreateCreditCard(WHandle database, long entry_id, String Name, WLong Id) {
        logCall(database, entry_id, Name);
        int result = SPDB_Identity_CreateCreditCard(database, new WLong(entry_id), new WString(Name), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Takes entry_id and credit_card_id. Like Identity_DeleteBankAccount, no change_number is
     * passed.
     */
    @Override
    public synchronized int Identity_DeleteCreditCard(WHandle database, long entry_id, long credit_card_id) {
        logCall(database, entry_id, credit_card_id);
        int result = SPDB_Identity_DeleteCreditCard(database, new WLong(entry_id), new WLong(credit_card_id));
        logCallResult(result);
        return result;
    }

    /**
     * Renames by credit_card_id alone.
     */
    @Override
    public synchronized int Identity_ModifyCreditCard(WHandle database, long credit_card_id, String Name) {
        logCall(database, credit_card_id, Name);
        int result = SPDB_Identity_ModifyCreditCard(database, new WLong(credit_card_id), new WString(Name));
        logCallResult(result);
        return result;
    }

    /**
     * Counts the cards under entry_id into Count.
     */
    @Override
    public synchronized int Identity_GetCreditCardCount(WHandle database, long entry_id, WLong Count) {
        logCall(database, entry_id);
        int result = SPDB_Identity_GetCreditCardCount(database, new WLong(entry_id), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads a card by position under entry_id.
     */
    @Override
    public synchronized int Identity_GetCreditCard(WHandle database, long entry_id, long index, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, entry_id, index);
        int result = SPDB_Identity_GetCreditCard(database, new WLong(entry_id), new WLong(index), id, Name, change_date, create_date);
        logCallResult(result, id, Name, change_date, create_date);
        return result;
    }

    /**
     * Reads a card by credit_card_id, filling id, Name and three dates.
     */
    @Override
    public synchronized int Identity_GetCreditCardById(WHandle database, long credit_card_id, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, credit_card_id);
        int result = SPDB_Identity_GetCreditCardById(database, new WLong(credit_card_id), id, Name, change_date, create_date, delete_date);
        logCallResult(result, id, Name, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Enumerates the cards of entry_id with an FNCreditCards callback.
     */
    @Override
    public synchronized int Identity_EnumerateCreditCards(WHandle database, long entry_id, FNCreditCards callback, long user_data, Object additional) {
        logCall(database, entry_id, callback, user_data, additional);
        int result = SPDB_Identity_EnumerateCreditCards(database, new WLong(entry_id), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Adds a card value with a boxed change_number. No Id holder is returned.
     */
    @Override
    public synchronized int Identity_CreateCCValue(WHandle database, long credit_card_id, long change_number, String Value) {
        logCall(database, credit_card_id, change_number, Value);
        int result = SPDB_Identity_CreateCCValue(database, new WLong(credit_card_id), new WLong(change_number), new WString(Value));
        logCallResult(result);
        return result;
    }

    /**
     * Argument order is credit_card_id, change_number, value_id.
     */
    @Override
    public synchronized int Identity_DeleteCCValue(WHandle database, long credit_card_id, long change_number, long value_id) {
        logCall(database, credit_card_id, change_number, value_id);
        int result = SPDB_Identity_DeleteCCValue(database, new WLong(credit_card_id), new WLong(change_number), new WLong(value_id));
        logCallResult(result);
        return result;
    }

    /**
     * Modifies one card value. No change_number is passed.
     */
    @Override
    public synchronized int Identity_ModifyCCValue(WHandle database, long credit_card_id, long value_id, String Value) {
        logCall(database, credit_card_id, value_id, Value);
        int result = SPDB_Identity_ModifyCCValue(database, new WLong(credit_card_id), new WLong(value_id), new WString(Value));
        logCallResult(result);
        return result;
    }

    /**
     * Counts the values of one card into Count.
     */
    @Override
    public synchronized int Identity_GetCCValueCount(WHandle database, long credit_card_id, WLong Count) {
        logCall(database, credit_card_id);
        int result = SPDB_Identity_GetCCValueCount(database, new WLong(credit_card_id), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads a card value by position.
     */
    @Override
    public synchronized int Identity_GetCCValue(WHandle database, long credit_card_id, long index, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, credit_card_id, index);
        int result = SPDB_Identity_GetCCValue(database, new WLong(credit_card_id), new WLong(index), id, Value, change_date, create_date);
        logCallResult(result, id, Value, change_date, create_date);
        return result;
    }

    /**
     * Reads a card value by id, which requires credit_card_id as well.
     */
    @Override
    public synchronized int Identity_GetCCValueById(WHandle database, long credit_card_id, long id, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, credit_card_id, id);
        int result = SPDB_Identity_GetCCValueById(database, new WLong(credit_card_id), new WLong(id), Value, change_date, create_date, delete_date);
        logCallResult(result, Value, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Uses FNIdentityValues again, so one implementation of that callback can serve entry,
     * bank-account and card values.
     */
    @Override
    public synchronized int Identity_EnumerateCCValues(WHandle database, long credit_card_id, FNIdentityValues callback, long user_data, Object additional) {
        logCall(database, credit_card_id, callback, user_data, additional);
        int result = SPDB_Identity_EnumerateCCValues(database, new WLong(credit_card_id), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * The icon data is a WData the caller builds and passes in as is; it is not boxed here.
     * original_id is boxed, and id is the holder for the stored icon's id.
     */
    @Override
    public synchronized int Icon_Create(WHandle database, WData icon, long original_id, WLong id) {
        logCall(database, icon, original_id);
        int result = SPDB_Icon_Create(database, icon, new WLong(original_id), id);
        logCallResult(result, id);
        return result;
    }

    /**
     * Deletes an icon by id, with no change_number.
     */
    @Override
    public synchronized int Icon_Delete(WHandle database, long id) {
        logCall(database, id);
        int result = SPDB_Icon_Delete(database, new WLong(id));
        logCallResult(result);
        return result;
    }

    /**
     * Replaces the data of icon id with the caller's WData, and boxes original_id.
     */
    @Override
    public synchronized int Icon_Modify(WHandle database, long id, WData icon, long original_id) {
        logCall(database, id, icon, original_id);
        int result = SPDB_Icon_Modify(database, new WLong(id), icon, new WLong(original_id));
        logCallResult(result);
        return result;
    }

    /**
     * Here icon and original_id are both output holders. The caller supplies an empty WData to be
     * filled, unlike Icon_Create, where the same type carries input.
     */
    @Override
    public synchronized int Icon_GetById(WHandle database, long id, WData icon, WLong original_id) {
        logCall(database, id, original_id);
        int result = SPDB_Icon_GetById(database, new WLong(id), icon, original_id);
        logCallResult(result, icon, original_id);
        return result;
    }

    /**
     * Takes the database handle only, boxes nothing and passes no holder.
     */
    @Override
    public synchronized int ReleaseEncryptionKey(WHandle password_database) {
        logCall(password_database);
        int result = SPDB_ReleaseEncryptionKey(password_database);
        logCallResult(result);
        return result;
    }

    /**
     * Takes four strings and no handle; the call returns only an int. To use the new file, a
     * caller still has to open it with OpenDatabase. The password is boxed like the rest but is
     * left out of the trace list.
     */
    @Override
    public synchronized int CreateDatabase(String filename, String username, String password, String uid2) {
        logCall(filename, username, uid2);
        int result = SPDB_CreateDatabase(new WString(filename), new WString(username), new WString(password), new WString(uid2));
        logCallResult(result);
        return result;
    }

    /**
     * The database WHandle is an output holder that the caller supplies. Once the native call
     * succeeds, that handle is what every per-database method in this class expects.
     */
    @Override
    public synchronized int OpenDatabase(String filename, String username, String password, WHandle database) {
        logCall(filename, username);
        int result = SPDB_OpenDatabase(new WString(filename), new WString(username), new WString(password), database);
        logCallResult(result, database);
        return result;
    }

    /**
     * Fills the same WHandle holder as OpenDatabase, from a filename and username only.
     */
    @Override
    public synchronized int OpenDatabaseWithoutPassword(String filename, String username, WHandle database) {
        logCall(filename, username);
        int result = SPDB_OpenDatabaseWithoutPassword(new WString(filename), new WString(username), database);
        logCallResult(result, database);
        return result;
    }

    /**
     * Ends use of a handle from OpenDatabase. Nothing here clears the caller's WHandle, so that
     * object can still be passed to later calls.
     */
    @Override
    public synchronized int CloseDatabase(WHandle database) {
        logCall(database);
        int result = SPDB_CloseDatabase(database);
        logCallResult(result);
        return result;
    }

    /**
     * Works on an open handle. Name, OldPass and NewPass are boxed, and the id holder receives the
     * new user's id.
     */
    @Override
    public synchronized int AddUserToDatabase(WHandle database, String Name, String OldPass, String NewPass, WLong id) {
        logCall(database, Name, NewPass);
        int result = SPDB_AddUserToDatabase(database, new WString(Name), new WString(OldPass), new WString(NewPass), id);
        logCallResult(result, id);
        return result;
    }

    /**
     * Works on a file path, not an open handle, unlike AddUserToDatabase.
     */
    @Override
    public synchronized int DeleteUserFromDatabase(String DatabasePath, String Name) {
        logCall(DatabasePath, Name);
        int result = SPDB_DeleteUserFromDatabase(new WString(DatabasePath), new WString(Name));
        logCallResult(result);
        return result;
    }

    /**
     * Counts the users stored in the file at DatabasePath into UserCount. No database needs to be
     * open.
     */
    @Override
    public synchronized int GetUsersCountInDatabase(String DatabasePath, WLong UserCount) {
        logCall(DatabasePath);
        int result = SPDB_GetUsersCountInDatabase(new WString(DatabasePath), UserCount);
        logCallResult(result, UserCount);
        return result;
    }

    /**
     * Reads the user name at Index from the file at DatabasePath into UserName.
     */
    @Override
    public synchronized int GetUserInDatabase(String DatabasePath, long Index, WString UserName) {
        logCall(DatabasePath, Index);
        int result = SPDB_GetUserInDatabase(new WString(DatabasePath), new WLong(Index), UserName);
        logCallResult(result, UserName);
        return result;
    }

    /**
     * Unlike most enumerations here, it has no user_data argument. callbackdata is the only
     * context passed along.
     */
    @Override
    public synchronized int EnumerateUsersInDatabase(String DatabasePath, FNUserInDatabase callback, Object callbackdata) {
        logCall(DatabasePath, callback, callbackdata);
        int result = SPDB_EnumerateUsersInDatabase(new WString(DatabasePath), callback, callbackdata);
        logCallResult(result);
        return result;
    }

    /**
     * Takes an open handle and one new password, boxed.
     */
    @Override
    public synchronized int ReenterMasterPassword(WHandle database, String new_password) {
        logCall(database);
        int result = SPDB_ReenterMasterPassword(database, new WString(new_password));
        logCallResult(result);
        return result;
    }

    /**
     * Takes two complete sets of file, user and password: target first, then source. None of them
     * is an open handle. The two password strings are boxed like the rest but are left out of the
     * trace list. callback_context reaches native code as the same object.
     */
    @Override
    public synchronized int SynchronizeDatabases(String target_filename, String target_usrname, String target_pwd, String source_filename, String source_usrname, String source_pwd, FNSyncCallback callback, Object callback_context) {
        logCall(target_filename, target_usrname, source_filename, source_usrname, callback, callback_context);
        int result = SPDB_SynchronizeDatabases(new WString(target_filename), new WString(target_usrname), new WString(target_pwd),
                new WString(source_filename), new WString(source_usrname), new WString(source_pwd), callback, callback_context);
        logCallResult(result);
        return result;
    }

    /**
     * The boolean is boxed as WBoolean, and flags as WLong. crc_seed and crc_value are caller
     * holders, passed through so native code can read or write them.
     */
    @Override
    public synchronized int MaintainData(WHandle database, long flags, boolean put_synchronized_unsynchronized, WLong crc_seed, WLong crc_value) {
        logCall(database, flags, put_synchronized_unsynchronized);
        int result = SPDB_MaintainData(database, new WLong(flags), new WBoolean(put_synchronized_unsynchronized), crc_seed, crc_value);
        logCallResult(result, crc_seed, crc_value);
        return result;
    }

    /**
     * Takes only the new password and an open handle.
     */
    @Override
    public synchronized int ChangePassword(WHandle database, String NewPassword) {
        logCall(database);
        int result = SPDB_ChangePassword(database, new WString(NewPassword));
        logCallResult(result);
        return result;
    }

    /**
     * Passes both OldPassword and NewPassword. Only NewPassword is listed in the trace.
     */
    @Override
    public synchronized int ChangeCryptoProvider(WHandle database, String OldPassword, String NewPassword) {
        logCall(database, NewPassword);
        int result = SPDB_ChangeCryptoProvider(database, new WString(OldPassword), new WString(NewPassword));
        logCallResult(result);
        return result;
    }

    /**
     * Bookmark groups have no rule check. The arguments match Memo_CreateGroup.
     */
    @Override
    public synchronized int Bookmark_CreateGroup(WHandle database, String Name, long parent, long icon_id, WLong Id) {
        logCall(database, Name, parent, icon_id);
        int result = SPDB_Bookmark_CreateGroup(database, new WString(Name), new WLong(parent), new WIcon(icon_id), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Deletes a bookmark group by group_id with a boxed change_number.
     */
    @Override
    public synchronized int Bookmark_DeleteGroup(WHandle database, long group_id, long change_number) {
        logCall(database, group_id, change_number);
        int result = SPDB_Bookmark_DeleteGroup(database, new WLong(group_id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Modifies a bookmark group. The arguments match AccApp_ModifyGroup.
     */
    @Override
    public synchronized int Bookmark_ModifyGroup(WHandle database, long group_id, String Name, long icon_id, long change_number) {
        logCall(database, group_id, Name, icon_id, change_number);
        int result = SPDB_Bookmark_ModifyGroup(database, new WLong(group_id), new WString(Name), new WIcon(icon_id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Counts bookmark groups under parent_group into Count.
     */
    @Override
    public synchronized int Bookmark_GetGroupCount(WHandle database, long parent_group, WLong Count) {
        logCall(database, parent_group);
        int result = SPDB_Bookmark_GetGroupCount(database, new WLong(parent_group), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads a bookmark group by position.
     */
    @Override
    public synchronized int Bookmark_GetGroup(WHandle database, long parent_group, long index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, parent_group, index);
        int result = SPDB_Bookmark_GetGroup(database, new WLong(parent_group), new WLong(index), id, icon_id, name, change_date, create_date);
        logCallResult(result, id, icon_id, name, change_date, create_date);
        return result;
    }

    /**
     * Reads a bookmark group by id. The parent holder comes back as the first output.
     */
    @Override
    public synchronized int Bookmark_GetGroupById(WHandle database, long group_id, WLong parent, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, group_id);
        int result = SPDB_Bookmark_GetGroupById(database, new WLong(group_id), parent, icon_id, name, change_date, create_date, delete_date);
        logCallResult(result, parent, icon_id, name, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Singular "Group" again, like Memo_EnumerateGroup; it takes an FNGroups callback.
     */
    @Override
    public synchronized int Bookmark_EnumerateGroup(WHandle database, long parent_group, FNGroups callback, long user_data, Object additional) {
        logCall(database, parent_group, callback, user_data, additional);
        int result = SPDB_Bookmark_EnumerateGroup(database, new WLong(parent_group), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Gated by isAllowedBookmarkCreation(). The text argument is named AppName and sits before
     * icon_id, parent_group and Url. In Bookmark_ModifyBookmark the same slot is named Name.
     */
    @Override
    public synchronized int Bookmark_CreateBookmark(WHandle database, String AppName, long icon_id, long parent_group, String Url, WLong Id) {
        logCall(database, AppName, icon_id, parent_group, Url);
        if(!SPItemRulesHelper.isAllowedBookmarkCreation()) {
            return 15;
        }
        int result = SPDB_Bookmark_CreateBookmark(database, new WString(AppName), new WIcon(icon_id), new WLong(parent_group), new WString(Url), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Gated by isAllowedBookmarkDeleting(). bookmark_id and change_number are boxed.
     */
    @Override
    public synchronized int Bookmark_DeleteBookmark(WHandle database, long bookmark_id, long change_number) {
        logCall(database, bookmark_id, change_number);
        if(!SPItemRulesHelper.isAllowedBookmarkDeleting()) {
            return 15;
        }
        int result = SPDB_Bookmark_DeleteBookmark(database, new WLong(bookmark_id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Gated by isAllowedBookmarkModification(). parent_group is among the inputs, so one call can
     * also move the bookmark. No change_number is passed.
     */
    @Override
    public synchronized int Bookmark_ModifyBookmark(WHandle database, long bookmark_id, String Name, long icon_id, long parent_group, String Url) {
        logCall(database, bookmark_id, Name, icon_id, parent_group, Url);
        if(!SPItemRulesHelper.isAllowedBookmarkModification()) {
            return 15;
        }
        int result = SPDB_Bookmark_ModifyBookmark(database, new WLong(bookmark_id), new WString(Name), new WIcon(icon_id), new WLong(parent_group), new WString(Url));
        logCallResult(result);
        return result;
    }

    /**
     * Counts bookmarks under parent_group into Count.
     */
    @Override
    public synchronized int Bookmark_GetBookmarkCount(WHandle database, long parent_group, WLong Count) {
        logCall(database, parent_group);
        int result = SPDB_Bookmark_GetBookmarkCount(database, new WLong(parent_group), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads by position. The holders are id, icon_id, app_name, url and two dates; there is no
     * Name holder separate from app_name.
     */
    @Override
    public synchronized int Bookmark_GetBookmark(WHandle database, long parent_group, long index, WLong id, WIcon icon_id, WString app_name, WString url, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, parent_group, index);
        int result = SPDB_Bookmark_GetBookmark(database, new WLong(parent_group), new WLong(index), id, icon_id, app_name, url, change_date, create_date);
        logCallResult(result, id, icon_id, app_name, url, change_date, create_date);
        return result;
    }

    /**
     * The by-id bookmark read, adding parent_group and delete_date as holders.
     */
    @Override
    public synchronized int Bookmark_GetBookmarkById(WHandle database, long bookmark_id, WLong parent_group, WIcon icon_id, WString app_name, WString url, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, bookmark_id);
        int result = SPDB_Bookmark_GetBookmarkById(database, new WLong(bookmark_id), parent_group, icon_id, app_name, url, change_date, create_date, delete_date);
        logCallResult(result, parent_group, icon_id, app_name, url, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Enumerates bookmarks under parent_group with an FNBookmarks callback.
     */
    @Override
    public synchronized int Bookmark_EnumerateBookmarks(WHandle database, long parent_group, FNBookmarks callback, long user_data, Object additional) {
        logCall(database, parent_group, callback, user_data, additional);
        int result = SPDB_Bookmark_EnumerateBookmarks(database, new WLong(parent_group), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Database-level external field with no owner id. Name is boxed, while Value is a WData taken
     * as given. original_field_id is boxed, and Id receives the new id.
     */
    @Override
    public synchronized int CreateExternalField(WHandle database, String Name, WData Value, long original_field_id, WLong Id) {
        logCall(database, Name, Value, original_field_id);
        int result = SPDB_CreateExternalField(database, new WString(Name), Value, new WLong(original_field_id), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Takes field_id and change_number. The owner-scoped delete forms below take an owner id
     * instead of change_number.
     */
    @Override
    public synchronized int DeleteExternalField(WHandle database, long field_id, long change_number) {
        logCall(database, field_id, change_number);
        int result = SPDB_DeleteExternalField(database, new WLong(field_id), new WLong(change_number));
        logCallResult(result);
        return result;
    }

    /**
     * Replaces Value and original_field_id of field_id. No change_number is passed.
     */
    @Override
    public synchronized int ModifyExternalField(WHandle database, long field_id, WData Value, long original_field_id) {
        logCall(database, field_id, Value, original_field_id);
        int result = SPDB_ModifyExternalField(database, new WLong(field_id), Value, new WLong(original_field_id));
        logCallResult(result);
        return result;
    }

    /**
     * Counts the database-level external fields into Count. No owner id is passed.
     */
    @Override
    public synchronized int GetExternalFieldCount(WHandle database, WLong Count) {
        logCall(database);
        int result = SPDB_GetExternalFieldCount(database, Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * original_field_id is an output holder here, yet it is also listed in the call trace before
     * native code runs.
     */
    @Override
    public synchronized int GetExternalField(WHandle database, long index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, index, original_field_id);
        int result = SPDB_GetExternalField(database, new WLong(index), Id, Name, Value, original_field_id, change_date, create_date);
        logCallResult(result, Id, Name, Value, original_field_id, change_date, create_date);
        return result;
    }

    /**
     * The by-id form. Name, Value and original_field_id are holders, along with three dates.
     */
    @Override
    public synchronized int GetExternalFieldById(WHandle database, long Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, Id, original_field_id);
        int result = SPDB_GetExternalFieldById(database, new WLong(Id), Name, Value, original_field_id, change_date, create_date, delete_date);
        logCallResult(result, Name, Value, original_field_id, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Enumerates external fields with an FNMetadata callback. The memo, bookmark, login and group
     * forms below use that same type.
     */
    @Override
    public synchronized int EnumerateExternalFields(WHandle database, FNMetadata callback, long user_data, Object additional) {
        logCall(database, callback, user_data, additional);
        int result = SPDB_EnumerateExternalFields(database, callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * Scoped to one memo by memo_id. Otherwise it matches CreateExternalField argument for
     * argument.
     */
    @Override
    public synchronized int Memo_CreateExternalField(WHandle database, long memo_id, String Name, WData Value, long original_field_id, WLong Id) {
        logCall(database, memo_id, Name, Value, original_field_id);
        int result = SPDB_Memo_CreateExternalField(database, new WLong(memo_id), new WString(Name), Value, new WLong(original_field_id), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Takes memo_id and field_id with no change_number, unlike the database-level
     * DeleteExternalField.
     */
    @Override
    public synchronized int Memo_DeleteExternalField(WHandle database, long memo_id, long field_id) {
        logCall(database, memo_id, field_id);
        int result = SPDB_Memo_DeleteExternalField(database, new WLong(memo_id), new WLong(field_id));
        logCallResult(result);
        return result;
    }

    /**
     * Needs only field_id, not memo_id. The same field id alone identifies the field for
     * modification, although deletion asks for the memo as well.
     */
    @Override
    public synchronized int Memo_ModifyExternalField(WHandle database, long field_id, WData Value, long original_field_id) {
        logCall(database, field_id, Value, original_field_id);
        int result = SPDB_Memo_ModifyExternalField(database, new WLong(field_id), Value, new WLong(original_field_id));
        logCallResult(result);
        return result;
    }

    /**
     * Counts the external fields of memo_id into Count.
     */
    @Override
    public synchronized int Memo_GetExternalFieldCount(WHandle database, long memo_id, WLong Count) {
        logCall(database, memo_id);
        int result = SPDB_Memo_GetExternalFieldCount(database, new WLong(memo_id), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads by position within memo_id. original_field_id is again an output holder.
     */
    @Override
    public synchronized int Memo_GetExternalField(WHandle database, long memo_id, long index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, memo_id, index, original_field_id);
        int result = SPDB_Memo_GetExternalField(database, new WLong(memo_id), new WLong(index), Id, Name, Value, original_field_id, change_date, create_date);
        logCallResult(result, Id, Name, Value, original_field_id, change_date, create_date);
        return result;
    }

    /**
     * The by-id form, in which memo_id is an output holder that reports the owner.
     */
    @Override
    public synchronized int Memo_GetExternalFieldById(WHandle database, long Id, WLong memo_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, Id, original_field_id);
        int result = SPDB_Memo_GetExternalFieldById(database, new WLong(Id), memo_id, Name, Value, original_field_id, change_date, create_date, delete_date);
        logCallResult(result, memo_id, Name, Value, original_field_id, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Enumerates the external fields of memo_id.
     */
    @Override
    public synchronized int Memo_EnumerateExternalFields(WHandle database, long memo_id, FNMetadata callback, long user_data, Object additional) {
        logCall(database, memo_id, callback, user_data, additional);
        int result = SPDB_Memo_EnumerateExternalFields(database, new WLong(memo_id), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * The bookmark-scoped version of CreateExternalField, with bookmark_id first.
     */
    @Override
    public synchronized int Bookmark_CreateExternalField(WHandle database, long bookmark_id, String Name, WData Value, long original_field_id, WLong Id) {
        logCall(database, bookmark_id, Name, Value, original_field_id);
        int result = SPDB_Bookmark_CreateExternalField(database, new WLong(bookmark_id), new WString(Name), Value, new WLong(original_field_id), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Takes bookmark_id and field_id. No change_number is passed.
     */
    @Override
    public synchronized int Bookmark_DeleteExternalField(WHandle database, long bookmark_id, long field_id) {
        logCall(database, bookmark_id, field_id);
        int result = SPDB_Bookmark_DeleteExternalField(database, new WLong(bookmark_id), new WLong(field_id));
        logCallResult(result);
        return result;
    }

    /**
     * Modifies a bookmark external field by field_id alone.
     */
    @Override
    public synchronized int Bookmark_ModifyExternalField(WHandle database, long field_id, WData Value, long original_field_id) {
        logCall(database, field_id, Value, original_field_id);
        int result = SPDB_Bookmark_ModifyExternalField(database, new WLong(field_id), Value, new WLong(original_field_id));
        logCallResult(result);
        return result;
    }

    /**
     * Counts the external fields of bookmark_id into Count.
     */
    @Override
    public synchronized int Bookmark_GetExternalFieldCount(WHandle database, long bookmark_id, WLong Count) {
        logCall(database, bookmark_id);
        int result = SPDB_Bookmark_GetExternalFieldCount(database, new WLong(bookmark_id), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads a bookmark external field by position.
     */
    @Override
    public synchronized int Bookmark_GetExternalField(WHandle database, long bookmark_id, long index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, bookmark_id, index, original_field_id);
        int result = SPDB_Bookmark_GetExternalField(database, new WLong(bookmark_id), new WLong(index), Id, Name, Value, original_field_id, change_date, create_date);
        logCallResult(result, Id, Name, Value, original_field_id, change_date, create_date);
        return result;
    }

    /**
     * The by-id form, which reports the owning bookmark_id through a holder.
     */
    @Override
    public synchronized int Bookmark_GetExternalFieldById(WHandle database, long Id, WLong bookmark_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, Id, original_field_id);
        int result = SPDB_Bookmark_GetExternalFieldById(database, new WLong(Id), bookmark_id, Name, Value, original_field_id, change_date, create_date, delete_date);
        logCallResult(result, bookmark_id, Name, Value, original_field_id, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Enumerates the external fields of bookmark_id.
     */
    @Override
    public synchronized int Bookmark_EnumerateExternalFields(WHandle database, long bookmark_id, FNMetadata callback, long user_data, Object additional) {
        logCall(database, bookmark_id, callback, user_data, additional);
        int result = SPDB_Bookmark_EnumerateExternalFields(database, new WLong(bookmark_id), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * The login-scoped version. Unlike login creation itself, it has no rule check.
     */
    @Override
    public synchronized int Login_CreateExternalField(WHandle database, long login_id, String Name, WData Value, long original_field_id, WLong Id) {
        logCall(database, login_id, Name, Value, original_field_id);
        int result = SPDB_Login_CreateExternalField(database, new WLong(login_id), new WString(Name), Value, new WLong(original_field_id), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Takes login_id and field_id. No change_number is passed.
     */
    @Override
    public synchronized int Login_DeleteExternalField(WHandle database, long login_id, long field_id) {
        logCall(database, login_id, field_id);
        int result = SPDB_Login_DeleteExternalField(database, new WLong(login_id), new WLong(field_id));
        logCallResult(result);
        return result;
    }

    /**
     * Modifies a login external field by field_id alone.
     */
    @Override
    public synchronized int Login_ModifyExternalField(WHandle database, long field_id, WData Value, long original_field_id) {
        logCall(database, field_id, Value, original_field_id);
        int result = SPDB_Login_ModifyExternalField(database, new WLong(field_id), Value, new WLong(original_field_id));
        logCallResult(result);
        return result;
    }

    /**
     * Counts the external fields of login_id into Count.
     */
    @Override
    public synchronized int Login_GetExternalFieldCount(WHandle database, long login_id, WLong Count) {
        logCall(database, login_id);
        int result = SPDB_Login_GetExternalFieldCount(database, new WLong(login_id), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads a login external field by position.
     */
    @Override
    public synchronized int Login_GetExternalField(WHandle database, long login_id, long index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, login_id, index, original_field_id);
        int result = SPDB_Login_GetExternalField(database, new WLong(login_id), new WLong(index), Id, Name, Value, original_field_id, change_date, create_date);
        logCallResult(result, Id, Name, Value, original_field_id, change_date, create_date);
        return result;
    }

    /**
     * The by-id form, which reports the owning login_id through a holder.
     */
    @Override
    public synchronized int Login_GetExternalFieldById(WHandle database, long Id, WLong login_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, Id, original_field_id);
        int result = SPDB_Login_GetExternalFieldById(database, new WLong(Id), login_id, Name, Value, original_field_id, change_date, create_date, delete_date);
        logCallResult(result, login_id, Name, Value, original_field_id, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Enumerates the external fields of login_id.
     */
    @Override
    public synchronized int Login_EnumerateExternalFields(WHandle database, long login_id, FNMetadata callback, long user_data, Object additional) {
        logCall(database, login_id, callback, user_data, additional);
        int result = SPDB_Login_EnumerateExternalFields(database, new WLong(login_id), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * The group-scoped version, taking a single group_id with no family prefix. Which group family
     * that id must come from is decided by native code.
     */
    @Override
    public synchronized int Group_CreateExternalField(WHandle database, long group_id, String Name, WData Value, long original_field_id, WLong Id) {
        logCall(database, group_id, Name, Value, original_field_id);
        int result = SPDB_Group_CreateExternalField(database, new WLong(group_id), new WString(Name), Value, new WLong(original_field_id), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Takes group_id and field_id. No change_number is passed.
     */
    @Override
    public synchronized int Group_DeleteExternalField(WHandle database, long group_id, long field_id) {
        logCall(database, group_id, field_id);
        int result = SPDB_Group_DeleteExternalField(database, new WLong(group_id), new WLong(field_id));
        logCallResult(result);
        return result;
    }

    /**
     * Modifies a group external field by field_id alone.
     */
    @Override
    public synchronized int Group_ModifyExternalField(WHandle database, long field_id, WData Value, long original_field_id) {
        logCall(database, field_id, Value, original_field_id);
        int result = SPDB_Group_ModifyExternalField(database, new WLong(field_id), Value, new WLong(original_field_id));
        logCallResult(result);
        return result;
    }

    /**
     * Counts the external fields of group_id into Count.
     */
    @Override
    public synchronized int Group_GetExternalFieldCount(WHandle database, long group_id, WLong Count) {
        logCall(database, group_id);
        int result = SPDB_Group_GetExternalFieldCount(database, new WLong(group_id), Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads a group external field by position.
     */
    @Override
    public synchronized int Group_GetExternalField(WHandle database, long group_id, long index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date) {
        logCall(database, group_id, index, original_field_id);
        int result = SPDB_Group_GetExternalField(database, new WLong(group_id), new WLong(index), Id, Name, Value, original_field_id, change_date, create_date);
        logCallResult(result, Id, Name, Value, original_field_id, change_date, create_date);
        return result;
    }

    /**
     * The by-id form, which reports the owning group_id through a holder.
     */
    @Override
    public synchronized int Group_GetExternalFieldById(WHandle database, long Id, WLong group_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date) {
        logCall(database, Id, original_field_id);
        int result = SPDB_Group_GetExternalFieldById(database, new WLong(Id), group_id, Name, Value, original_field_id, change_date, create_date, delete_date);
        logCallResult(result, group_id, Name, Value, original_field_id, change_date, create_date, delete_date);
        return result;
    }

    /**
     * Enumerates the external fields of group_id.
     */
    @Override
    public synchronized int Group_EnumerateExternalFields(WHandle database, long group_id, FNMetadata callback, long user_data, Object additional) {
        logCall(database, group_id, callback, user_data, additional);
        int result = SPDB_Group_EnumerateExternalFields(database, new WLong(group_id), callback, new WLong(user_data), additional);
        logCallResult(result);
        return result;
    }

    /**
     * A conversion with no database handle. The long is boxed and the text comes back in the
     * RoleValue holder. RoleValueToLong performs the reverse conversion.
     */
    @Override
    public synchronized int LongToRoleValue(long Long, WString RoleValue) {
        logCall(Long);
        int result = SPDB_LongToRoleValue(new WLong(Long), RoleValue);
        logCallResult(result, RoleValue);
        return result;
    }

    /**
     * Reverse of LongToRoleValue: the string is boxed, and the caller's WLong holder receives the
     * number.
     */
    @Override
    public synchronized int RoleValueToLong(String RoleValue, WLong Long) {
        logCall(RoleValue);
        int result = SPDB_RoleValueToLong(new WString(RoleValue), Long);
        logCallResult(result, Long);
        return result;
    }

    /**
     * Boxes the boolean as WBoolean and writes the text form into RoleValue.
     */
    @Override
    public synchronized int BoolToRoleValue(boolean Bool, WString RoleValue) {
        logCall(Bool);
        int result = SPDB_BoolToRoleValue(new WBoolean(Bool), RoleValue);
        logCallResult(result, RoleValue);
        return result;
    }

    /**
     * Reverse of BoolToRoleValue, filling the caller's WBoolean.
     */
    @Override
    public synchronized int RoleValueToBool(String RoleValue, WBoolean Bool) {
        logCall(RoleValue);
        int result = SPDB_RoleValueToBool(new WString(RoleValue), Bool);
        logCallResult(result, Bool);
        return result;
    }

    /**
     * The long is boxed as WTimestamp, not WLong, matching how last_used is passed to the login
     * calls.
     */
    @Override
    public synchronized int TimeStampToRoleValue(long TimeStamp, WString RoleValue) {
        logCall(TimeStamp);
        int result = SPDB_TimeStampToRoleValue(new WTimestamp(TimeStamp), RoleValue);
        logCallResult(result, RoleValue);
        return result;
    }

    /**
     * Reverse of TimeStampToRoleValue, filling the caller's WTimestamp holder.
     */
    @Override
    public synchronized int RoleValueToTimeStamp(String RoleValue, WTimestamp TimeStamp) {
        logCall(RoleValue);
        int result = SPDB_RoleValueToTimeStamp(new WString(RoleValue), TimeStamp);
        logCallResult(result, TimeStamp);
        return result;
    }

    /**
     * Four phone parts go in, each boxed as WString, in the order country code, carrier code,
     * number, extension. They come back as one RoleValue string.
     */
    @Override
    public synchronized int PhoneToRoleValue(String countryCode, String carrierCode, String phoneNumber, String extension, WString RoleValue) {
        logCall(countryCode, carrierCode, phoneNumber, extension);
        int result = SPDB_PhoneToRoleValue(new WString(countryCode), new WString(carrierCode), new WString(phoneNumber), new WString(extension), RoleValue);
        logCallResult(result, RoleValue);
        return result;
    }

    /**
     * Splits one RoleValue into four holders, in the same order that PhoneToRoleValue takes them.
     */
    @Override
    public synchronized int RoleValueToPhone(String RoleValue, WString countryCode, WString carrierCode, WString phoneNumber, WString extension) {
        logCall(RoleValue);
        int result = SPDB_RoleValueToPhone(new WString(RoleValue), countryCode, carrierCode, phoneNumber, extension);
        logCallResult(result, countryCode, carrierCode, phoneNumber, extension);
        return result;
    }

    /**
     * Records a history entry on an open handle. OldPassword and NewPassword are both boxed, and
     * Id receives the new entry's id.
     */
    @Override
    public synchronized int PwdHistory_CreateEntry(WHandle database, String OldPassword, String NewPassword, WLong Id) {
        logCall(database, NewPassword);
        int result = SPDB_PwdHistory_CreateEntry(database, new WString(OldPassword), new WString(NewPassword), Id);
        logCallResult(result, Id);
        return result;
    }

    /**
     * Counts history entries into Count. No filter argument is passed.
     */
    @Override
    public synchronized int PwdHistory_GetEntryCount(WHandle database, WLong Count) {
        logCall(database);
        int result = SPDB_PwdHistory_GetEntryCount(database, Count);
        logCallResult(result, Count);
        return result;
    }

    /**
     * Reads by position into Id, OldPassword, NewPassword and ChangeDate. The trace list leaves
     * out OldPassword.
     */
    @Override
    public synchronized int PwdHistory_GetEntry(WHandle database, long index, WLong Id, WString OldPassword, WString NewPassword, WTimestamp ChangeDate) {
        logCall(database, index);
        int result = SPDB_PwdHistory_GetEntry(database, new WLong(index), Id, OldPassword, NewPassword, ChangeDate);
        logCallResult(result, Id, NewPassword, ChangeDate);
        return result;
    }

    /**
     * The by-id form, spelled ByID here rather than ById, which matters for callers searching by
     * name.
     */
    @Override
    public synchronized int PwdHistory_GetEntryByID(WHandle database, long Id, WString OldPassword, WString NewPassword, WTimestamp ChangeDate) {
        logCall(database, Id);
        int result = SPDB_PwdHistory_GetEntryByID(database, new WLong(Id), OldPassword, NewPassword, ChangeDate);
        logCallResult(result, NewPassword, ChangeDate);
        return result;
    }

    /**
     * Takes only the handle. No id or range is passed.
     */
    @Override
    public synchronized int PwdHistory_Clear(WHandle database) {
        logCall(database);
        int result = SPDB_PwdHistory_Clear(database);
        logCallResult(result);
        return result;
    }

    /**
     * Like EnumerateUsersInDatabase, it has no user_data argument; additional is the only context.
     */
    @Override
    public synchronized int PwdHistory_EnumerateEntries(WHandle database, FNPwdHistory callback, Object additional) {
        logCall(database, callback, additional);
        int result = SPDB_PwdHistory_EnumerateEntries(database, callback, additional);
        logCallResult(result);
        return result;
    }

    /**
     * Reverses a group deletion given just its Id. No change_number is passed, unlike
     * AccApp_DeleteGroup.
     */
    @Override
    public synchronized int AccApp_UndeleteGroup(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_AccApp_UndeleteGroup(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * The web counterpart of AccApp_UndeleteGroup.
     */
    @Override
    public synchronized int AccWeb_UndeleteGroup(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_AccWeb_UndeleteGroup(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Not gated, although AccApp_DeleteAccount is gated.
     */
    @Override
    public synchronized int AccApp_UndeleteAccount(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_AccApp_UndeleteAccount(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * The web counterpart of AccApp_UndeleteAccount, likewise with no rule check.
     */
    @Override
    public synchronized int AccWeb_UndeleteAccount(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_AccWeb_UndeleteAccount(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Needs only the field's own Id.
     */
    @Override
    public synchronized int Acc_UndeleteAccountField(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Acc_UndeleteAccountField(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Needs both account_id and login_id, matching the ids Acc_DeleteLogin takes.
     */
    @Override
    public synchronized int Acc_UndeleteLogin(WHandle database, long account_id, long login_id) {
        logCall(database, account_id, login_id);
        int result = SPDB_Acc_UndeleteLogin(database, new WLong(account_id), new WLong(login_id));
        logCallResult(result);
        return result;
    }

    /**
     * Argument order is login_id, link_value_id, acc_field_id. In Acc_DeleteLinkValue the field id
     * comes before the value id, so the last two positions are swapped between these calls.
     */
    @Override
    public synchronized int Acc_UndeleteLinkValue(WHandle database, long login_id, long link_value_id, long acc_field_id) {
        logCall(database, login_id, link_value_id, acc_field_id);
        int result = SPDB_Acc_UndeleteLinkValue(database, new WLong(login_id), new WLong(link_value_id), new WLong(acc_field_id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes only the memo group's Id.
     */
    @Override
    public synchronized int Memo_UndeleteGroup(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Memo_UndeleteGroup(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Not gated, unlike Memo_DeleteSecureMemo.
     */
    @Override
    public synchronized int Memo_UndeleteSecureMemo(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Memo_UndeleteSecureMemo(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Not gated, unlike Identity_DeleteEntry.
     */
    @Override
    public synchronized int Identity_UndeleteEntry(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Identity_UndeleteEntry(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes entry_id and value_id. No change_number is passed.
     */
    @Override
    public synchronized int Identity_UndeleteValue(WHandle database, long entry_id, long value_id) {
        logCall(database, entry_id, value_id);
        int result = SPDB_Identity_UndeleteValue(database, new WLong(entry_id), new WLong(value_id));
        logCallResult(result);
        return result;
    }

    /**
     * Named account_id here, but it is the bank account id that Identity_DeleteBankAccount takes
     * as bank_account_id.
     */
    @Override
    public synchronized int Identity_UndeleteBankAccount(WHandle database, long account_id) {
        logCall(database, account_id);
        int result = SPDB_Identity_UndeleteBankAccount(database, new WLong(account_id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes the bank account id and the value id, both boxed.
     */
    @Override
    public synchronized int Identity_UndeleteBAValue(WHandle database, long account_id, long value_id) {
        logCall(database, account_id, value_id);
        int result = SPDB_Identity_UndeleteBAValue(database, new WLong(account_id), new WLong(value_id));
        logCallResult(result);
        return result;
    }

    /**
     * The parameter is named account_id, but it is passed where a credit card id is expected,
     * mirroring Identity_UndeleteBankAccount.
     */
    @Override
    public synchronized int Identity_UndeleteCreditCard(WHandle database, long account_id) {
        logCall(database, account_id);
        int result = SPDB_Identity_UndeleteCreditCard(database, new WLong(account_id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes card_id and value_id, both boxed.
     */
    @Override
    public synchronized int Identity_UndeleteCCValue(WHandle database, long card_id, long value_id) {
        logCall(database, card_id, value_id);
        int result = SPDB_Identity_UndeleteCCValue(database, new WLong(card_id), new WLong(value_id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes only the bookmark group's Id.
     */
    @Override
    public synchronized int Bookmark_UndeleteGroup(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Bookmark_UndeleteGroup(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Not gated, unlike Bookmark_DeleteBookmark.
     */
    @Override
    public synchronized int Bookmark_UndeleteBookmark(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Bookmark_UndeleteBookmark(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Restores a database-level external field by Id.
     */
    @Override
    public synchronized int UndeleteExternalField(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_UndeleteExternalField(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Restores a memo external field by field Id alone, with no memo_id.
     */
    @Override
    public synchronized int Memo_UndeleteExternalField(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Memo_UndeleteExternalField(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Restores a bookmark external field by field Id alone.
     */
    @Override
    public synchronized int Bookmark_UndeleteExternalField(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Bookmark_UndeleteExternalField(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Restores a login external field by field Id alone.
     */
    @Override
    public synchronized int Login_UndeleteExternalField(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Login_UndeleteExternalField(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Restores a group external field by field Id alone.
     */
    @Override
    public synchronized int Group_UndeleteExternalField(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Group_UndeleteExternalField(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes only the Id, without the change_number that AccApp_DeleteGroup carries.
     */
    @Override
    public synchronized int AccApp_DirectDeleteGroup(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_AccApp_DirectDeleteGroup(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * The web counterpart of AccApp_DirectDeleteGroup.
     */
    @Override
    public synchronized int AccWeb_DirectDeleteGroup(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_AccWeb_DirectDeleteGroup(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Not gated, whereas AccApp_DeleteAccount checks isAllowedAppAccountDeleting() first.
     */
    @Override
    public synchronized int AccApp_DirectDeleteAccount(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_AccApp_DirectDeleteAccount(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Not gated, whereas AccWeb_DeleteAccount is gated.
     */
    @Override
    public synchronized int AccWeb_DirectDeleteAccount(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_AccWeb_DirectDeleteAccount(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes only the field's Id.
     */
    @Override
    public synchronized int Acc_DirectDeleteAccountField(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Acc_DirectDeleteAccountField(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes account_id then Id, in the same order as Acc_DeleteLogin's account_id and login_id.
     * Unlike that method, it is not gated.
     */
    @Override
    public synchronized int Acc_DirectDeleteLogin(WHandle database, long account_id, long Id) {
        logCall(database, account_id, Id);
        int result = SPDB_Acc_DirectDeleteLogin(database, new WLong(account_id), new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Argument order is login_id, Id, account_field_id, which matches Acc_UndeleteLinkValue but
     * not Acc_DeleteLinkValue.
     */
    @Override
    public synchronized int Acc_DirectDeleteLinkValue(WHandle database, long login_id, long Id, long account_field_id) {
        logCall(database, login_id, Id, account_field_id);
        int result = SPDB_Acc_DirectDeleteLinkValue(database, new WLong(login_id), new WLong(Id), new WLong(account_field_id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes only the memo group's Id.
     */
    @Override
    public synchronized int Memo_DirectDeleteGroup(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Memo_DirectDeleteGroup(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Not gated, unlike Memo_DeleteSecureMemo.
     */
    @Override
    public synchronized int Memo_DirectDeleteSecureMemo(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Memo_DirectDeleteSecureMemo(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Not gated, unlike Identity_DeleteEntry.
     */
    @Override
    public synchronized int Identity_DirectDeleteEntry(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Identity_DirectDeleteEntry(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes entry_id then the value Id.
     */
    @Override
    public synchronized int Identity_DirectDeleteValue(WHandle database, long entry_id, long Id) {
        logCall(database, entry_id, Id);
        int result = SPDB_Identity_DirectDeleteValue(database, new WLong(entry_id), new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes only the bank account Id. Identity_DeleteBankAccount also needs entry_id.
     */
    @Override
    public synchronized int Identity_DirectDeleteBankAccount(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Identity_DirectDeleteBankAccount(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes the bank account id then the value Id.
     */
    @Override
    public synchronized int Identity_DirectDeleteBAValue(WHandle database, long account_id, long Id) {
        logCall(database, account_id, Id);
        int result = SPDB_Identity_DirectDeleteBAValue(database, new WLong(account_id), new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes only the card Id, with no entry_id.
     */
    @Override
    public synchronized int Identity_DirectDeleteCreditCard(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Identity_DirectDeleteCreditCard(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Named account_id, but it carries the credit card id, followed by the value Id.
     */
    @Override
    public synchronized int Identity_DirectDeleteCCValue(WHandle database, long account_id, long Id) {
        logCall(database, account_id, Id);
        int result = SPDB_Identity_DirectDeleteCCValue(database, new WLong(account_id), new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes only the bookmark group's Id.
     */
    @Override
    public synchronized int Bookmark_DirectDeleteGroup(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Bookmark_DirectDeleteGroup(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Not gated, unlike Bookmark_DeleteBookmark.
     */
    @Override
    public synchronized int Bookmark_DirectDeleteBookmark(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Bookmark_DirectDeleteBookmark(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes only the Id, with no change_number.
     */
    @Override
    public synchronized int DirectDeleteExternalField(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_DirectDeleteExternalField(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes the field Id alone, with no memo_id.
     */
    @Override
    public synchronized int Memo_DirectDeleteExternalField(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Memo_DirectDeleteExternalField(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes the field Id alone, with no bookmark_id.
     */
    @Override
    public synchronized int Bookmark_DirectDeleteExternalField(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Bookmark_DirectDeleteExternalField(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes the field Id alone, with no login_id.
     */
    @Override
    public synchronized int Login_DirectDeleteExternalField(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Login_DirectDeleteExternalField(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Takes the field Id alone, with no group_id.
     */
    @Override
    public synchronized int Group_DirectDeleteExternalField(WHandle database, long Id) {
        logCall(database, Id);
        int result = SPDB_Group_DirectDeleteExternalField(database, new WLong(Id));
        logCallResult(result);
        return result;
    }

    /**
     * Fills the caller's WTimestamp holder for one open handle.
     */
    @Override
    public synchronized int GetLastModificationDate(WHandle database, WTimestamp last_modification_date) {
        logCall(database);
        int result = SPDB_GetLastModificationDate(database, last_modification_date);
        logCallResult(result, last_modification_date);
        return result;
    }

    /**
     * Not synchronized, so it can run while another thread is inside a synchronized wrapper on
     * this instance, or inside SetFlags. The flags holder is filled by native code;
     * SPDB_FLAG_TFA_ENABLED and SPDB_FLAG_FL1 give two of its bits.
     */
    @Override
    public int GetFlags(WHandle database, WLong flags) {
        logCall(database);
        int result = SPDB_GetFlags(database, flags);
        logCallResult(result, flags);
        return result;
    }

    /**
     * The caller's WLong is passed straight in as the input value; it is not boxed from a long
     * here. Like GetFlags, it takes no lock on this instance.
     */
    @Override
    public int SetFlags(WHandle database, WLong flags) {
        logCall(database, flags);
        int result = SPDB_SetFlags(database, flags);
        logCallResult(result);
        return result;
    }

    /**
     * Takes no database handle and no lock. The password is boxed, and secure_password is the
     * caller's WBoolean holder.
     */
    @Override
    public int Pass_IsSecurePassword(String password, WBoolean secure_password) {
        logCall();
        int result = SPDB_IsSecurePassword(new WString(password), secure_password);
        logCallResult(result, secure_password);
        return result;
    }

    /**
     * Boxes the password and passes four caller WBoolean holders in a fixed order:
     * dictionary-based, based on an old password, based on personal information, then present in a
     * dictionary.
     */
    @Override
    public int Pass_CrackPassword(String password, WBoolean is_dictionary_based, WBoolean is_based_on_old_pwd, WBoolean is_based_on_personal_informations, WBoolean is_password_in_dictionary) {
        logCall();
        int result = SPDB_CrackPassword(new WString(password), is_dictionary_based, is_based_on_old_pwd, is_based_on_personal_informations, is_password_in_dictionary);
        logCallResult(result, is_dictionary_based, is_based_on_old_pwd, is_based_on_personal_informations, is_password_in_dictionary);
        return result;
    }

    /**
     * Boxes the password, and score is the caller's WLong holder. No lock is taken.
     */
    @Override
    public int Pass_GetPasswordScore(String password, WLong score) {
        logCall();
        int result = SPDB_GetPasswordScore(new WString(password), score);
        logCallResult(result, score);
        return result;
    }

    /**
     * Both arguments are caller holders; nothing is boxed. The two are passed to native code in
     * the order min_score, max_strength.
     */
    @Override
    public int Pass_GetScoreDescription(WLong min_score, WLong max_strength) {
        logCall();
        int result = SPDB_GetScoreDescription(min_score, max_strength);
        logCallResult(result, max_strength);
        return result;
    }

    /**
     * Routed to SPDB_GetPasswordDefaults, whose name differs from this method's. Every argument is
     * a caller holder, in the order length, group, score, then five WBooleans.
     */
    @Override
    public int Pass_PasswordDefaults(WLong length, WString group, WLong score, WBoolean must_contain_lowercase, WBoolean must_contain_uppercase, WBoolean must_contain_number, WBoolean must_contain_special, WBoolean can_contain_space) {
        logCall(length, group, score, must_contain_lowercase, must_contain_uppercase, must_contain_number, must_contain_special, can_contain_space);
        int result = SPDB_GetPasswordDefaults(length, group, score, must_contain_lowercase, must_contain_uppercase, must_contain_number, must_contain_special, can_contain_space);
        logCallResult(result, length, group, score, must_contain_lowercase, must_contain_uppercase, must_contain_number, must_contain_special, can_contain_space);
        return result;
    }

    /**
     * Reaches SPDB_GeneratePassword with the password holder first. The other holders follow in
     * the order score, group, then the five WBooleans. No length is passed.
     */
    @Override
    public int Pass_GeneratePassword(WString password, WLong score, WString group, WBoolean must_contain_lowercase, WBoolean must_contain_uppercase, WBoolean must_contain_number, WBoolean must_contain_special, WBoolean can_contain_space) {
        logCall();
        int result = SPDB_GeneratePassword(password, score, group, must_contain_lowercase, must_contain_uppercase, must_contain_number, must_contain_special, can_contain_space);
        logCallResult(result, score, group, must_contain_lowercase, must_contain_uppercase, must_contain_number, must_contain_special, can_contain_space);
        return result;
    }

    /**
     * From here on, the declarations have no Java body. The JVM binds each one by class and method
     * name, so renaming one breaks its binding. Changing a parameter's order or type has to be
     * mirrored in the native function, which reads its arguments by position.
     */
    private native int SPDB_AccApp_CreateAccount(WHandle database, WString AppName, WString Name, WLong parent_group, WIcon icon_id, WString Url, WLong flags, WLong Id, WLong change_number);

    private native int SPDB_AccApp_CreateGroup(WHandle database, WString Name, WLong parent, WIcon icon_id, WLong Id);

    private native int SPDB_AccApp_DeleteAccount(WHandle database, WLong account_id, WLong change_number);

    private native int SPDB_AccApp_DeleteGroup(WHandle database, WLong group_id, WLong change_number);

    private native int SPDB_AccApp_DirectDeleteAccount(WHandle database, WLong Id);

    private native int SPDB_AccApp_DirectDeleteGroup(WHandle database, WLong Id);

    private native int SPDB_AccApp_EnumerateAccounts(WHandle database, WLong parent_group, FNAccounts callback, WLong user_data, Object additional);

    private native int SPDB_AccApp_EnumerateAccountsByUrl(WHandle database, WString Url, WLong parent_group, FNAccounts callback, WLong user_data, Object additional);

    private native int SPDB_AccApp_EnumerateGroups(WHandle database, WLong parent_group, FNGroups callback, WLong user_data, Object additional);

    private native int SPDB_AccApp_GetAccount(WHandle database, WLong parent_group, WLong index, WLong id, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_AccApp_GetAccountById(WHandle database, WLong id, WLong parent_group, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_AccApp_GetAccountCount(WHandle database, WLong parent_group, WLong Count);

    private native int SPDB_AccApp_GetGroup(WHandle database, WLong parent_group, WLong index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_AccApp_GetGroupById(WHandle database, WLong id, WLong parent_group, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_AccApp_GetGroupCount(WHandle database, WLong parent_group, WLong Count);

    private native int SPDB_AccApp_ModifyAccount(WHandle database, WLong account_id, WString AppName, WString Name, WLong parent_group, WIcon icon_id, WString Url, WLong flags, WLong change_number);

    private native int SPDB_AccApp_ModifyGroup(WHandle database, WLong group_id, WString Name, WIcon icon_id, WLong change_number);

    private native int SPDB_AccApp_UndeleteAccount(WHandle database, WLong Id);

    private native int SPDB_AccApp_UndeleteGroup(WHandle database, WLong Id);

    /**
     * Takes no WHandle. Together with SPDB_AccWeb_EncodeUrlToSplittedForm, it forms the URL
     * helpers that work without an open database.
     */
    private native int SPDB_AccWeb_CompareUrls(WString Url, WString Pattern, WLong flags);

    private native int SPDB_AccWeb_CreateAccount(WHandle database, WString AppName, WString Name, WLong parent_group, WIcon icon_id, WString Url, WLong flags, WLong Id, WLong change_number);

    private native int SPDB_AccWeb_CreateGroup(WHandle database, WString Name, WLong parent, WIcon icon_id, WLong Id);

    private native int SPDB_AccWeb_DeleteAccount(WHandle database, WLong account_id, WLong change_number);

    private native int SPDB_AccWeb_DeleteGroup(WHandle database, WLong group_id, WLong change_number);

    private native int SPDB_AccWeb_DirectDeleteAccount(WHandle database, WLong Id);

    private native int SPDB_AccWeb_DirectDeleteGroup(WHandle database, WLong Id);

    /**
     * target_url is the only output here. The two inputs come boxed from
     * AccWeb_EncodeUrlToSplittedForm.
     */
    private native int SPDB_AccWeb_EncodeUrlToSplittedForm(WString Source_url, WString target_url, WLong encoding_flags);

    private native int SPDB_AccWeb_EnumerateAccounts(WHandle database, WLong parent_group, FNAccounts callback, WLong user_data, Object additional);

    private native int SPDB_AccWeb_EnumerateAccountsByUrl(WHandle database, WString Url, WLong parent_group, FNAccounts callback, WLong user_data, Object additional);

    private native int SPDB_AccWeb_EnumerateGroups(WHandle database, WLong parent_group, FNGroups callback, WLong user_data, Object additional);

    private native int SPDB_AccWeb_GetAccount(WHandle database, WLong parent_group, WLong index, WLong id, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_AccWeb_GetAccountById(WHandle database, WLong id, WLong parent_group, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_AccWeb_GetAccountCount(WHandle database, WLong parent_group, WLong Count);

    private native int SPDB_AccWeb_GetGroup(WHandle database, WLong parent_group, WLong index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_AccWeb_GetGroupById(WHandle database, WLong id, WLong parent_group, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_AccWeb_GetGroupCount(WHandle database, WLong parent_group, WLong Count);

    private native int SPDB_AccWeb_ModifyAccount(WHandle database, WLong account_id, WString AppName, WString Name, WLong parent_group, WIcon icon_id, WString Url, WLong flags, WLong change_number);

    private native int SPDB_AccWeb_ModifyGroup(WHandle database, WLong group_id, WString Name, WIcon icon_id, WLong change_number);

    private native int SPDB_AccWeb_UndeleteAccount(WHandle database, WLong Id);

    private native int SPDB_AccWeb_UndeleteGroup(WHandle database, WLong Id);

    private native int SPDB_Acc_CreateAccountField(WHandle database, WLong account_id, WLong change_number, WString Name, WString Value, WLong Id);

    private native int SPDB_Acc_CreateLinkValue(WHandle database, WLong login_id, WLong field_id, WLong change_number, WString Value);

    /**
     * last_used arrives as WTimestamp, so the native side expects that holder type at this
     * position, not WLong.
     */
    private native int SPDB_Acc_CreateLogin(WHandle database, WString User, WString Password, WString TfSecret, WLong flags, WTimestamp last_used, WLong parent_group, WLong Id);

    private native int SPDB_Acc_CreateLoginLink(WHandle database, WLong login_id, WLong parent_group);

    private native int SPDB_Acc_DeleteAccountField(WHandle database, WLong account_field_id, WLong change_number);

    private native int SPDB_Acc_DeleteLinkValue(WHandle database, WLong login_id, WLong change_number, WLong account_field_id, WLong link_value_id);

    private native int SPDB_Acc_DeleteLogin(WHandle database, WLong account_id, WLong login_id, WLong change_number);

    private native int SPDB_Acc_DirectDeleteAccountField(WHandle database, WLong Id);

    private native int SPDB_Acc_DirectDeleteLinkValue(WHandle database, WLong login_id, WLong Id, WLong account_field_id);

    private native int SPDB_Acc_DirectDeleteLogin(WHandle database, WLong account_id, WLong Id);

    private native int SPDB_Acc_EnumLinkValues(WHandle database, WLong login_id, WLong account_id, FNLinkValues callback, WLong user_data, Object additional);

    private native int SPDB_Acc_EnumerateAccountFields(WHandle database, WLong account_id, FNAccountFields callback, WLong user_data, Object additional);

    private native int SPDB_Acc_EnumerateLoginLinks(WHandle database, WLong parent_group, FNLinks callback, WLong user_data, Object additional);

    private native int SPDB_Acc_EnumerateLogins(WHandle database, WLong account_id, FNLogins callback, WLong user_data, Object additional);

    private native int SPDB_Acc_GetAccountField(WHandle database, WLong account_id, WLong index, WLong Id, WLong change_number, WString Name, WString Value, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Acc_GetAccountFieldById(WHandle database, WLong Id, WLong account_id, WLong change_number, WString Name, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Acc_GetAccountFieldCount(WHandle database, WLong account_id, WLong Count);

    private native int SPDB_Acc_GetLinkValueById(WHandle database, WLong login_id, WLong account_field_id, WLong link_value_id, WString Value, WTimestamp change_date);

    private native int SPDB_Acc_GetLogin(WHandle database, WLong account_id, WLong index, WLong id, WString User, WString Password, WString TfSecret, WLong flags, WTimestamp last_used, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Acc_GetLoginById(WHandle database, WLong id, WString User, WString Password, WString TfSecret, WLong flags, WTimestamp last_used, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Acc_GetLoginCount(WHandle database, WLong account_id, WLong Count);

    private native int SPDB_Acc_GetLoginLinksCount(WHandle database, WLong parent_group, WLong Count);

    private native int SPDB_Acc_ModifyAccountField(WHandle database, WLong account_field_id, WLong change_number, WString Name, WString Value);

    private native int SPDB_Acc_ModifyLinkValue(WHandle database, WLong login_id, WLong account_field_id, WLong link_value_id, WString Value);

    private native int SPDB_Acc_ModifyLogin(WHandle database, WLong account_id, WString User, WString Password, WString TfSecret, WLong flags, WTimestamp last_used);

    private native int SPDB_Acc_UndeleteAccountField(WHandle database, WLong Id);

    private native int SPDB_Acc_UndeleteLinkValue(WHandle database, WLong login_id, WLong link_value_id, WLong acc_field_id);

    private native int SPDB_Acc_UndeleteLogin(WHandle database, WLong account_id, WLong login_id);

    /**
     * OldPass and NewPass arrive as separate WStrings after Name, with the id holder last.
     */
    private native int SPDB_AddUserToDatabase(WHandle database, WString Name, WString OldPass, WString NewPass, WLong id);

    private native int SPDB_Bookmark_CreateBookmark(WHandle database, WString AppName, WIcon icon_id, WLong parent_group, WString Url, WLong Id);

    private native int SPDB_Bookmark_CreateExternalField(WHandle database, WLong bookmark_id, WString Name, WData Value, WLong original_field_id, WLong Id);

    private native int SPDB_Bookmark_CreateGroup(WHandle database, WString Name, WLong parent, WIcon icon_id, WLong Id);

    private native int SPDB_Bookmark_DeleteBookmark(WHandle database, WLong bookmark_id, WLong change_number);

    private native int SPDB_Bookmark_DeleteExternalField(WHandle database, WLong bookmark_id, WLong field_id);

    private native int SPDB_Bookmark_DeleteGroup(WHandle database, WLong group_id, WLong change_number);

    private native int SPDB_Bookmark_DirectDeleteBookmark(WHandle database, WLong Id);

    private native int SPDB_Bookmark_DirectDeleteExternalField(WHandle database, WLong Id);

    private native int SPDB_Bookmark_DirectDeleteGroup(WHandle database, WLong Id);

    private native int SPDB_Bookmark_EnumerateBookmarks(WHandle database, WLong parent_group, FNBookmarks callback, WLong user_data, Object additional);

    private native int SPDB_Bookmark_EnumerateExternalFields(WHandle database, WLong bookmark_id, FNMetadata callback, WLong user_data, Object additional);

    private native int SPDB_Bookmark_EnumerateGroup(WHandle database, WLong parent_group, FNGroups callback, WLong user_data, Object additional);

    private native int SPDB_Bookmark_GetBookmark(WHandle database, WLong parent_group, WLong index, WLong id, WIcon icon_id, WString app_name, WString url, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Bookmark_GetBookmarkById(WHandle database, WLong bookmark_id, WLong parent_group, WIcon icon_id, WString app_name, WString url, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Bookmark_GetBookmarkCount(WHandle database, WLong parent_group, WLong Count);

    private native int SPDB_Bookmark_GetExternalField(WHandle database, WLong bookmark_id, WLong index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Bookmark_GetExternalFieldById(WHandle database, WLong Id, WLong bookmark_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Bookmark_GetExternalFieldCount(WHandle database, WLong bookmark_id, WLong Count);

    private native int SPDB_Bookmark_GetGroup(WHandle database, WLong parent_group, WLong index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Bookmark_GetGroupById(WHandle database, WLong group_id, WLong parent, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Bookmark_GetGroupCount(WHandle database, WLong parent_group, WLong Count);

    private native int SPDB_Bookmark_ModifyBookmark(WHandle database, WLong bookmark_id, WString Name, WIcon icon_id, WLong parent_group, WString Url);

    private native int SPDB_Bookmark_ModifyExternalField(WHandle database, WLong field_id, WData Value, WLong original_field_id);

    private native int SPDB_Bookmark_ModifyGroup(WHandle database, WLong group_id, WString Name, WIcon icon_id, WLong change_number);

    private native int SPDB_Bookmark_UndeleteBookmark(WHandle database, WLong Id);

    private native int SPDB_Bookmark_UndeleteExternalField(WHandle database, WLong Id);

    private native int SPDB_Bookmark_UndeleteGroup(WHandle database, WLong Id);

    /**
     * Like the other RoleValue conversions, it takes no handle. The input holder comes first and
     * the output holder last.
     */
    private native int SPDB_BoolToRoleValue(WBoolean Bool, WString RoleValue);

    private native int SPDB_ChangeCryptoProvider(WHandle database, WString OldPassword, WString NewPassword);

    private native int SPDB_ChangePassword(WHandle database, WString NewPassword);

    /**
     * Receives the same WHandle object that SPDB_OpenDatabase or SPDB_OpenDatabaseWithoutPassword
     * filled.
     */
    private native int SPDB_CloseDatabase(WHandle database);

    private native int SPDB_CrackPassword(WString password, WBoolean is_dictionary_based, WBoolean is_based_on_old_pwd, WBoolean is_based_on_personal_informations, WBoolean is_password_in_dictionary);

    /**
     * Takes four WStrings and no holder for output; the int is the only result.
     */
    private native int SPDB_CreateDatabase(WString filename, WString username, WString password, WString uid2);

    private native int SPDB_CreateExternalField(WHandle database, WString Name, WData Value, WLong original_field_id, WLong Id);

    private native int SPDB_DeleteExternalField(WHandle database, WLong field_id, WLong change_number);

    private native int SPDB_DeleteUserFromDatabase(WString DatabasePath, WString Name);

    private native int SPDB_DirectDeleteExternalField(WHandle database, WLong Id);

    private native int SPDB_EnumerateExternalFields(WHandle database, FNMetadata callback, WLong user_data, Object additional);

    /**
     * Declares no WLong user_data, so the native side receives just the callback and callbackdata.
     */
    private native int SPDB_EnumerateUsersInDatabase(WString DatabasePath, FNUserInDatabase callback, Object callbackdata);

    private native int SPDB_GeneratePassword(WString password, WLong score, WString group, WBoolean must_contain_lowercase, WBoolean must_contain_uppercase, WBoolean must_contain_number, WBoolean must_contain_special, WBoolean can_contain_space);

    private native int SPDB_GetExternalField(WHandle database, WLong index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_GetExternalFieldById(WHandle database, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_GetExternalFieldCount(WHandle database, WLong Count);

    private native int SPDB_GetFlags(WHandle database, WLong flags);

    private native int SPDB_GetLastModificationDate(WHandle database, WTimestamp last_modification_date);

    /**
     * Every parameter is a holder supplied by Pass_PasswordDefaults, and none is created in Java.
     */
    private native int SPDB_GetPasswordDefaults(WLong length, WString group, WLong score, WBoolean must_contain_lowercase, WBoolean must_contain_uppercase, WBoolean must_contain_number, WBoolean must_contain_special, WBoolean can_contain_space);

    private native int SPDB_GetPasswordScore(WString password, WLong score);

    private native int SPDB_GetScoreDescription(WLong min_score, WLong max_strength);

    private native int SPDB_GetUserInDatabase(WString DatabasePath, WLong Index, WString UserName);

    private native int SPDB_GetUsersCountInDatabase(WString DatabasePath, WLong UserCount);

    /**
     * Takes no arguments. GlobalClose calls it only after logClose.
     */
    private native int SPDB_GlobalClose();

    /**
     * Takes no arguments. GlobalInit calls it before logInit.
     */
    private native int SPDB_GlobalInit();

    private native int SPDB_Group_CreateExternalField(WHandle database, WLong group_id, WString Name, WData Value, WLong original_field_id, WLong Id);

    private native int SPDB_Group_DeleteExternalField(WHandle database, WLong group_id, WLong field_id);

    private native int SPDB_Group_DirectDeleteExternalField(WHandle database, WLong Id);

    private native int SPDB_Group_EnumerateExternalFields(WHandle database, WLong group_id, FNMetadata callback, WLong user_data, Object additional);

    private native int SPDB_Group_GetExternalField(WHandle database, WLong group_id, WLong index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Group_GetExternalFieldById(WHandle database, WLong Id, WLong group_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Group_GetExternalFieldCount(WHandle database, WLong group_id, WLong Count);

    private native int SPDB_Group_ModifyExternalField(WHandle database, WLong field_id, WData Value, WLong original_field_id);

    private native int SPDB_Group_UndeleteExternalField(WHandle database, WLong Id);

    /**
     * Receives the caller's WData icon as is, in front of the boxed original_id and the id holder.
     */
    private native int SPDB_Icon_Create(WHandle database, WData icon, WLong original_id, WLong id);

    private native int SPDB_Icon_Delete(WHandle database, WLong id);

    private native int SPDB_Icon_GetById(WHandle database, WLong id, WData icon, WLong original_id);

    private native int SPDB_Icon_Modify(WHandle database, WLong id, WData icon, WLong original_id);

    private native int SPDB_Identity_CreateBAValue(WHandle database, WLong bank_account_id, WLong change_number, WString Value);

    private native int SPDB_Identity_CreateBankAccount(WHandle database, WLong entry_id, WString Name, WLong Id);

    private native int SPDB_Identity_CreateCCValue(WHandle database, WLong credit_card_id, WLong change_number, WString Value);

    private native int SPDB_Identity_CreateCreditCard(WHandle database, WLong entry_id, WString Name, WLong Id);

    private native int SPDB_Identity_CreateEntry(WHandle database, WString Name, WLong Id);

    private native int SPDB_Identity_CreateValue(WHandle database, WLong entry_id, WLong change_number, WString Value);

    private native int SPDB_Identity_DeleteBAValue(WHandle database, WLong bank_account_id, WLong change_number, WLong value_id);

    private native int SPDB_Identity_DeleteBankAccount(WHandle database, WLong entry_id, WLong bank_account_id);

    private native int SPDB_Identity_DeleteCCValue(WHandle database, WLong credit_card_id, WLong change_number, WLong value_id);

    private native int SPDB_Identity_DeleteCreditCard(WHandle database, WLong entry_id, WLong credit_card_id);

    private native int SPDB_Identity_DeleteEntry(WHandle database, WLong Id, WLong change_number);

    private native int SPDB_Identity_DeleteValue(WHandle database, WLong entry_id, WLong change_number, WLong value_id);

    private native int SPDB_Identity_DirectDeleteBAValue(WHandle database, WLong account_id, WLong Id);

    private native int SPDB_Identity_DirectDeleteBankAccount(WHandle database, WLong Id);

    private native int SPDB_Identity_DirectDeleteCCValue(WHandle database, WLong account_id, WLong Id);

    private native int SPDB_Identity_DirectDeleteCreditCard(WHandle database, WLong Id);

    private native int SPDB_Identity_DirectDeleteEntry(WHandle database, WLong Id);

    private native int SPDB_Identity_DirectDeleteValue(WHandle database, WLong entry_id, WLong Id);

    private native int SPDB_Identity_EnumerateBAValues(WHandle database, WLong bank_account_id, FNIdentityValues callback, WLong user_data, Object additional);

    private native int SPDB_Identity_EnumerateBankAccounts(WHandle database, WLong entry_id, FNBankAccounts callback, WLong user_data, Object additional);

    private native int SPDB_Identity_EnumerateCCValues(WHandle database, WLong credit_card_id, FNIdentityValues callback, WLong user_data, Object additional);

    private native int SPDB_Identity_EnumerateCreditCards(WHandle database, WLong entry_id, FNCreditCards callback, WLong user_data, Object additional);

    private native int SPDB_Identity_EnumerateEntries(WHandle database, FNIdentityEntries callback, WLong user_data, Object additional);

    private native int SPDB_Identity_EnumerateValues(WHandle database, WLong entry_id, FNIdentityValues callback, WLong user_data, Object additional);

    private native int SPDB_Identity_GetBAValue(WHandle database, WLong bank_account_id, WLong index, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Identity_GetBAValueById(WHandle database, WLong bank_account_id, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Identity_GetBAValueCount(WHandle database, WLong bank_account_id, WLong Count);

    private native int SPDB_Identity_GetBankAccount(WHandle database, WLong entry_id, WLong index, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Identity_GetBankAccountById(WHandle database, WLong bank_account_id, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Identity_GetBankAccountCount(WHandle database, WLong entry_id, WLong Count);

    private native int SPDB_Identity_GetCCValue(WHandle database, WLong credit_card_id, WLong index, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Identity_GetCCValueById(WHandle database, WLong credit_card_id, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Identity_GetCCValueCount(WHandle database, WLong credit_card_id, WLong Count);

    private native int SPDB_Identity_GetCreditCard(WHandle database, WLong entry_id, WLong index, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Identity_GetCreditCardById(WHandle database, WLong credit_card_id, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Identity_GetCreditCardCount(WHandle database, WLong entry_id, WLong Count);

    private native int SPDB_Identity_GetEntry(WHandle database, WLong index, WLong Id, WString Name, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Identity_GetEntryById(WHandle database, WLong Id, WString Name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Identity_GetEntryCount(WHandle database, WLong Count);

    private native int SPDB_Identity_GetValue(WHandle database, WLong entry_id, WLong index, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Identity_GetValueById(WHandle database, WLong entry_id, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Identity_GetValueCount(WHandle database, WLong entry_id, WLong Count);

    private native int SPDB_Identity_ModifyBAValue(WHandle database, WLong bank_account_id, WLong value_id, WString Value);

    private native int SPDB_Identity_ModifyBankAccount(WHandle database, WLong bank_account_id, WString Name);

    private native int SPDB_Identity_ModifyCCValue(WHandle database, WLong credit_card_id, WLong value_id, WString Value);

    private native int SPDB_Identity_ModifyCreditCard(WHandle database, WLong credit_card_id, WString Name);

    private native int SPDB_Identity_ModifyEntry(WHandle database, WLong Id, WString Name);

    private native int SPDB_Identity_ModifyValue(WHandle database, WLong entry_id, WLong value_id, WString Value);

    private native int SPDB_Identity_UndeleteBAValue(WHandle database, WLong account_id, WLong value_id);

    private native int SPDB_Identity_UndeleteBankAccount(WHandle database, WLong account_id);

    private native int SPDB_Identity_UndeleteCCValue(WHandle database, WLong card_id, WLong value_id);

    private native int SPDB_Identity_UndeleteCreditCard(WHandle database, WLong account_id);

    private native int SPDB_Identity_UndeleteEntry(WHandle database, WLong Id);

    private native int SPDB_Identity_UndeleteValue(WHandle database, WLong entry_id, WLong value_id);

    /**
     * Takes no arguments. It is reached only through InitCrypto, and only when the stack trace has
     * at least four elements.
     */
    private native int SPDB_InitCrypto();

    private native int SPDB_IsDatabaseCompatible(WString pwd_database);

    /**
     * The password comes in a fresh WString made by Pass_IsSecurePassword, and secure_password is
     * the caller's holder.
     */
    private native int SPDB_IsSecurePassword(WString password, WBoolean secure_password);

    private native int SPDB_Login_CreateExternalField(WHandle database, WLong login_id, WString Name, WData Value, WLong original_field_id, WLong Id);

    private native int SPDB_Login_DeleteExternalField(WHandle database, WLong login_id, WLong field_id);

    private native int SPDB_Login_DirectDeleteExternalField(WHandle database, WLong Id);

    private native int SPDB_Login_EnumerateExternalFields(WHandle database, WLong login_id, FNMetadata callback, WLong user_data, Object additional);

    private native int SPDB_Login_GetExternalField(WHandle database, WLong login_id, WLong index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Login_GetExternalFieldById(WHandle database, WLong Id, WLong login_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Login_GetExternalFieldCount(WHandle database, WLong login_id, WLong Count);

    private native int SPDB_Login_ModifyExternalField(WHandle database, WLong field_id, WData Value, WLong original_field_id);

    private native int SPDB_Login_UndeleteExternalField(WHandle database, WLong Id);

    private native int SPDB_LongToRoleValue(WLong Long, WString RoleValue);

    /**
     * crc_seed and crc_value are the caller's holders, placed after the boxed flags and WBoolean.
     */
    private native int SPDB_MaintainData(WHandle database, WLong flags, WBoolean put_synchronized_unsynchronized, WLong crc_seed, WLong crc_value);

    private native int SPDB_Memo_CreateExternalField(WHandle database, WLong memo_id, WString Name, WData Value, WLong original_field_id, WLong Id);

    private native int SPDB_Memo_CreateGroup(WHandle database, WString Name, WLong parent, WIcon icon_id, WLong Id);

    private native int SPDB_Memo_CreateSecureMemo(WHandle database, WString Name, WIcon icon_id, WLong parent_group, WString Body, WLong Id);

    private native int SPDB_Memo_DeleteExternalField(WHandle database, WLong memo_id, WLong field_id);

    private native int SPDB_Memo_DeleteGroup(WHandle database, WLong Id, WLong change_number);

    private native int SPDB_Memo_DeleteSecureMemo(WHandle database, WLong Id, WLong change_number);

    private native int SPDB_Memo_DirectDeleteExternalField(WHandle database, WLong Id);

    private native int SPDB_Memo_DirectDeleteGroup(WHandle database, WLong Id);

    private native int SPDB_Memo_DirectDeleteSecureMemo(WHandle database, WLong Id);

    private native int SPDB_Memo_EnumerateExternalFields(WHandle database, WLong memo_id, FNMetadata callback, WLong user_data, Object additional);

    private native int SPDB_Memo_EnumerateGroup(WHandle database, WLong parent_group, FNGroups callback, WLong user_data, Object additional);

    private native int SPDB_Memo_EnumerateSecureMemos(WHandle database, WLong parent_group, FNMemos callback, WLong user_data, Object additional);

    private native int SPDB_Memo_GetExternalField(WHandle database, WLong memo_id, WLong index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Memo_GetExternalFieldById(WHandle database, WLong Id, WLong memo_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Memo_GetExternalFieldCount(WHandle database, WLong memo_id, WLong Count);

    private native int SPDB_Memo_GetGroup(WHandle database, WLong parent_group, WLong index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Memo_GetGroupById(WHandle database, WLong id, WLong parent_group, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Memo_GetGroupCount(WHandle database, WLong parent_group, WLong Count);

    private native int SPDB_Memo_GetSecureMemo(WHandle database, WLong parent_group, WLong index, WLong Id, WIcon icon_id, WString Name, WString Body, WLong change_number, WTimestamp change_date, WTimestamp create_date);

    private native int SPDB_Memo_GetSecureMemoById(WHandle database, WLong Id, WLong parent_group, WIcon icon_id, WString Name, WString Body, WLong change_number, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    private native int SPDB_Memo_GetSecureMemoCount(WHandle database, WLong parent_group, WLong Count);

    private native int SPDB_Memo_ModifyExternalField(WHandle database, WLong field_id, WData Value, WLong original_field_id);

    private native int SPDB_Memo_ModifyGroup(WHandle database, WLong Id, WString Name, WIcon icon_id, WLong change_number);

    private native int SPDB_Memo_ModifySecureMemo(WHandle database, WLong Id, WString Name, WIcon icon_id, WLong change_number, WString Body);

    private native int SPDB_Memo_UndeleteExternalField(WHandle database, WLong Id);

    private native int SPDB_Memo_UndeleteGroup(WHandle database, WLong Id);

    private native int SPDB_Memo_UndeleteSecureMemo(WHandle database, WLong Id);

    private native int SPDB_ModifyExternalField(WHandle database, WLong field_id, WData Value, WLong original_field_id);

    /**
     * The WHandle comes last, as the output; the three strings before it are inputs.
     */
    private native int SPDB_OpenDatabase(WString filename, WString username, WString password, WHandle database);

    /**
     * Like SPDB_OpenDatabase without the password argument. The WHandle is again last.
     */
    private native int SPDB_OpenDatabaseWithoutPassword(WString filename, WString username, WHandle database);

    private native int SPDB_PhoneToRoleValue(WString countryCode, WString carrierCode, WString phoneNumber, WString extension, WString RoleValue);

    private native int SPDB_PwdHistory_Clear(WHandle database);

    private native int SPDB_PwdHistory_CreateEntry(WHandle database, WString OldPassword, WString NewPassword, WLong Id);

    /**
     * Takes no WLong user_data, matching PwdHistory_EnumerateEntries.
     */
    private native int SPDB_PwdHistory_EnumerateEntries(WHandle database, FNPwdHistory callback, Object additional);

    private native int SPDB_PwdHistory_GetEntry(WHandle database, WLong index, WLong Id, WString OldPassword, WString NewPassword, WTimestamp ChangeDate);

    private native int SPDB_PwdHistory_GetEntryByID(WHandle database, WLong Id, WString OldPassword, WString NewPassword, WTimestamp ChangeDate);

    private native int SPDB_PwdHistory_GetEntryCount(WHandle database, WLong Count);

    private native int SPDB_ReenterMasterPassword(WHandle database, WString new_password);

    /**
     * The only native method here that takes a plain String instead of a WString; logInit passes
     * logpath directly. The level comes as WLong, for example WLong(5) from logInit.
     */
    private native int SPDB_RegisterLogHandler(String log_path, WLong log_level);

    private native int SPDB_ReleaseEncryptionKey(WHandle password_database);

    private native int SPDB_RoleValueToBool(WString RoleValue, WBoolean Bool);

    private native int SPDB_RoleValueToLong(WString RoleValue, WLong Long);

    private native int SPDB_RoleValueToPhone(WString RoleValue, WString countryCode, WString carrierCode, WString phoneNumber, WString extension);

    private native int SPDB_RoleValueToTimeStamp(WString RoleValue, WTimestamp TimeStamp);

    /**
     * Receives the caller's WLong as the input flags.
     */
    private native int SPDB_SetFlags(WHandle database, WLong flags);

    /**
     * Takes six WStrings, target file, user and password followed by source file, user and
     * password, then the callback and its context.
     */
    private native int SPDB_SynchronizeDatabases(WString target_filename, WString target_usrname, WString target_pwd, WString source_filename, WString source_usrname, WString source_pwd, FNSyncCallback callback, Object callback_context);

    private native int SPDB_TimeStampToRoleValue(WTimestamp TimeStamp, WString RoleValue);

    private native int SPDB_UndeleteExternalField(WHandle database, WLong Id);

    /**
     * Takes no arguments. logClose looks for an empty log file to delete only when this returns 0.
     */
    private native int SPDB_UnregisterLogHandler();

}
