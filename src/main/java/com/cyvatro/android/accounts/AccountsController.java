/*
 * Deletes and saves the logins of one account in the SPDB database and mirrors each change that
 * succeeds into the in-memory SpItemManager. removeLogins deletes stored logins from the account,
 * then either drops each removed login from the cache or also deletes it from the account that
 * owns it. saveLogins links, updates or inserts each login, and passes every saved id to an
 * AutoSubmitLoginHelper that is loaded before the loop and finalized after it. A failing login
 * adds a message to the caller's StringBuilder instead of stopping the loop. saveLogins throws
 * SaveAccountException if the builder holds any text at the end, including text left there by an
 * earlier removeLogins call that used the same builder.
 */
package com.cyvatro.android.accounts;

import android.app.Application;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.SpdbRetValException;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.model.acc.AccountBase;
import com.cyvatro.android.model.acc.AccountLogin;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AccountsController {

    @Inject
    public Application context;
    
    @Inject
    public SpItemManager spItemManager;

    @Inject
    public AccountsController() {}

    /**
     * Two passes: first remove each stored login from this account, then clean up the logins that
     * were really removed.
     */
    public void removeLogins(SPDBManager spdbManager, List<AccountLogin> accountLogins, AccountBase account, StringBuilder errorBuilder) {
        Set<AccountLogin> removedLogins = new HashSet<>();
        for (AccountLogin l : accountLogins) {
            // A new login has never been written to the database, so there is nothing to delete.
            if (!l.isNew()) {
                long retval = spdbManager.spdb.Acc_DeleteLogin(spdbManager.dbHandle, l.getId(), account.getId(), 1L);
                if (retval != 0) {
                    errorBuilder
                        .append(context.getResources().getString(R.string.could_not_delete_login))
                        .append(" ")
                        .append(l.getUsername())
                        .append(".\n");
                } else {
                    // Stores the cached copy looked up by id, not the caller's object, so the
                    // second pass reads the account id the cache holds.
                    removedLogins.add(spItemManager.getAccountLoginById(l.getId()));
                }
            }
        }
        for (AccountLogin l : removedLogins) {
            // May be linked to other account too, this time delete it,
            // not delete link.
            if (l.getAccountID() == account.getId()) {
                spItemManager.getLogins().remove(l);
                continue;
            }
            // Otherwise the first pass only removed the link, so the login is now deleted from the
            // account that owns it, and it leaves the cache only if that succeeds.
            long retval = spdbManager.spdb.Acc_DeleteLogin(spdbManager.dbHandle, l.getId(), l.getAccountID(), 1L);
            if (retval == 0) {
                spItemManager.deleteAccountLogin(l);
            }
        }
    }
    
    /**
     * Writes every login to the database in reverse list order. Any failure is collected into
     * errorBuilder and reported at the end as one SaveAccountException.
     */
    public void saveLogins(SPDBManager spdbManager, List<AccountLogin> accountLogins, AccountBase account, StringBuilder errorBuilder) throws SaveAccountException {
        long id;
        AccountLogin l;

        AutoSubmitLoginHelper autoSubmitLoginHelper = new AutoSubmitLoginHelper();
        autoSubmitLoginHelper.loadValues(spdbManager, account);
        
        // The default description uses the original position, so a login at index 2 with no
        // username and no description becomes "3 - " followed by the account name.
        for (int i = accountLogins.size() - 1; i >= 0; i--) {
            l = accountLogins.get(i);
            try {
                if (CommonUtils.isNullOrEmpty(l.getUsername()) && CommonUtils.isNullOrEmpty(l.getDescription())) {
                    l.setDescription((i + 1) + " - " + account.getName());
                }
                if (!l.isNew()) {
                    // A stored login owned by another account is linked to this one. The logins of
                    // this account are then read back, and the entries with the same id are added
                    // to the cache.
                    if (l.getAccountID() != account.getId()) {
                        spdbManager.createLoginLink(l, account);
                        for (AccountLogin link : spdbManager.getLoginsForAccount(account.getId())) {
                            if (link.getId() == l.getId()) {
                                spItemManager.addAccountLogin(link);
                            }
                        }
                    } else {
                        // Updates the login in place, reloads it, and copies the caller's account
                        // id onto the reloaded object before it replaces the cached entry.
                        spdbManager.updateAccountLogin(l);
                        AccountLogin loaded = spdbManager.loadAccountLoginById(l.getId());
                        loaded.setAccountID(l.getAccountID());
                        spItemManager.updateAccountLogin(loaded);
                    }
                    id = l.getId();
                } else {
                    // Inserts the login, reloads it by the new id and tags it with this account
                    // before caching it.
                    id = spdbManager.insertAccountLogin(l, account);
                    l = spdbManager.loadAccountLoginById(id);
                    l.setAccountID(account.getId());
                    spItemManager.addAccountLogin(l);
                }
                // Each saved id is offered to the helper, which records only the first one that
                // qualifies.
                autoSubmitLoginHelper.updateWithLogin(spdbManager, id);
            } catch (SpdbRetValException spdbex) {
                // Return value 12 gets the login-already-exists message. Any other database
                // failure gets the generic could-not-save message.
                if (spdbex.getRetVal() == 12) {
                    errorBuilder
                        .append(context.getResources().getString(R.string.login_for_account_already_exists, l.getUsername()));
                } else {
                    errorBuilder
                        .append(context.getResources().getString(R.string.could_not_save_login))
                        .append(" ")
                        .append(l.getUsername())
                        .append(".\n");
                }
            }
        }
        // Runs after all logins so the auto-submit flag is cleared when no saved login was
        // recorded.
        autoSubmitLoginHelper.finalizeAccount(spdbManager);
        
        if (!errorBuilder.toString().isEmpty()) {
            throw new SaveAccountException(errorBuilder.toString());
        }
    }

}
