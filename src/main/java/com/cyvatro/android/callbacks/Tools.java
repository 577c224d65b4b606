/*
 * Helpers that match saved web accounts from an SpItemManager against a URL through
 * LinkCompare.matchesUrl, then search them for a login or pick the best candidate. The lookups
 * walk getWebAccounts in order and stop at the first hit, so the manager's order decides ties.
 */
package com.cyvatro.android.callbacks;

import android.text.TextUtils;

import com.selvalix.spdb.iface.constants.LinkCompare;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.CustomStringSplitter;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Tools {

    /**
     * True only when one login of a URL-matching account has the username, compared ignoring case,
     * and exactly the same password.
     */
    public static boolean hasLoginAndPassword(SpItemManager itemManager, String login, String password, String url) {
        for (AccountWeb web : itemManager.getWebAccounts()) {
            if (LinkCompare.matchesUrl(web.getUrl(), url)) {
                for (AccountLogin acc : itemManager.getAccountLogins(web))
                    if (login.equalsIgnoreCase(acc.getUsername()) && password.equals(acc.getPassword()))
                        return true;
            }
        }
        return false;
    }

    /**
     * Returns the first login whose username matches ignoring case, or null; the password is not
     * looked at.
     */
    public static AccountLogin hasLogin(SpItemManager itemManager, String login, String url) {
        for (AccountWeb web : itemManager.getWebAccounts()) {
            if (LinkCompare.matchesUrl(web.getUrl(), url)) {
                for (AccountLogin acc : itemManager.getAccountLogins(web))
                    if (login.equalsIgnoreCase(acc.getUsername()))
                        return acc;
            }
        }
        return null;
    }

    /**
     * Always returns a new list, empty when nothing matches.
     */
    public static List<AccountWeb> getAccountsForUrl(SpItemManager itemManager, String url) {
        List<AccountWeb> list = new ArrayList<>();
        for (AccountWeb web : itemManager.getWebAccounts()) {
            if (LinkCompare.matchesUrl(web.getUrl(), url)) {
                list.add(web);
            }
        }
        return list;
    }

    public static AccountWeb findMostSuitableAccount(List<AccountWeb> accounts, String url) {
        try {
            if (TextUtils.isEmpty(LinkCompare.getScheme(url))) {
                if (url.contains("://"))
                    url = "http" + url.substring(url.indexOf("://"), url.length());
                else
                    url = "http://" + url;
            }

            URL uri = new URL(url);
            int dots = CustomStringSplitter.splitString(uri.getHost(), ".").length;
            // Hosts of at most two pieces skip type matching. For "a.mail.example.com" (4 pieces),
            // the masks for 4, 3, then 2 are each tried against every account, so depth beats list
            // order.
            if (dots > 2) {
                // try the most specific domain level first, down to the second level
                for (int i = dots; i >= 2; i--) {
                    for (AccountWeb web : accounts) {
                        long type = LinkCompare.getComparisonMask(i);
                        if (web.getType() == type && LinkCompare.compareUrls(url, web.getUrl(), web.getType()))
                            return web;
                    }
                }
            }

            // return first account from list
            if (!accounts.isEmpty())
                return accounts.get(0);

        } catch (Throwable e) {
            // Any failure, such as a malformed URL, falls back to the first account.
            SpLog.logException(e);
            if (accounts != null && !accounts.isEmpty())
                return accounts.get(0);
        }

        // Reached when the list is empty.
        return null;
    }
}
