/*
 * Shows account preferences loaded from XML in a list stripped of selector, divider, cache color
 * hint and padding, and keeps the "stickyid" entry's summary set to the account username. While
 * resumed, it subscribes to the account info stream unless the app is locked. onPause disposes
 * that subscription, so updates stop whenever the screen is not in the foreground.
 */
package com.cyvatro.android.activity.preferences;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.account.StickyAccountInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import javax.inject.Inject;

public abstract class BaseAccountPreferencesFragment extends PreferenceFragment {
    public Preference stickyIDPref;
    /**
     * Set on every onResume and disposed on every onPause. A no-op Disposable is used while locked
     * so onPause can always call dispose.
     */
    public Disposable subscriptions;

    @Inject
    public SpAppManager spAppManager;
    @Inject
    public SpcManager spcManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        ListView list = v.findViewById(android.R.id.list);
        list.setSelector(new ColorDrawable(0));
        list.setDivider(new ColorDrawable(0));
        list.setCacheColorHint(0);
        list.setPadding(0, 0, 0, 0);
        addPreferencesFromResource(R.xml.preferences_stickyid);

        String brand = getString(R.string.brand_account);
        getActivity().setTitle(getString(R.string.my_stickyaccount, brand));

        // Looked up after addPreferencesFromResource so the key can be found; updateLicenseView
        // writes into it.
        stickyIDPref = findPreference("stickyid");

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(spAppManager.isLocked()){
            this.subscriptions = Disposables.empty();
        }
        else {
            this.subscriptions = spcManager.getStickyAccountInfoObservable().subscribe(this::updateLicenseView);
        }
    }

    @Override
    public void onPause() {
        this.subscriptions.dispose();

        super.onPause();
    }

    /**
     * Called for each account info emission while subscribed; replaces the summary with the
     * username.
     */
    public void updateLicenseView(StickyAccountInfo result) {
        stickyIDPref.setSummary(result.getUsername());
    }
}
