/*
 * Caches processed HTML per app and page. The key joins the package's unique id with the SHA-256
 * hash of the original HTML, and entries live in a synchronized LRU map with a capacity of 50.
 */
package com.cyvatro.android.autofill.legacy.html;

import com.cyvatro.android.autofill.apptools.PkgInfo;
import com.cyvatro.android.misc.LRUMap;
import com.cyvatro.android.misc.MiscMethods;

import java.util.Collections;
import java.util.Map;

public class WindowTreeCache {

    public static Map<String, String> analyzedHtmlsMap = Collections.synchronizedMap(new LRUMap<String, String>(50));

    public static String getAnalyzedString(PkgInfo pkgInfo, String html) {
        return analyzedHtmlsMap.get((pkgInfo.getUniquePkgId() + "--" + MiscMethods.getSHA256Hash(html)));
    }

    public static void setAnalyzedString(PkgInfo pkgInfo, String html, String proccessedHtml) {
        String key = (pkgInfo.getUniquePkgId() + "--" + MiscMethods.getSHA256Hash(html));
        // The first stored result for a key is kept; later calls with the same HTML do not
        // overwrite it.
        if(!analyzedHtmlsMap.containsKey(key)) {
            analyzedHtmlsMap.put(key, proccessedHtml);
        }
    }
}
