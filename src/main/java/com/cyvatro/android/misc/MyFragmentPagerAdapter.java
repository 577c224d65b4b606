/*
 * Keeps a stack of screen fragments in which the last list element is the current screen. pushItem
 * first offers a screen item to the sharing plugin. If the plugin does not take it, pushItem
 * builds the matching fragment, appends it and fires currentScreenUpdates. navigateBack pops the
 * top fragment and fires again. onSaveInstanceState writes the stack's screen items into a Bundle
 * under ordered keys, and restoreInstanceState replays them through pushItem. Restoring onto a
 * non-empty stack appends after the entries already there.
 */
package com.cyvatro.android.misc;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.cyvatro.android.feedback.FeedbackFragment;
import com.cyvatro.android.feedback.FeedbackScreenItem;
import com.cyvatro.android.fragment.AppAccountFragment;
import com.cyvatro.android.fragment.BookmarkFragment;
import com.cyvatro.android.fragment.MemoFragment;
import com.cyvatro.android.fragment.PasswordGeneratorFragment;
import com.cyvatro.android.fragment.SPItemFragment;
import com.cyvatro.android.fragment.WebAccountFragment;
import com.cyvatro.android.fragment.identity.BankAccountFragment;
import com.cyvatro.android.fragment.identity.CreditCardFragment;
import com.cyvatro.android.fragment.identity.IdentityFragment;
import com.cyvatro.android.fragment.sharing.SharingNavigationPlugin;
import com.cyvatro.android.lists.SPItemsListFragment;
import com.cyvatro.android.lists.SPItemsMainListFragment;
import com.cyvatro.android.lists.SPItemsSearchListFragment;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.model.MainListScreenItem;
import com.cyvatro.android.model.PasswordGeneratorScreenItem;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.model.SearchScreenItem;
import com.cyvatro.android.model.SpItemGroupScreenItem;
import com.cyvatro.android.model.SpItemScreenItem;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountWeb;
import com.cyvatro.android.model.bm.Bookmark;
import com.cyvatro.android.model.id.Identity;
import com.cyvatro.android.model.id.IdentityBankAccount;
import com.cyvatro.android.model.id.IdentityCreditCard;
import com.cyvatro.android.model.memo.Memo;
import com.cyvatro.android.model.sharing.AnySharingScreenItem;
import com.cyvatro.android.model.sharing.SharingItemTabsScreenItem;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyFragmentPagerAdapter {
    /**
     * Events carry no data; each one only means "re-read the top of the stack". The default value
     * makes every new subscriber get one event at once.
     */
    public final BehaviorRelay<Object> currentScreenUpdates = BehaviorRelay.createDefault(new Object());
    public final List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Built in the constructor with a reference to this adapter.
     */
    public final SharingNavigationPlugin sharingNavigationPlugin;

    public MyFragmentPagerAdapter() {
        sharingNavigationPlugin = new SharingNavigationPlugin(this);
    }

    /**
     * Emits the top fragment once on subscription and again after every push or back navigation.
     */
    public Observable<Fragment> currentScreenFragmentObservable() {
        return currentScreenUpdates.hide()
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object event) {
                        // Without this filter, map would return null on an empty stack, and RxJava
                        // 2 ends the stream with a NullPointerException when a mapper returns
                        // null.
                        return !fragments.isEmpty();
                    }
                })
                .map(new Function<Object, Fragment>() {
                    @Override
                    public Fragment apply(Object event) {
                        return getCurrentScreenFragment();
                    }
                });
    }

    public Fragment getCurrentScreenFragment() {
        if (fragments.isEmpty()) {
            return null;
        } else {
            return fragments.get(fragments.size() - 1);
        }
    }

    /**
     * On an empty stack the index is -1, and ArrayList.get throws an index-out-of-bounds exception
     * instead of returning null.
     */
    public ScreenItem getCurrentScreenItem() {
        return getScreenItem(fragments.size() - 1);
    }

    /**
     * Returns null for fragments that do not implement ScreenItemOwnerFragment, so callers must
     * handle null as well as a real item.
     */
    public final ScreenItem getScreenItem(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment instanceof ScreenItemOwnerFragment) {
            return ((ScreenItemOwnerFragment) fragment).getScreenItem();
        } else {
            return null;
        }
    }

    public int getCount() {
        return fragments.size();
    }

    /**
     * Does not fire currentScreenUpdates; navigateBack fires it itself, while clean and
     * checkResume leave observers on the last fragment they saw.
     */
    public void remove(int position) {
        fragments.remove(position);
    }

    /**
     * When the sharing plugin returns true, it has handled the item and nothing here runs. Any
     * item type not matched below throws IllegalStateException, which also aborts a restore in
     * progress.
     */
    public void pushItem(ScreenItem item) {
        if (!sharingNavigationPlugin.pushItem(item)) {
            if (item instanceof FeedbackScreenItem) {
                FeedbackFragment fragment = new FeedbackFragment();
                fragment.screenItem = (FeedbackScreenItem)item;
                pushScreenFragment(fragment);
            } else if (item instanceof SearchScreenItem) {
                SPItemsSearchListFragment fragment = new SPItemsSearchListFragment();
                fragment.setScreenItem((SearchScreenItem)item);
                pushScreenFragment(fragment);
            } else if (item instanceof MainListScreenItem) {
                SPItemsMainListFragment fragment = new SPItemsMainListFragment();
                fragment.setScreenItem((MainListScreenItem)item);
                pushScreenFragment(fragment);
            } else if (item instanceof SpItemGroupScreenItem) {
                SPItemsListFragment fragment = new SPItemsListFragment();
                fragment.setScreenItem((SpItemGroupScreenItem)item);
                pushScreenFragment(fragment);
            } else if (item instanceof SpItemScreenItem) {
                pushSpItemFragment((SpItemScreenItem)item);
            } else if (item instanceof PasswordGeneratorScreenItem) {
                PasswordGeneratorFragment fragment = new PasswordGeneratorFragment();
                fragment.setScreenItem((PasswordGeneratorScreenItem)item);
                pushScreenFragment(fragment);
            } else {
                throw new IllegalStateException("Unhandled screen item");
            }
        }
    }

    /**
     * Chooses the fragment class from the concrete SPItem type and throws for any other type.
     * startEdit runs only after the fragment is on the stack and observers have been told, so a
     * brand-new item opens straight in edit mode.
     */
    public final void pushSpItemFragment(SpItemScreenItem screenItem) {
        SPItem spItem = screenItem.getSpItem();
        SPItemFragment fragment;
        if (spItem instanceof Memo) {
            fragment = new MemoFragment();
        } else if (spItem instanceof AccountApp) {
            fragment = new AppAccountFragment();
        } else if (spItem instanceof AccountWeb) {
            fragment = new WebAccountFragment();
        } else if (spItem instanceof Identity) {
            fragment = new IdentityFragment();
        } else if (spItem instanceof IdentityCreditCard) {
            fragment = new CreditCardFragment();
        } else if (spItem instanceof IdentityBankAccount) {
            fragment = new BankAccountFragment();
        } else if (spItem instanceof Bookmark) {
            fragment = new BookmarkFragment();
        } else {
            throw new IllegalStateException("Unhandled SPItem");
        }

        fragment.setScreenItem(screenItem);
        pushScreenFragment(fragment);
        if (spItem.isNew()) {
            fragment.startEdit();
        }
    }

    public void pushScreenFragment(Fragment fragment) {
        fragments.add(fragment);
        currentScreenUpdates.accept(new Object());
    }

    /**
     * On an empty stack this only logs, but it still fires the relay. The filter in
     * currentScreenFragmentObservable then swallows that event.
     */
    public void navigateBack() {
        if (getCount() > 0) {
            remove(getCount() - 1);
        } else {
            SpLog.logError("navigateBack - no more fragments");
        }
        currentScreenUpdates.accept(new Object());
    }

    /**
     * Removes from the top down and fires no update.
     */
    public void clean() {
        for (int fragmentIndex = getCount() - 1; fragmentIndex >= 0 ; fragmentIndex--) {
            remove(fragmentIndex);
        }
    }

    /**
     * Keys use the 1-based stack position. For a stack of main list, group, new memo and existing
     * memo, the keys are spItem_1, spItem_2 and spItem_4, with the new memo skipped. The key list
     * keeps stack order, so a restore rebuilds the stack bottom to top.
     */
    public void onSaveInstanceState(Bundle outState) {
        ArrayList<String> keys = new ArrayList<String>();
        for (int i = 0; i < fragments.size(); i++) {
            int position = i + 1;
            ScreenItem screenItem = getScreenItem(i);
            // Fragments that own no screen item are not saved.
            if (screenItem == null) {
                continue;
            }
            // We cant save just new SpItems
            if ((screenItem instanceof SpItemScreenItem) && ((SpItemScreenItem)screenItem).isNew()) {
                continue;
            }
            // Of the sharing screens only the item tabs screen is saved
            if ((screenItem instanceof AnySharingScreenItem) && !(screenItem instanceof SharingItemTabsScreenItem)) {
                continue;
            }
            String itemKey = "spItem_" + position;
            keys.add(itemKey);
            outState.putSerializable(itemKey, screenItem);
        }
        // Written even when empty, so a restore always finds a key list after a save.
        outState.putStringArrayList("spitems_keys", keys);
    }

    /**
     * Pushes each saved item in key-list order through pushItem. A Bundle without the key list
     * restores nothing, and new items are skipped here too.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        List<String> keysToRestore = savedInstanceState.getStringArrayList("spitems_keys");
        if (keysToRestore != null) {
            for (String key : keysToRestore) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                ScreenItem screenItem = (ScreenItem)savedInstanceState.getSerializable(key);
                if (screenItem != null) {
                    // We cant restore just new SpItems
                    if ((screenItem instanceof SpItemScreenItem) &&
                            ((SpItemScreenItem) screenItem).isNew())
                    {
                        continue;
                    }
                    pushItem(screenItem);
                }
            }
        }
    }

    /**
     * Drops every SPItemFragment whose checkResume returns false. Iterator.remove avoids a
     * ConcurrentModificationException while the list is being walked. No update is fired.
     */
    public void checkResume() {
        final Iterator<Fragment> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment instanceof SPItemFragment) {
                if (!((SPItemFragment) fragment).checkResume()) {
                    iterator.remove();
                }
            }
        }
    }
}
