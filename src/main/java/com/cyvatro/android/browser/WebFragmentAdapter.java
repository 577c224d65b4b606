package com.cyvatro.android.browser;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cyvatro.android.activity.WebActivity;
import com.cyvatro.android.fragment.WebFragment;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The browser's tabs, one WebFragment each, in tab order. Pages the pager lets go are only
 * detached, so a tab keeps its web view (WebFragment reuses its view) until the tab is removed.
 * Each tab has a fixed item id, so closing one does not hand its place to another.
 */
public class WebFragmentAdapter extends FragmentPagerAdapter {
    public static final String STATE_TABS = "web_tabs";
    public static final String PREF_RESTORE_TABS = "restore_tabs_urls";

    public final List<WebFragment> fragments = new ArrayList<>();
    public final FragmentManager fragmentManager;
    private final Map<WebFragment, Long> itemIds = new IdentityHashMap<>();
    private long nextItemId = 0;

    @SuppressWarnings("deprecation")
    public WebFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Appends an empty tab. The caller tells the pagers.
     */
    public WebFragment newTab() {
        WebFragment fragment = new WebFragment();
        fragments.add(fragment);
        itemIds.put(fragment, nextItemId++);
        return fragment;
    }

    /**
     * Takes the tab out of the list and out of the fragment manager, which destroys its web view.
     */
    public void remove(int index) {
        WebFragment fragment = fragments.remove(index);
        itemIds.remove(fragment);
        try {
            if (fragment.isAdded() || fragment.isDetached()) {
                fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            } else {
                fragment.destroyWebView();
            }
        } catch (Exception e) {
            SpLog.logException(e);
        }
    }

    /**
     * Destroys every tab's web view and empties the list.
     */
    public void clean() {
        for (WebFragment fragment : fragments) {
            if (fragment != null) {
                fragment.destroyWebView();
            }
        }
        fragments.clear();
        itemIds.clear();
    }

    /**
     * Null for a position with no tab.
     */
    @Override
    public WebFragment getItem(int position) {
        if (position < 0 || position >= fragments.size()) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        Long id = itemIds.get(fragments.get(position));
        return id != null ? id : position;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    public final ArrayList<String> getTabUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (WebFragment fragment : fragments) {
            if (fragment != null && !TextUtils.isEmpty(fragment.getLastUrl())) {
                urls.add(fragment.getLastUrl());
            }
        }
        return urls;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(STATE_TABS, getTabUrls());
    }

    /**
     * One tab for each saved address, which loads when it is opened; at least one tab.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        ArrayList<String> urls = savedInstanceState.getStringArrayList(STATE_TABS);
        if (urls != null) {
            for (String url : urls) {
                newTab().lasturl = url;
            }
        }
        if (fragments.isEmpty()) {
            newTab();
        }
    }

    /**
     * Keeps the open tabs' addresses for the "restore tabs" setting.
     */
    public void saveTabsForRestore(Context context) {
        JSONArray urls = new JSONArray(getTabUrls());
        SharedPreferencesProvider.getCustomSharedPreferences(context).edit()
                .putString(PREF_RESTORE_TABS, urls.toString()).apply();
    }

    /**
     * Reopens the tabs kept by saveTabsForRestore. The first address goes to the current empty
     * tab and loads, the way a link given to the browser does; the others become tabs that load
     * when opened.
     */
    public void restoreTabs(final WebActivity activity) {
        // Only a browser that starts with its single empty tab takes the kept tabs.
        if (fragments.size() != 1 || !TextUtils.isEmpty(fragments.get(0).getLastUrl())) {
            return;
        }
        List<String> urls = new ArrayList<>();
        try {
            JSONArray saved = new JSONArray(SharedPreferencesProvider.getCustomSharedPreferences(activity)
                    .getString(PREF_RESTORE_TABS, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                if (!TextUtils.isEmpty(saved.optString(i))) {
                    urls.add(saved.optString(i));
                }
            }
        } catch (Exception e) {
            SpLog.logException(e);
        }
        if (urls.isEmpty()) {
            return;
        }

        for (int i = 1; i < urls.size(); i++) {
            newTab().lasturl = urls.get(i);
        }
        notifyDataSetChanged();
        activity.tabPagerAdapter.notifyDataSetChanged();
        activity.updateTabWidths();

        if (TextUtils.isEmpty(activity.addressEdit.getText())) {
            activity.addressEdit.setText(urls.get(0));
            activity.addressEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.validateUrlAndLoad();
                }
            }, 750);
        } else {
            newTab().lasturl = urls.get(0);
            fragments.add(1, fragments.remove(fragments.size() - 1));
            notifyDataSetChanged();
            activity.tabPagerAdapter.notifyDataSetChanged();
            activity.updateTabWidths();
        }
    }
}
