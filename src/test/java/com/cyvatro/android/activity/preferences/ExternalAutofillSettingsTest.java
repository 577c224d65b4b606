package com.cyvatro.android.activity.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.extensions.ff.FFServerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalAutofillSettingsTest {

    @Test
    public void floatingButtonAndNotificationProtectionChoicesAreStored() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SettingsActivity page = SettingsTest.openPage(vault, ExternalAutofillPreferenceFragment.class);
        PreferenceFragment external = (PreferenceFragment) page.fragment;
        SettingsPref settings = SettingsPref.getInstance();
        CheckBoxPreference fab = (CheckBoxPreference) external.findPreference("enable_fab");
        assertTrue(fab.isChecked());

        SettingsTest.clickPreference(external, "enable_fab");
        Flow.waitFor(() -> !settings.isEnabledFab() && !fab.isChecked());

        shadowOf(Flow.app()).clearStartedServices();
        SettingsTest.clickPreference(external, "enable_fab");
        assertTrue(settings.isEnabledFab());
        assertTrue(fab.isChecked());
        // The button lives in the extension service, which starts now.
        Intent[] started = new Intent[1];
        Flow.waitFor(() -> (started[0] = shadowOf(Flow.app()).getNextStartedService()) != null);
        assertEquals(FFServerService.class.getName(), started[0].getComponent().getClassName());

        assertFalse(settings.isOverrideNotifications());
        SettingsTest.clickPreference(external, "override_notifications");
        assertTrue(settings.isOverrideNotifications());
        assertTrue(((CheckBoxPreference) external.findPreference("override_notifications")).isChecked());
    }
}
