/*
 * Follows the autofill prompt from the first visit to the vault through to the system picker and
 * back. The test first sets up a device that supports autofill, and registers a settings activity
 * with a filter for ACTION_REQUEST_SET_AUTOFILL_SERVICE so that the app's intent resolves. It then
 * runs the first-run flow, builds the prompt activity from the intent the vault started, presses
 * turn on, and plays the return from settings with pause and resume.
 */
package com.cyvatro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.autofill.AutofillManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AutofillWorkflowActivityTest {

    @Test
    public void firstVaultVisitPromptsOnceAndTurnOnOpensTheSystemAutofillPicker() throws Exception {
        CyvaTroApp app = Flow.app();
        // A device with the autofill framework: the start-up check enables the app's autofill service.
        shadowOf(app.getSystemService(android.view.autofill.AutofillManager.class)).setAutofillSupported(true);
        // The start-up check runs only after autofill support has been switched on, so it sees a
        // device with the framework.
        AutofillManager.checkRelevantAutofill(app);
        // The device's settings app offers the autofill-service picker.
        ComponentName picker = new ComponentName("com.android.settings", "com.android.settings.AutofillPicker");
        // The picker activity is registered in the shadow package manager so that an activity
        // exists to match the filter added below.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter matches the app's intent exactly: the action, the default category and a data
        // URI of the form package:<app package>.
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);

        MyDataActivity vault = Flow.firstRun();
        Intent prompt = Flow.nextIntent(vault);
        assertEquals(AutofillWorkflowActivity.class.getName(), prompt.getComponent().getClassName());
        // The flag is already cleared when the prompt is started, so a later visit to the vault
        // does not ask again.
        assertFalse(SettingsPref.getInstance().isNeedToDisplayAutofill());

        // The controller is built here instead of through Flow.start, so the test keeps it and can
        // pause and resume the screen later.
        ActivityController<AutofillWorkflowActivity> screen = Robolectric.buildActivity(AutofillWorkflowActivity.class, prompt).setup();
        Flow.click(screen.get(), R.id.turn_on);
        Intent system = Flow.nextIntent(screen.get());
        assertEquals(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE, system.getAction());
        assertEquals("package:" + app.getPackageName(), system.getDataString());
        // While the system settings screen is open, the app records a pending wait for the user's
        // return.
        assertTrue(AutofillManager.isExistsWaitSettingsTasks());

        // Back from the system settings: the wait ends and the prompt, having no other engine to offer, closes.
        screen.pause().resume();
        // The pause followed by resume is how the return from the settings screen is played; it
        // ends the wait.
        assertFalse(AutofillManager.isExistsWaitSettingsTasks());
        assertTrue(screen.get().isFinishing());
    }
}
