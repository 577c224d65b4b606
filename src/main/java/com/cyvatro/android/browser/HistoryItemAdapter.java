/*
 * Fills the address field's dropdown in two steps. performFiltering runs off the main thread and
 * only fetches remote search suggestions. publishResults runs on the main thread: it reads the
 * visited addresses of every tab, keeps those that contain the typed text, and appends the remote
 * suggestions. It then replaces the shared items list. getCount and getItem read only that list,
 * so the dropdown changes only when publishResults runs.
 */
package com.cyvatro.android.browser;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.WebActivity;
import com.cyvatro.android.fragment.WebFragment;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.UrlUtils;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Suggestions for the address field: the pages visited in the open tabs (newest first) that
 * contain the typed text, followed, when "use_google_suggest" is on and the text is a search
 * rather than an address, by Google's search suggestions for it.
 */
public class HistoryItemAdapter extends ArrayAdapter<String> {
    /**
     * The typed text is URL-encoded and appended after q=.
     */
    public static final String SUGGEST_URL = "https://suggestqueries.google.com/complete/search?client=firefox&q=";

    /**
     * The only list the dropdown reads. It is rewritten only in publishResults, on the main
     * thread.
     */
    public final List<String> items = new ArrayList<>();
    public final Filter filter = new HistoryFilter();

    public HistoryItemAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Reads the tabs' back/forward lists, so it must run on the main thread.
     */
    public final List<String> getVisitedUrls() {
        // A LinkedHashSet keeps first-seen order and drops an address that appears in several tabs
        // or more than once in one history.
        Set<String> urls = new LinkedHashSet<>();
        // Outside a WebActivity, or before its adapter exists, no addresses are offered.
        if (!(getContext() instanceof WebActivity) || ((WebActivity) getContext()).webAdapter == null) {
            return new ArrayList<>(urls);
        }
        for (WebFragment fragment : ((WebActivity) getContext()).webAdapter.fragments) {
            if (fragment == null) {
                continue;
            }
            if (fragment.getWebView() != null && fragment.getWebView().getWebView() != null) {
                WebView webView = fragment.getWebView().getWebView();
                WebBackForwardList history = webView.copyBackForwardList();
                // Walks each back/forward list from its last entry to its first, so a tab's newest
                // pages come first; the tabs themselves follow in tab order.
                for (int i = history.getSize() - 1; i >= 0; i--) {
                    addUrl(urls, history.getItemAtIndex(i).getUrl());
                }
            }
            // Added after the history, so a tab with no web view yet still contributes its
            // address. If the address is already in the set, its position does not change.
            addUrl(urls, fragment.getLastUrl());
        }
        return new ArrayList<>(urls);
    }

    private static void addUrl(Set<String> urls, String url) {
        // Empty addresses and addresses that are not web URLs are dropped.
        if (!TextUtils.isEmpty(url) && UrlUtils.isWebUrl(url)) {
            urls.add(url);
        }
    }

    public static boolean looksLikeAddress(String text) {
        return text.contains("://") || UrlUtils.isWebUrl(text)
                || (!text.contains(" ") && (text.contains(".") || text.contains(":") || text.contains("/")));
    }

    public final List<String> loadSuggestions(String text) {
        List<String> suggestions = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            // Blocking network call, so it must stay off the main thread.
            connection = MiscMethods.createConnection(SUGGEST_URL + URLEncoder.encode(text, "UTF-8"), 5000);
            connection.setRequestMethod("GET");
            connection.connect();
            // Any status other than 200 gives an empty list.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                try {
                    MiscMethods.fastCopy(inputStream, outputStream);
                } finally {
                    inputStream.close();
                }
                // The answer is ["typed text", ["suggestion", ...], ...]
                JSONArray words = new JSONArray(new String(outputStream.toByteArray(), "UTF-8")).getJSONArray(1);
                // For ["cook", ["cook rice", "cook pasta"]] the list becomes "cook rice", "cook
                // pasta".
                for (int i = 0; i < words.length(); i++) {
                    suggestions.add(words.getString(i));
                }
            }
        } catch (Exception e) {
            // Network and JSON failures are only logged. What was already added is returned, so
            // the list may be partial or empty.
            SpLog.logException(e);
        } finally {
            if (connection != null) {
                // The connection is closed whether the request succeeded or not.
                connection.disconnect();
            }
        }
        return suggestions;
    }

    public class HistoryFilter extends Filter {

        /**
         * Runs on the filter's thread: only the network suggestions are fetched here.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String text = constraint == null ? "" : constraint.toString().trim();
            List<String> suggestions = new ArrayList<>();
            // The network is skipped for empty text, for text that looks like an address, or when
            // the setting is off; the setting defaults to on.
            if (!text.isEmpty() && !looksLikeAddress(text)
                    && SharedPreferencesProvider.getCustomSharedPreferences(getContext()).getBoolean("use_google_suggest", true)) {
                suggestions = loadSuggestions(text);
            }
            FilterResults results = new FilterResults();
            results.values = suggestions;
            results.count = suggestions.size();
            return results;
        }

        /**
         * Runs on the main thread, where the visited pages can be read; the count the field gets
         * is set here to the full list.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(CyvaTroApp.getLocale());
            Set<String> matches = new LinkedHashSet<>();
            for (String url : getVisitedUrls()) {
                // Both sides are lowercased with the app locale, so matching ignores case. Empty
                // text matches every visited address.
                if (text.isEmpty() || url.toLowerCase(CyvaTroApp.getLocale()).contains(text)) {
                    matches.add(url);
                }
            }
            if (results.values != null) {
                // Suggestions go into the same set, so a suggestion equal to a visited address
                // appears once, at that address's place.
                matches.addAll((List<String>) results.values);
            }

            items.clear();
            items.addAll(matches);
            // The count from performFiltering covered only the suggestions; here it is replaced
            // with the size of the merged list.
            results.count = items.size();
            if (items.isEmpty()) {
                // An empty list invalidates the data; any other result refreshes the rows.
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
