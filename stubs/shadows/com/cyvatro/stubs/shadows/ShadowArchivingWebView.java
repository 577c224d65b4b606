/*
 * Stands in for the page saving of the device's WebView renderer (WebView.saveWebArchive), which
 * Robolectric's WebView lacks. Everything else is Robolectric's ShadowWebView. Saving fetches the
 * page the view shows and writes it as a one-part MHTML archive (the format the renderer writes
 * from API 19 on), then answers the callback with the file name, or null when the page cannot be
 * read or written.
 * It also gives the print adapter (WebView.createPrintDocumentAdapter) that Robolectric's WebView
 * leaves null. A printer is a device: the adapter is a plain stand-in that lays out a one-page
 * document under the job's name and renders nothing.
 */
package com.cyvatro.stubs.shadows;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@Implements(WebView.class)
public class ShadowArchivingWebView extends ShadowWebView {

    @Implementation
    protected void saveWebArchive(String filename) {
        saveWebArchive(filename, false, null);
    }

    @Implementation
    protected void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
        String file = autoname ? new File(basename, "page.mht").getPath() : basename;
        String saved = null;
        try {
            String url = getUrl();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            String boundary = "----MultipartBoundary--saved--";
            String head = "Snapshot-Content-Location: " + url + "\r\n"
                    + "MIME-Version: 1.0\r\n"
                    + "Content-Type: multipart/related; type=\"text/html\"; boundary=\"" + boundary + "\"\r\n\r\n"
                    + "--" + boundary + "\r\n"
                    + "Content-Type: text/html\r\n"
                    + "Content-Location: " + url + "\r\n\r\n";
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(head.getBytes(StandardCharsets.UTF_8));
                body.writeTo(out);
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            saved = file;
        } catch (Exception e) {
            new File(file).delete();
        }
        if (callback != null) {
            callback.onReceiveValue(saved);
        }
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter() {
        return createPrintDocumentAdapter("default");
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName).setPageCount(1).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal, WriteResultCallback callback) {
                callback.onWriteFailed("No renderer on this host");
            }
        };
    }
}
