/*
 * Normalizes user-entered links and, when the device is online, probes the host to find a scheme
 * that works. fixUrlScheme trims and validates the link, asks testAndFixUrl for a reachable form,
 * and takes over only a changed scheme. testAndFixUrl tries https and then http through pingLink.
 * pingLink requests the scheme-and-host root and accepts only a 2xx reply on the same protocol
 * that was asked for.
 */
package com.cyvatro.android.misc;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.selvalix.spdb.iface.constants.LinkCompare;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import okhttp3.DummyAuth;

public class UrlUtils {

    public static final Pattern WEB = Patterns.WEB_URL;

    public static boolean isWebUrl(String url) {
        return WEB.matcher(url.toLowerCase()).matches();
    }

    public static String fixUrlScheme(String link){
        // Blank or whitespace-only input returns "" without any network access.
        if (!TextUtils.isEmpty(link.trim()))    {
            String origLink = MiscMethods.getValidUrl(link.trim());
            String fixedLink = testAndFixUrl(origLink);
            if (!TextUtils.isEmpty(fixedLink) && !fixedLink.equals(origLink)){
                String orig = LinkCompare.getScheme(origLink);
                String fixed = LinkCompare.getScheme(fixedLink);
                if (!orig.equals(fixed)){
                    origLink = origLink.replace(orig + "://", fixed + "://");
                }
            }
            link = origLink;
        }
        else
        {
            link = "";
        }
        return link;
    }

    public static String testAndFixUrl(String url)  {

        url = MiscMethods.getValidUrl(url.trim());
        // Strings that are not web URLs, and devices with no connection, get the normalized URL
        // back unprobed.
        if (!isWebUrl(url)) return url;

        if (!InjectorKt.getLegacyInjector().getConnection().isConnection()) return url;

        try {
            // https is tried first. Any exception falls back to http, and if both fail the
            // normalized URL is returned unchanged.
            String httpsUrl = url.replace("http://", "https://");
            return pingLink(httpsUrl);
        } catch (Exception e) {
            SpLog.logException(url, e);
            try {
                String httpUrl = url.replace("https://", "http://");
                return pingLink(httpUrl);
            } catch (Exception ex) {
                SpLog.logException(url, ex);
                return url;
            }
        }
    }

    public static String pingLink(String url) throws Exception {
        Uri uri = Uri.parse(MiscMethods.getIDNUrl(url));

        // Only the scheme and host are probed; the path, query and port are dropped.
        URL base = new URL(uri.getScheme(), uri.getHost(),"");

        HttpURLConnection conn = MiscMethods.createConnection(base.toURI().toString(), 750);
        try {
        String[] header = DummyAuth.getHeaderPair();
        conn.setRequestProperty(header[0], header[1]);
        conn.connect();
        int statusCode = conn.getResponseCode();
        // The requested scheme must match the protocol of the connection's URL after connecting,
        // so a reply arriving over a different protocol counts as a failure.
        boolean schemeOK = (url.startsWith("https://") && conn.getURL().getProtocol().equals("https")) ||
                (url.startsWith("http://") && conn.getURL().getProtocol().equals("http")) ? true : false;
        // Any status outside 200 to 299 throws, which testAndFixUrl treats as that scheme being
        // unusable.
        if (!schemeOK || statusCode < HttpURLConnection.HTTP_OK || statusCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
            throw new IOException("Unable to connect to " + url);
        }
        return url;
        } finally {
            // Disconnects in finally, so the connection is released on success and on failure
            // alike.
            conn.disconnect();
        }
    }

}
