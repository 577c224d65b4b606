/*
 * Performs HTTP GET, POST and PUT requests over HttpURLConnection and returns the status code,
 * response headers and body together. Each public method first checks device connectivity, joins
 * the base URL and suffix, and applies caller headers given as newline-separated "Name: Value"
 * lines. It then hands off to executeRequest, which sends the body, reads the status, headers and
 * the normal or error stream, and disconnects. No connectivity is code 5 before any connection is
 * made; any later failure becomes SpcException with code 5 for IOException and 6 for anything
 * else.
 */
package com.cyvatro.android.spc.api.impl;

import android.text.TextUtils;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.CustomStringSplitter;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spc.api.ifc.TransportToolsJniCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class TransportToolsJniCallbackImpl implements TransportToolsJniCallback {

    public static final int CONNECTION_TIMEOUT = 1000 * 30; // 30s

    private String getUrl(String baseUrl, String suffix) {
        String url = baseUrl + suffix;
        if (!baseUrl.endsWith("/") && !suffix.startsWith("/")) {
            url = baseUrl + "/" + suffix;
        }
        return url;
    }

    private int setupHeaders(HttpURLConnection conn, String headers) {
        // returns the Content-Length header value if present, otherwise -1
        int contentLenghtVal = -1;
        if (headers == null || headers.trim().length() == 0) {
            return contentLenghtVal;
        }

        // Lines without ": " are skipped, so a header written as "X:1" is ignored.
        String[] toUse = CustomStringSplitter.splitString(headers, "\n");

        for (String header : toUse) {
            if (!header.contains(": ")) {
                continue;
            }

            String[] keyValue = CustomStringSplitter.splitString(header, ": ");
            SpLog.log("headers2 " + keyValue[0].trim() + ": " + keyValue[1].trim());

            if (keyValue[0].trim().equalsIgnoreCase("Content-Length")) {
                // A non-numeric value throws NumberFormatException, which the public methods catch
                // and report as code 6. Example: "Content-Length: 12" makes this method return 12.
                contentLenghtVal = Integer.parseInt(keyValue[1].trim());
            }

            conn.setRequestProperty(keyValue[0].trim(), keyValue[1].trim());
        }

        // The check looks for "content-type" anywhere in the raw string, case-insensitively, not
        // only in header names. When it is absent, an empty Content-Type is set.
        if (!headers.toLowerCase(CyvaTroApp.getLocale()).contains("content-type")) {
            conn.setRequestProperty("Content-Type", "");
        }

        return contentLenghtVal;
    }

    private HttpResponseCont executeRequest(HttpURLConnection conn, byte[] requestData) throws IOException {

        SpLog.log("Sent: " + (requestData == null ? 0 : requestData.length) + " bytes");
        OutputStream os = null;
        try {
            // A null body means only connect() is called and no output stream is opened, as for
            // GET.
            if (requestData == null) {
                // just connect - this is Get
                conn.connect();
            } else {
                os = conn.getOutputStream();
                os.write(requestData);
                os.flush();
            }
        } finally {
            if (os != null) {
                os.close();
            }
        }
        SpLog.log("Request executed");

        // get response
        final int responseCode;
        final String headers;
        InputStream is = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            responseCode = conn.getResponseCode();
            SpLog.log("Http: Server responseCode:" + responseCode);
            headers = getHeadersString(conn);

            // Only a status of exactly 200 reads the normal stream; every other status, including
            // other 2xx codes, reads the error stream.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // employ normal stream
                is = conn.getInputStream();
            } else {
                // employ error stream
                is = conn.getErrorStream();
            }

            // read stream; the error stream is null when there is no body
            if (is != null) {
                MiscMethods.fastCopy(is, baos);
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } finally {
                // Disconnect runs even if closing the stream throws.
                conn.disconnect();
            }
        }

        byte[] responseData = baos.toByteArray();
        // In debug builds, a body whose first byte is 0x3C is also logged as UTF-8 text.
        if (CyvaTroApp.DEBUG && responseData != null && responseData.length > 0 && responseData[0] == 0x3C) {
            try {
                SpLog.log("Http content:\n " + new String(responseData, "UTF-8"));
            } catch (Throwable t) {
                SpLog.logException(t);
            }
        }
        return new HttpResponseCont(responseCode, headers, responseData);
    }

    private String getHeadersString(HttpURLConnection connection) {
        Map<String, List<String>> map = connection.getHeaderFields();
        StringBuilder sb = new StringBuilder("");
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            // Entries with an empty key are skipped, since HttpURLConnection keys the status line
            // with null. Values print through List.toString, for example "Key=[a, b]".
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            sb.append(entry.getKey().trim()).append("=").append(entry.getValue()).append("\n");
        }
        return sb.toString();
    }

    private void checkConnection() throws SpcException {
        // Connectivity comes from the legacy injector. The callers check it outside their try
        // blocks, so this code 5 is not remapped.
        if (!InjectorKt.getLegacyInjector().getConnection().isConnection()) {
            // no connection on device
            throw new SpcException(5, "Connection is not available");
        }
    }

    @Override
    public HttpResponseCont httpPost(String baseUrl, String suffix, String headers,
                                     byte[] requestData) throws SpcException {

        checkConnection();

        try {
            final String url = getUrl(baseUrl, suffix);
            HttpURLConnection conn = MiscMethods.createConnection(url, CONNECTION_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            SpLog.log("HttpPost: url " + url);

            // adds headers
            final int ret = setupHeaders(conn, headers);
            // Content-Length is set from the body size only when the caller gave none. A null
            // requestData throws here and ends as code 6.
            if (ret == -1) {
                conn.setRequestProperty("Content-Length", String.valueOf(requestData.length));
            }
            // The body is decoded to a string on every call, though it is only logged in debug
            // builds.
            String dataInString = new String(requestData, "UTF-8");
            if (CyvaTroApp.DEBUG) {
                SpLog.log(getClass().getName() + ":requestData: " + dataInString);
            }
            return executeRequest(conn, requestData);

        } catch (Throwable e) {
            SpLog.logException(TransportToolsJniCallbackImpl.class.getName() + ":postRequest: " + e.toString(), e);
            // Only the message is kept; the cause itself is not attached to the SpcException.
            throw new SpcException(e instanceof IOException ? 5 : 6, e.getMessage());
        }
    }

    @Override
    public HttpResponseCont httpPut(String baseUrl, String suffix, String headers,
                                    byte[] requestData) throws SpcException {

        checkConnection();

        try {
            final String url = getUrl(baseUrl, suffix);
            HttpURLConnection conn = MiscMethods.createConnection(url, CONNECTION_TIMEOUT);
            conn.setRequestMethod("PUT");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            SpLog.log("HttpPut url: " + url);
            // adds headers
            final int ret = setupHeaders(conn, headers);
            if (ret == -1) {
                conn.setRequestProperty("Content-Length", String.valueOf(requestData.length));
            }
            return executeRequest(conn, requestData);

        } catch (Throwable e) {
            SpLog.logException(TransportToolsJniCallbackImpl.class.getName() + ":putRequest: " + e.toString(), e);
            throw new SpcException(e instanceof IOException ? 5 : 6, e.getMessage());
        }
    }

    @Override
    public HttpResponseCont httpGet(String baseUrl, String suffix, String headers) throws SpcException {

        checkConnection();

        try {
            final String url = getUrl(baseUrl, suffix);
            HttpURLConnection conn = MiscMethods.createConnection(url, CONNECTION_TIMEOUT);
            conn.setRequestMethod("GET");

            SpLog.log("HttpGet url: " + url);
            // The Content-Length result is ignored because GET sends no body, which executeRequest
            // handles as a plain connect.
            setupHeaders(conn, headers);
            return executeRequest(conn, null);

        } catch (Throwable e) {
            SpLog.logException(TransportToolsJniCallbackImpl.class.getName() + ":getRequest: " + e.toString(), e);
            throw new SpcException(e instanceof IOException ? 5 : 6, e.getMessage());
        }
    }

}
