/*
 * Shows the sync settings: a sync method chooser plus auto-sync and Wi-Fi-only checkboxes, with
 * their values stored in SettingsPref. Dependencies are injected in onAttach, so onCreateView can
 * use them when it loads the preference XML, wires the listeners and sets the starting state.
 * updateSyncMethodViews keeps the two checkbox rows on screen only for method 1 and sets the
 * chooser summary from entries, so entries must be built before it runs. onResume styles the list
 * once and subscribes to discovery visibility, and onPause disposes that subscription.
 */
package com.cyvatro.android.activity.preferences;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.expiration.ExpirationActivityInvokerKt;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.spc.account.StickyAccountInfo;
import com.cyvatro.android.sync.BrandSyncDetails;
import com.cyvatro.android.sync.LocalSync;
import com.cyvatro.localsync.discovery.Discovery;

import io.reactivex.disposables.Disposable;

import java.util.Arrays;

import javax.inject.Inject;

public class SyncPreferenceFragment extends PreferenceFragment  {

	public Preference syncMethodsPreference;
	public CheckBoxPreference wifiOnlyPreference;
	public CheckBoxPreference autoSyncPreference;
	/**
	 * Labels indexed by sync method number 0, 1 and 2; the dialog lists them in this order, so a
	 * clicked position equals the method number.
	 */
	public CharSequence[] entries;
	/**
	 * Set once the list has been styled, so the styling runs at most once.
	 */
	public boolean mListStyled;
	public Disposable subscribeVisible;
	@Inject public SpAppManager spAppManager;
	@Inject public SettingsPref settingsPref;
	@Inject public BrandSyncDetails brandSyncDetails;
	@Inject public Discovery discovery;
	@Inject public LocalSync localSync;

	/**
	 * Injection happens here so every injected field is set before onCreateView reads it.
	 */
	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		InjectorKt.getAppInjector(activity).inject(this);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_sync);
		
		getActivity().setTitle(getString(R.string.sync_settings));

		syncMethodsPreference = findPreference("sync_methods");
		autoSyncPreference = (CheckBoxPreference) findPreference("auto_sync");
		wifiOnlyPreference = (CheckBoxPreference) findPreference("wifi_only");
		entries = new CharSequence[]{getString(R.string.no_sync),
				getString(R.string.cloud_sync), getString(R.string.local_sync)};

		final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.simple_list_item, Arrays.asList(entries));
		final StickyAccountInfo stickyAccountInfo = spAppManager.getStickyAccountInfo();

		// When disabled, the chooser row is taken off the screen but is still configured below,
		// and updateSyncMethodViews forces method 1.
		if (!brandSyncDetails.getSyncMethodSettingEnabled()) {
			getPreferenceScreen().removePreference(syncMethodsPreference);
		}

		syncMethodsPreference.setOnPreferenceClickListener(preference -> {
			// Free or expired accounts are sent to the license screen instead of the dialog; the
			// account info is read once, when the view is created.
			if (stickyAccountInfo.isFreeOrExpired()) {
				ExpirationActivityInvokerKt.startFreeLicenseActivity(getActivity());
				return true;
			}
			SPDialog dialog = new SPDialog(getActivity());
			dialog.setTitle(R.string.sync_methods);
			dialog.setItems(adapter, (parent, view1, which, id) -> {
				// The clicked position is stored directly as the method number, e.g. position 2
				// saves local sync and then starts a local sync run.
				settingsPref.setSyncMethod(which);
				updateSyncMethodViews(which);
				// 2 = local sync
				if (which == 2) {
					localSync.doLocalSync(getActivity());
				}
			});
			dialog.show();
			return true;
		});

		// The starting state is read from brandSyncDetails, not from settingsPref.
		updateSyncMethodViews(brandSyncDetails.getSyncMethod());

		autoSyncPreference.setChecked(settingsPref.isAutoSync());
		// Returning true accepts the change so the checkbox updates, and the new value is also
		// written to settingsPref.
		autoSyncPreference.setOnPreferenceChangeListener((preference, newValue) -> {
			settingsPref.setAutoSync((Boolean) newValue);
			return true;
		});

		wifiOnlyPreference.setChecked(settingsPref.isWifiOnlySync());
		wifiOnlyPreference.setOnPreferenceChangeListener((preference, newValue) -> {
			settingsPref.setWifiOnlySync((Boolean) newValue);
			return true;
		});

		return view;
	}

	// syncType: 0 = no sync, 1 = cloud sync, 2 = local sync
	public final void updateSyncMethodViews(int syncType) {
        // For example a stored method 0 still shows the cloud rows and summary when the method
        // setting is disabled.
        if (!brandSyncDetails.getSyncMethodSettingEnabled()) {
            syncType = 1;
        }
        // A value outside 0 to 2 matches no case and leaves the rows and the summary as they were.
        switch (syncType) {
            case 0: {
                getPreferenceScreen().removePreference(autoSyncPreference);
                getPreferenceScreen().removePreference(wifiOnlyPreference);
                syncMethodsPreference.setSummary(entries[0]);
                break;
            }
            case 1: {
                getPreferenceScreen().removePreference(autoSyncPreference);
                getPreferenceScreen().removePreference(wifiOnlyPreference);
                // Both rows are removed before being added back, so method 1 always ends with them
                // on the screen whatever the previous state.
                getPreferenceScreen().addPreference(autoSyncPreference);
                getPreferenceScreen().addPreference(wifiOnlyPreference);
                syncMethodsPreference.setSummary(entries[1]);
                break;
            }
            case 2: {
                getPreferenceScreen().removePreference(autoSyncPreference);
                getPreferenceScreen().removePreference(wifiOnlyPreference);
                syncMethodsPreference.setSummary(entries[2]);
                break;
            }
        }
    }


	@Override
	public void onResume() {
		super.onResume();
		if (!mListStyled) {
			final View v = getView();
			// Styling waits until the view exists and is retried on a later resume if it does not.
			if (v != null) {
				final ListView v2 = v.findViewById(android.R.id.list);
				v2.setSelector(new ColorDrawable(Color.TRANSPARENT));
				v2.setDivider(new ColorDrawable(Color.TRANSPARENT));
				v2.setCacheColorHint(Color.TRANSPARENT);
				v2.setPadding(0, 0, 0, 0);
				mListStyled = true;
			}
		}
		// A new discovery subscription is made on each resume and disposed in onPause, so it is
		// active only while the fragment is in front.
		subscribeVisible = discovery.subscribeVisible(getActivity());
	}

	@Override public void onPause() {
		subscribeVisible.dispose();
		super.onPause();
	}
}
