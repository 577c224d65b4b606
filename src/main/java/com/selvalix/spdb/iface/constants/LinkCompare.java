/*
 * Compares URLs under a bit mask that chooses which URL parts count. matchesUrl fills in missing
 * schemes and aligns protocols and www prefixes. It then hands both strings to AccWeb_CompareUrls
 * with a mask from getLinkCompare. prepareUrl builds a key locally from the same flags: optional
 * scheme, the kept host labels, then optional path and file.
 */
package com.selvalix.spdb.iface.constants;

import android.text.TextUtils;

import com.selvalix.spdb.iface.SPDBInterfaceImpl;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.CustomStringSplitter;
import com.cyvatro.android.misc.UrlUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class LinkCompare {
        /**
         * Each flag is one bit. DOMAINn (bits 25 to 30) keeps the nth host label from the end,
         * while PATH and PAGE add the path and the file.
         */
        public static final long SPDB_WEBCM_PATH = 0x01000000;
        public static final long SPDB_WEBCM_PAGE = 0x00800000;
        public static final long SPDB_WEBCM_DOMAIN2 = 0x02000000;
        public static final long SPDB_WEBCM_DOMAIN3 = 0x04000000;
        public static final long SPDB_WEBCM_DOMAIN4 = 0x08000000;
        public static final long SPDB_WEBCM_DOMAIN5 = 0x10000000;
        public static final long SPDB_WEBCM_DOMAIN6 = 0x20000000;
        public static final long SPDB_WEBCM_DOMAIN7 = 0x40000000;
        /**
         * The L matters here because the int literal 0x80000000 is negative and would sign-extend
         * when widened to long.
         */
        public static final long SPDB_WEBCM_SCHEME = 0x80000000L;
        /**
         * SPDB_WEBCM_ALL - include ALL parts of url
         */
        public static final long SPDB_WEBCM_ALL = (SPDB_WEBCM_SCHEME | SPDB_WEBCM_DOMAIN7 | SPDB_WEBCM_DOMAIN6 | SPDB_WEBCM_DOMAIN5 | SPDB_WEBCM_DOMAIN4 | SPDB_WEBCM_DOMAIN3 | SPDB_WEBCM_DOMAIN2 | SPDB_WEBCM_PAGE | SPDB_WEBCM_PATH);


    public static long getLinkCompare(final String urlString) {
        if (!TextUtils.isEmpty(urlString)) {
            String lowerCaseURL = urlString.toLowerCase(CyvaTroApp.getLocale());
            if (!(lowerCaseURL.startsWith("http://") || lowerCaseURL.startsWith("https://"))) {
                return SPDB_WEBCM_SCHEME | SPDB_WEBCM_DOMAIN2;
            }
            return SPDB_WEBCM_DOMAIN2;
        }
        return SPDB_WEBCM_DOMAIN2;
    }


    public static String normalizeUrl(String newUrl) {
        if (TextUtils.isEmpty(getScheme(newUrl))) {
            if (newUrl.contains("://")) {
                newUrl = "http" + newUrl.substring(newUrl.indexOf("://"), newUrl.length());
            } else {
                newUrl = "http://" + newUrl;
            }
        }
        return newUrl;
    }

    public static String prepareUrl(String urlString, long linkCompare) {
        String url = normalizeUrl(urlString);
        try {
            URL URLUrl = new URL(url);

            final StringBuilder urlToSearchInSb = new StringBuilder();
            if ((linkCompare & LinkCompare.SPDB_WEBCM_SCHEME) != 0) {
                urlToSearchInSb.append(URLUrl.getProtocol());
            }

            final String domain[] = CustomStringSplitter.splitString(URLUrl.getHost(), ".");

            // The last label is always blanked. Each unset DOMAINn bit then blanks the nth label
            // from the end, and the range checks skip positions a short host lacks.
            int index;
            index = domain.length - 1;
            if (index >= 0 && index < domain.length) {
                domain[index] = "";
            }

            if ((linkCompare & LinkCompare.SPDB_WEBCM_DOMAIN2) == 0) {
                index = domain.length - 2;
                if (index >= 0 && index < domain.length) {
                    domain[index] = "";
                }
            }

            if ((linkCompare & LinkCompare.SPDB_WEBCM_DOMAIN3) == 0) {
                index = domain.length - 3;
                if (index >= 0 && index < domain.length) {
                    domain[index] = "";
                }
            }

            if ((linkCompare & LinkCompare.SPDB_WEBCM_DOMAIN4) == 0) {
                index = domain.length - 4;
                if (index >= 0 && index < domain.length) {
                    domain[index] = "";
                }
            }

            if ((linkCompare & LinkCompare.SPDB_WEBCM_DOMAIN5) == 0) {
                index = domain.length - 5;
                if (index >= 0 && index < domain.length) {
                    domain[index] = "";
                }
            }

            if ((linkCompare & LinkCompare.SPDB_WEBCM_DOMAIN6) == 0) {
                index = domain.length - 6;
                if (index >= 0 && index < domain.length) {
                    domain[index] = "";
                }
            }

            if ((linkCompare & LinkCompare.SPDB_WEBCM_DOMAIN7) == 0) {
                index = domain.length - 7;
                if (index >= 0 && index < domain.length) {
                    domain[index] = "";
                }
            }


            // Empty entries are skipped when joining with dots. Example: if the host splits into
            // mail, google and com with only DOMAIN2 set, com and mail are blanked, giving google;
            // if DOMAIN3 is also set, the result is mail.google.
            final StringBuilder resultDomainSb = new StringBuilder();
            for (int i = 0; i < domain.length; i++) {
                if (!TextUtils.isEmpty(domain[i])) {
                    if (resultDomainSb.length() > 0) {
                        resultDomainSb.append(".");
                    }
                    resultDomainSb.append(domain[i]);
                }
            }
            urlToSearchInSb.append(resultDomainSb.toString());

            if ((linkCompare & LinkCompare.SPDB_WEBCM_PATH) != 0) {
                urlToSearchInSb.append(URLUrl.getPath());
            }

            // getFile is the path plus any query string.
            if ((linkCompare & LinkCompare.SPDB_WEBCM_PAGE) != 0) {
                urlToSearchInSb.append(URLUrl.getFile());
            }
            return urlToSearchInSb.toString();
        } catch (MalformedURLException e) {
            SpLog.logException(url, e);
        }
        // Reached only after a MalformedURLException, when the normalized URL is returned whole
        // and the mask is ignored.
        return url;
    }

    public static boolean compareUrls(String url1, String url2, long linkCompare) {
        // A new SPDBInterfaceImpl is created per call, and a zero result means a match.
        final long compare = new SPDBInterfaceImpl().AccWeb_CompareUrls(url1, url2, linkCompare);
        return (compare == 0);
    }

    public static String getScheme(final String urlString) {
        try {
            // Returns an empty string for empty input, for text UrlUtils.isWebUrl rejects, and
            // when parsing throws (logged); otherwise it returns what URI.getScheme gives.
            if (TextUtils.isEmpty(urlString)) {
                return "";
            } else if (UrlUtils.isWebUrl(urlString)) {
                final URI url = new URI(urlString);
                return url.getScheme();
            } else {
                return "";
            }
        } catch (Exception e) {
            SpLog.logException(urlString, e);
            return "";
        }
    }

    public static boolean matchesUrl(String url, final String savedUrl) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (TextUtils.isEmpty(savedUrl)) {
            return false;
        }

        String newUrl = url;
        String newSavedUrl = savedUrl;
        try {
            if (TextUtils.isEmpty(getScheme(newSavedUrl))) {
                if (newSavedUrl.contains("://")) {
                    newSavedUrl = "http" + newSavedUrl.substring(newSavedUrl.indexOf("://"), newSavedUrl.length());
                } else {
                    newSavedUrl = "http://" + newSavedUrl;
                }
            }
            if (TextUtils.isEmpty(getScheme(newUrl))) {
                if (newUrl.contains("://")) {
                    newUrl = "http" + newUrl.substring(newUrl.indexOf("://"), newUrl.length());
                } else {
                    newUrl = "http://" + newUrl;
                }
            }

            URL urlObj = new URL(newUrl);
            URL savedUrlObj = new URL(newSavedUrl);

            // The typed URL takes the saved protocol, so http and https forms of one address line
            // up; host, port and file are kept.
            if (!urlObj.getProtocol().equals(savedUrlObj.getProtocol())) {
                urlObj = new URL(savedUrlObj.getProtocol(), urlObj.getHost(), urlObj.getPort(), urlObj.getFile());
            }
            if (!urlObj.getHost().startsWith("www.")) {
                urlObj = new URL(urlObj.getProtocol(), "www." + urlObj.getHost(), urlObj.getPort(), urlObj.getFile());
            }
            if (!savedUrlObj.getHost().startsWith("www.")) {
                savedUrlObj = new URL(savedUrlObj.getProtocol(), "www." + savedUrlObj.getHost(), savedUrlObj.getPort(), savedUrlObj.getFile());
            }
            newUrl = urlObj.toExternalForm();
            newSavedUrl = savedUrlObj.toExternalForm();
        } catch (Throwable e) {
            // Logged, and the comparison goes on with the strings as far as they were rewritten.
            SpLog.logException(e);
        }
        return LinkCompare.compareUrls(newUrl, newSavedUrl, Math.min(getLinkCompare(newUrl), getLinkCompare(newSavedUrl)));
    }

    /**
     * Indexes 3 to 6 return cumulative DOMAIN bits from DOMAIN2 up to DOMAINn, and any other value
     * returns DOMAIN2 alone. Example: 4 gives DOMAIN4|DOMAIN3|DOMAIN2, which prepareUrl turns into
     * the second to fourth labels from the end.
     */
    public static long getComparisonMask(int selectedIndex) {
        switch (selectedIndex) {
            case 6:
                return SPDB_WEBCM_DOMAIN6 | SPDB_WEBCM_DOMAIN5 | SPDB_WEBCM_DOMAIN4 | SPDB_WEBCM_DOMAIN3 | SPDB_WEBCM_DOMAIN2;
            case 5:
                return SPDB_WEBCM_DOMAIN5 | SPDB_WEBCM_DOMAIN4 | SPDB_WEBCM_DOMAIN3 | SPDB_WEBCM_DOMAIN2;
            case 4:
                return SPDB_WEBCM_DOMAIN4 | SPDB_WEBCM_DOMAIN3 | SPDB_WEBCM_DOMAIN2;
            case 3:
                return SPDB_WEBCM_DOMAIN3 | SPDB_WEBCM_DOMAIN2;
            default:
                return SPDB_WEBCM_DOMAIN2;

        }
    }
}
