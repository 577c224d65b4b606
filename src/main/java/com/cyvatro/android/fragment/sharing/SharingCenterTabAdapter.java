/*
 * Backs a tab pager with two parallel lists filled by addFragment, so position i in each list
 * belongs to tab i.
 */
package com.cyvatro.android.fragment.sharing;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the sharing center's tabs. Fragments and titles are shown in the order they were
 * added.
 */
public class SharingCenterTabAdapter extends FragmentPagerAdapter {

    /**
     * Must stay the same length as titles; addFragment appends to both together, but direct
     * changes to these public lists can break that.
     */
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public SharingCenterTabAdapter(FragmentManager fragmentManager) {
        // Only the fragment on screen is resumed; the others stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from fragments alone, so a missing title makes getPageTitle throw.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
