/*
 * Chooses the URL to attach to an app's autofill data. The constructor fills pkgUrls from the
 * app's asset_statements manifest metadata, or from a link built from the package name when none
 * are found. onUrlFound collects URLs reported from web views into webUrls. getUrl compares the
 * two sets and returns the chosen web URL, the chosen package URL and the one to use.
 */
package com.cyvatro.android.autofill.urls;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.apps.MyDataHelper;
import com.cyvatro.android.autofill.apptools.PkgInfo;
import com.cyvatro.android.autofill.windowtree.WebViewDataListener;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.JsonHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlHandler implements WebViewDataListener {

    public HashSet<String> pkgUrls;
    public HashSet<String> webUrls;

    public UrlHandler(PkgInfo pkgInfo) {
        pkgUrls = new HashSet<>();
        webUrls = new HashSet<>();
        getPkgUrls(pkgInfo);
    }

    public UrlInfo getUrl() {
        boolean webUrlExist = !webUrls.isEmpty();

        List<String> urls1 = new ArrayList<>(webUrls);
        List<String> urls2 = new ArrayList<>(pkgUrls);

        urls1.removeAll(pkgUrls);
        urls2.removeAll(webUrls);
        // If every package URL was also seen in a web view, the full package set is used again so
        // pkgUrl still gets a value.
        if (urls2.isEmpty()) {
            urls2.addAll(pkgUrls);
        }

        // Sorting makes the first entry the alphabetically smallest, so the choice does not depend
        // on HashSet order.
        Collections.sort(urls1);
        Collections.sort(urls2);

        String webUrl = urls1.isEmpty() ? null : urls1.get(0);
        String pkgUrl = urls2.get(0);
        // webUrlExist alone is not enough. When all web URLs are also package URLs, urls1 is empty
        // and the package URL is used instead.
        String url = (webUrlExist && webUrl != null) ? webUrl : pkgUrl;
        return new UrlInfo(webUrl, pkgUrl, url);
    }

    /**
     * Adds either the hosts found in asset statements or, when none were found, a single link
     * derived from the package name.
     */
    public final void getPkgUrls(PkgInfo pkgInfo) {
        Set<String> includes = AssetStatements.checkPackage(pkgInfo);
        if (includes.isEmpty()) {
            pkgUrls.add(MyDataHelper.packageToLink(pkgInfo.getPkgName()));
        } else {
            pkgUrls.addAll(includes);
        }
    }

    /**
     * Returns true only when the URL was not already in the set.
     */
    @Override
    public boolean onUrlFound(String url) {
        SpLog.log("UrlHandler: URL detected - " + url);
        return webUrls.add(url);
    }

    public static class AssetStatements {
        /**
         * Parses the text as a JSON array after passing it through JsonHelper.fixJsonArrayAsString
         * and collects each object's "include" string. A bad element is logged and skipped; if the
         * whole array fails to parse, the empty list is returned.
         */
        public static List<String> getIncludes(String resultString) {
            List<String> includes = new ArrayList<>();
            try {
                if (TextUtils.isEmpty(resultString)) {
                    return includes;
                }

                JSONArray results = new JSONArray(JsonHelper.fixJsonArrayAsString(resultString));

                for (int q = 0; q < results.length(); q++) {
                    try {
                        JSONObject obj = results.getJSONObject(q);
                        if (obj != null) {
                            String include = JsonHelper.getString(obj, "include");
                            if (include != null) {
                                includes.add(include);
                            }
                        }
                    } catch (Throwable e) {
                        SpLog.logException(e);
                    }
                }
            } catch (Throwable e) {
                SpLog.logException(e);
            }

            return includes;
        }

        public static HashSet<String> checkPackage(final PkgInfo pkgInfo) {
            HashSet<String> hashSet = new HashSet<String>();
            try {
                final List<String> assetStatementsList = new ArrayList<>();

                PackageManager manager = CyvaTroApp.getAppContext().getPackageManager();
                ApplicationInfo ai = manager.getApplicationInfo(pkgInfo.getPkgName(), PackageManager.GET_META_DATA);
                Bundle metaData = ai.metaData;

                if (metaData != null) {
                    // asset_statements is expected to be a resource id (an Integer) that points to
                    // a string resource. Values of any other type are logged and ignored.
                    Object valueVal = metaData.get("asset_statements");
                    if (valueVal != null) {
                        if (valueVal instanceof Integer) {
                            Integer assetStatementsId = (Integer) valueVal;
                            Resources appResources = manager.getResourcesForApplication(pkgInfo.getPkgName());
                            String assetStatementsString = appResources.getString(assetStatementsId);
                            assetStatementsList.addAll(getIncludes(assetStatementsString));
                        } else {
                            // incorrect declaration of asset_statements
                            SpLog.logException(new IllegalArgumentException("The asset_statements for " + pkgInfo.getPkgName() +
                                    "  has type " + valueVal.getClass() + " and value '" + valueVal.toString() + "'"));
                        }
                    }
                }
                SpLog.log(pkgInfo.getPkgName() + ": " + assetStatementsList);

                // Each include is cut down to protocol and host, so its path and any port are
                // dropped. A malformed URL throws, which ends the loop but keeps the hosts already
                // added.
                for (String string : assetStatementsList) {
                    URL url = new URL(string);
                    String uri = url.getProtocol() + "://" + url.getHost();
                    hashSet.add(uri);
                }
            } catch (Throwable e) {
                SpLog.logException(e);
            }

            return hashSet;
        }
    }
}
