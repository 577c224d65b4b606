/*
 * Turns the saved logins that fit an autofill request into ElementFillValue entries, one for each
 * pair of screen node and login. getValues takes its logins from one of two places: a history fill
 * event, looked up by item id, or the requesting app's package and the page's main URL, through
 * getLogins. Each lookup expands accounts into logins through the injected SpItemManager, then
 * sorts them and drops duplicates with cleanupLoginsList. spItemManager must therefore be injected
 * before any lookup runs.
 */
package com.cyvatro.android.autofill;

import com.selvalix.spdb.iface.constants.LinkCompare;
import com.cyvatro.android.autofill.fillData.ElementFillValue;
import com.cyvatro.android.autofill.windowtree.model.WindowNode;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.SortKt;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountBase;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AutofillData {

	@Inject
	public SpItemManager spItemManager;

	@Inject
	public AutofillData() {}

	/**
	 * Pairs every given node with the one given login. Each ElementFillValue gets its position in
	 * the result as its index, so three nodes get the indices 0, 1 and 2.
	 */
	public List<ElementFillValue> getValue(final List<WindowNode> valuesToFill, final AccountLogin accountLogin) {
		SpLog.logError("AutofillData: nodes to Fill#1: " + valuesToFill);
        final List<AccountLogin> logins = Collections.singletonList(accountLogin);
        final List<ElementFillValue> result = new ArrayList<>();
        for (WindowNode valueToFill : valuesToFill) {
            for (AccountLogin login : logins) {
                result.add(new ElementFillValue(valueToFill, result.size(), login));
            }
        }
        SpLog.logError("AutofillData: nodes to Fill#1: " + result);
		return result;
    }

    /**
     * Builds the node-major cross product of fill nodes and logins. With 2 nodes and 3 logins the
     * result holds 6 entries: indices 0 to 2 are the first node's logins and 3 to 5 the second's.
     * An empty node list, or no matching login, gives an empty list.
     */
    public List<ElementFillValue> getValues(final AutofillRequest autofillRequest) {
        SpLog.logError("AutofillData: nodes to Fill#2: " + autofillRequest.getFillValues());

        final HistoryFillEvent historyFillEvent = autofillRequest.getHistoryFillEvent();
        final List<AccountLogin> logins;
        // A history event names one stored item, so the login is found by id rather than by
        // package or URL.
        if (historyFillEvent != null) {
            logins = getAccountLogins(historyFillEvent.getSpItemId());
        } else {
            logins = getLogins(autofillRequest);
        }

        final List<ElementFillValue> result = new ArrayList<>();
        for (WindowNode valueToFill : autofillRequest.getFillValues()) {
            for (AccountLogin login : logins) {
                result.add(new ElementFillValue(valueToFill, result.size(), login));
            }
        }
        SpLog.logError("AutofillData: nodes to Fill#2: " + result);
        return result;
    }

    /**
     * Sorts the list in place by username, then description, then password under the shared
     * collator. It then marks every entry whose three fields equal those of the entry kept before
     * it. Sorting puts such duplicates next to each other, so one pass finds them. The loop
     * repeats until a pass marks nothing.
     */
    public final void cleanupLoginsList(final List<AccountLogin> list) {
        while (true) {
            // Set list order.
            final Collator collator = SortKt.getCollator();
            Collections.sort(list, new Comparator<AccountLogin>() {
                @Override
                public int compare(final AccountLogin lhs, final AccountLogin rhs) {
                    int compResult;
                    compResult = collator.compare(lhs.getUsername(), rhs.getUsername());
                    if (compResult == 0) {
                        compResult = collator.compare(lhs.getDescription(), rhs.getDescription());
                    }
                    if (compResult == 0) {
                        compResult = collator.compare(lhs.getPassword(), rhs.getPassword());
                    }
                    // Equal username, description and password fall back to id order, so such
                    // logins keep a fixed order between calls.
                    return compResult == 0 ? Long.valueOf(lhs.getId()).compareTo(Long.valueOf(rhs.getId())) : compResult;
                }
            });

            // Remove all duplicates.
            final Set<AccountLogin> exampleToRemove = new HashSet<>();
            AccountLogin previous = null;
            for (AccountLogin example : list) {
                if (previous == null) {
                    previous = example;
                } else {
                    // previous does not move while matches are found, so a run of equal logins
                    // keeps its first, lowest-id entry. For ids 4, 7 and 9 with the same fields, 7
                    // and 9 are marked.
                    if (collator.compare(example.getUsername(), previous.getUsername()) == 0
                            && collator.compare(example.getDescription(), previous.getDescription()) == 0
                            && collator.compare(example.getPassword(), previous.getPassword()) == 0) {
                        // We already have this example.
                        exampleToRemove.add(example);
                    } else {
                        previous = example;
                    }
                }
            }

            // If nothing to remove, finish.
            if (exampleToRemove.isEmpty()) {
                break;
            }
            list.removeAll(exampleToRemove);
        }
    }

    /**
     * Expands each account into all of its logins before sorting and de-duplication. An account
     * with several logins contributes every one of them.
     */
    public final List<AccountLogin> getAccountLogins(final List<AccountBase> accountLoginsTemp) {
        final List<AccountLogin> allAccountLogins = new ArrayList<>();
        for (AccountBase account : accountLoginsTemp) {
            allAccountLogins.addAll(spItemManager.getAccountLogins(account));
        }
        cleanupLoginsList(allAccountLogins);
        SpLog.logError("AutofillData:getAccountLogins: found " + allAccountLogins.size());
        return allAccountLogins;
    }

    /**
     * Scans every stored login and keeps those whose id equals spItemId. An id with no match gives
     * an empty list.
     */
    public final List<AccountLogin> getAccountLogins(final int spItemId) {
        final List<AccountLogin> allAccountLogins = new ArrayList<>();
        for (AccountLogin accountLogin : spItemManager.getLogins()) {
            if (accountLogin.getId() == spItemId) {
                allAccountLogins.add(accountLogin);
            }
        }
        cleanupLoginsList(allAccountLogins);
        SpLog.logError("AutofillData:getAccountLogins: found " + allAccountLogins.size());
        return allAccountLogins;
    }

    /**
     * Unless the requester is a browser, collects the app accounts whose package name equals the
     * requester's exactly. It then adds the web accounts whose URL LinkCompare.matchesUrl accepts
     * for the request's main URL. Both kinds are then expanded into logins.
     */
    public final List<AccountLogin> getLogins(final AutofillRequest autofillRequest) {
        final List<AccountBase> accountLoginsTemp = new ArrayList<>();

        // Only if handler is not browser and app is exists: push app to list of logins.
        if (!autofillRequest.getPkgInfo().isBrowser()) {
            final List<AccountApp> appAccounts = new ArrayList<>(spItemManager.getAppAccounts());
            final String pkg = autofillRequest.getPkgInfo().getPkgName();
            SpLog.logError("AutofillData: handler.pkg: " + pkg);

            for (AccountApp account : appAccounts) {
                SpLog.logError("AutofillData: account.getPackageName(): " + account.getPackageName());

                // If we have matching package name, then this account belong to this app.
                if (pkg.equals(account.getPackageName())) {
                    accountLoginsTemp.add(account);
                }
            }
        }

        // Get all logins for current screen.
        final List<AccountWeb> webAccounts = new ArrayList<>(spItemManager.getWebAccounts());
        final String url = autofillRequest.getUrl().getMainUrl();
        SpLog.logError("AutofillData: handler.getUrl: " + url);
        // Web accounts are checked for browsers and apps alike, so an app can receive both its own
        // app accounts and URL-matched web logins.
        for (AccountWeb account : webAccounts) {
            if (LinkCompare.matchesUrl(account.getUrl(), url)) {
                accountLoginsTemp.add(account);
            }
        }
        return getAccountLogins(accountLoginsTemp);
    }
}
