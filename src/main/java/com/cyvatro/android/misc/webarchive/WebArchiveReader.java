/*
 * Parses an archive stream into one main resource plus a URL-keyed map of the remaining entries,
 * then shows the main resource's text in a MyWebView and answers later requests from that map.
 * readWebArchive has to succeed first, because loadToWebView returns false while mainResource is
 * still null. The client that loadToWebView installs asks fromArchive first and falls back to
 * originalClient only for URLs the map lacks. onFinished is the subclass hook, run once on the
 * first finished page load.
 */
package com.cyvatro.android.misc.webarchive;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.webview.MyWebView;
import com.cyvatro.android.misc.webview.oreocompatible.OreoCompatibleWebViewClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Opens a page kept in the XML web archive format older WebViews saved (".webarchive"):
 * &lt;Archive&gt;&lt;mainResource&gt;&lt;ArchiveResource&gt; with url, mimeType, textEncoding and base64
 * data, and the page's files as further ArchiveResource entries under subresources. The page is
 * shown from the archive, its files are served from it, and onFinished is called once the page
 * has loaded. Requests the archive cannot answer go to the client given here.
 */
public abstract class WebArchiveReader {

    /**
     * One parsed archive entry; data is an empty array, never null, when the entry has no data
     * element, while mimeType and encoding stay null when absent.
     */
    public static class Resource {
        public String url;
        public String mimeType;
        public String encoding;
        public byte[] data;
    }

    public final WebViewClient originalClient;
    public Resource mainResource;
    /**
     * Holds subresources by exact URL string; the main resource is never stored here, so its text
     * reaches the view only through loadDataWithBaseURL.
     */
    public final Map<String, Resource> resources = new HashMap<>();

    public WebArchiveReader(WebViewClient originalClient) {
        this.originalClient = originalClient;
    }

    public abstract void onFinished(MyWebView view);

    /**
     * False when the stream is not an archive with a main resource. The stream is closed.
     */
    public boolean readWebArchive(InputStream inputStream) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
            // getElementsByTagName returns matches at any depth in document order, so the main
            // resource and all subresources come from this single pass.
            NodeList entries = document.getElementsByTagName("ArchiveResource");
            for (int i = 0; i < entries.getLength(); i++) {
                Element entry = (Element) entries.item(i);
                Resource resource = new Resource();
                resource.url = childText(entry, "url");
                resource.mimeType = childText(entry, "mimeType");
                resource.encoding = childText(entry, "textEncoding");
                String data = childText(entry, "data");
                // A malformed base64 body throws here, which ends the whole read through the catch
                // below, so the method returns false.
                resource.data = data == null ? new byte[0] : Base64.decode(data, Base64.DEFAULT);
                // Entries without a url are dropped after decoding, even one under mainResource,
                // so an archive whose only main entry lacks a url yields false.
                if (TextUtils.isEmpty(resource.url)) {
                    continue;
                }

                Node parent = entry.getParentNode();
                // The first entry whose direct parent is mainResource wins; any later one takes
                // the map branch like a subresource.
                if (mainResource == null && parent != null && "mainResource".equals(parent.getNodeName())) {
                    mainResource = resource;
                } else if (!resources.containsKey(resource.url)) {
                    resources.put(resource.url, resource);
                }
            }
            return mainResource != null;
        } catch (Exception e) {
            SpLog.logException(e);
            return false;
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                SpLog.logException(e);
            }
        }
    }

    /**
     * Returns the trimmed text of the first direct child with that tag, or null when no child
     * matches; getTextContent joins all the text below that child.
     */
    private static String childText(Element element, String name) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (name.equals(child.getNodeName())) {
                return child.getTextContent().trim();
            }
        }
        return null;
    }

    /**
     * Shows the archived page. baseUrl and historyUrl default to the page's own address. False
     * when nothing was read.
     */
    public boolean loadToWebView(final MyWebView webView, String baseUrl, String historyUrl) {
        if (mainResource == null) {
            return false;
        }
        try {
            // These defaults apply only to the main resource; an unknown charset name makes the
            // String constructor throw, so false is returned before the view's client is replaced.
            String encoding = TextUtils.isEmpty(mainResource.encoding) ? "UTF-8" : mainResource.encoding;
            String mimeType = TextUtils.isEmpty(mainResource.mimeType) ? "text/html" : mainResource.mimeType;
            String html = new String(mainResource.data, encoding);

            webView.setWebViewClient(new OreoCompatibleWebViewClient() {
                // Later page loads in the same view also call onPageFinished; this flag limits
                // onFinished to the first one.
                public boolean finished = false;

                @Override
                @SuppressWarnings("deprecation")
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    WebResourceResponse response = fromArchive(url);
                    // An archive hit wins; with no original client, returning null lets the
                    // WebView fetch the URL itself.
                    if (response != null || originalClient == null) {
                        return response;
                    }
                    return originalClient.shouldInterceptRequest(view, url);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    WebResourceResponse response = fromArchive(request.getUrl().toString());
                    if (response != null || originalClient == null) {
                        return response;
                    }
                    return originalClient.shouldInterceptRequest(view, request);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (!finished) {
                        finished = true;
                        // The outer MyWebView is passed on, not the inner view that this callback
                        // receives.
                        onFinished(webView);
                    }
                }
            });

            // Straight to the inner view: the page text is passed on unchanged.
            webView.getWebView().loadDataWithBaseURL(
                    baseUrl != null ? baseUrl : mainResource.url,
                    html, mimeType, encoding,
                    historyUrl != null ? historyUrl : mainResource.url);
            return true;
        } catch (Exception e) {
            SpLog.logException(e);
            return false;
        }
    }

    /**
     * Lookup is by exact string, so a URL that differs only in its query or fragment misses;
     * mimeType and encoding are passed through as stored, possibly null.
     */
    public final WebResourceResponse fromArchive(String url) {
        Resource resource = resources.get(url);
        if (resource == null) {
            return null;
        }
        // A new stream is made on each call, so every request for the same URL reads the data from
        // its start.
        return new WebResourceResponse(resource.mimeType, resource.encoding, new ByteArrayInputStream(resource.data));
    }
}
