/*
 * Keeps two fields of an account in step with its saved logins: the auto-submit flag and the id of
 * the login to auto-submit. loadValues reads which of these fields exist and the stored login id.
 * updateWithLogin sets the flag to "1" and records a login id once, creating missing fields.
 * finalizeAccount writes "0" to the flag if nothing was recorded. Each instance serves one save:
 * call loadValues, then updateWithLogin any number of times, then finalizeAccount.
 */
package com.cyvatro.android.accounts;

import android.text.TextUtils;

import com.selvalix.spdb.iface.constants.RetVal;
import com.selvalix.spdb.iface.data.WLong;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.model.acc.AccountBase;
import com.cyvatro.android.model.acc.AccountField;

import java.util.List;

public class AutoSubmitLoginHelper {
    
    /**
     * A null submitFieldID or loginIDFieldID means that field does not exist yet and has to be
     * created. A null loginIDFieldValue means no login id is stored, so any login qualifies.
     */
    public Long submitFieldID;
    public Long loginIDFieldID;
    public Long loginIDFieldValue;
    
    /**
     * Set after the first successful update. Later updates and finalizeAccount then do nothing.
     */
    public boolean autoLoginSet = false;
    
    public AccountBase account;
    
    public AutoSubmitLoginHelper() {
        submitFieldID = null;
        loginIDFieldID = null;
        loginIDFieldValue = null;
    }
    
    /**
     * Must run before the other methods, since they need account and the field ids it fills.
     */
    public void loadValues(SPDBManager dbmgr, AccountBase acc) {
        List<AccountField> fields;

        account = acc;
        fields = dbmgr.getAccountFields(acc);
        for (AccountField af : fields) {
            // 1879048194L: SPDB_ACCFLD_AutoSubmit, 1879048195L: SPDB_ACCFLD_AutoSubmitLoginID
            if (af.getFieldType() == 1879048194L) {
                submitFieldID = af.getFieldId();
            } else {
                if (af.getFieldType() == 1879048195L) {
                    try {
                        String value = af.getValue();
                        // Only values made of digits are parsed. A digit string too long for a
                        // long throws NumberFormatException, which is logged, and both login-id
                        // fields stay null.
                        if (TextUtils.isDigitsOnly(value)) {
                            loginIDFieldValue = Long.parseLong(value);
                            loginIDFieldID = af.getFieldId();
                        }
                    } catch (Exception e) {
                        SpLog.logException(e);
                    }
                }
            }
        }
    }
    
    /**
     * With a stored login id of 42, a call with 41 returns early. A call with 42 writes the flag
     * "1" and the id "42", and every later call returns at once.
     */
    public void updateWithLogin(SPDBManager dbmgr, long loginid) {
        if (autoLoginSet) {
            return;
        }
        if ((loginIDFieldValue != null) && (loginid != loginIDFieldValue)) {
            return;
        }
        // Modifies the existing flag field, or creates one and keeps its new id.
        if (submitFieldID != null) {
            int retval = dbmgr.spdb.Acc_ModifyAccountField(dbmgr.dbHandle, submitFieldID, 1879048194L, "SPDB_ACCFLD_AutoSubmit", "1");
            RetVal.checkRetValOk(retval);
        } else {
            WLong id = new WLong();
            int retval = dbmgr.spdb.Acc_CreateAccountField(dbmgr.dbHandle, account.getId(), 1879048194L, "SPDB_ACCFLD_AutoSubmit", "1", id);
            RetVal.checkRetValOk(retval);
            submitFieldID = id.getValue();
        }
        // Records the login id in the same way, either overwriting the existing field or creating
        // it.
        if (loginIDFieldID != null) {
            int retval = dbmgr.spdb.Acc_ModifyAccountField(dbmgr.dbHandle, loginIDFieldID, 1879048195L, "SPDB_ACCFLD_AutoSubmitLoginID", String.valueOf(loginid));
            RetVal.checkRetValOk(retval);
        } else {
            WLong id = new WLong();
            int retval = dbmgr.spdb.Acc_CreateAccountField(dbmgr.dbHandle, account.getId(), 1879048195L, "SPDB_ACCFLD_AutoSubmitLoginID", String.valueOf(loginid), id);
            RetVal.checkRetValOk(retval);
            loginIDFieldID = id.getValue();
        }
        autoLoginSet = true;
    }
    
    /**
     * Clears the flag to "0" only when no login was recorded. A missing field is created, and its
     * new id is not kept.
     */
    public void finalizeAccount(SPDBManager dbmgr) {
        if (autoLoginSet) {
            return;
        }
        if (submitFieldID != null) {
            int retval = dbmgr.spdb.Acc_ModifyAccountField(dbmgr.dbHandle, submitFieldID, 1879048194L, "SPDB_ACCFLD_AutoSubmit", "0");
            RetVal.checkRetValOk(retval);
        } else {
            int retval = dbmgr.spdb.Acc_CreateAccountField(dbmgr.dbHandle, account.getId(), 1879048194L, "SPDB_ACCFLD_AutoSubmit", "0", new WLong());
            RetVal.checkRetValOk(retval);
        }
    }
    
}
