/*
 * Helpers and a Robolectric test for choosing PIN and then lock pattern under Settings → App
 * protection. openAppProtection goes through the drawer, the first header and the master-password
 * dialog. chooseMethod opens the protection_methods list and picks a row by label through pick.
 * requestCode drains the recorded startActivityForResult calls and keeps the last code for a
 * class, which Flow.returnResult uses to hand a setup screen's result back to its caller. The test
 * chains set and confirm screens, returns their results innermost first, and checks the stored
 * method and the SHA-256 of the PIN or pattern.
 */
package com.cyvatro.android.activity.preferences.appprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.preferences.LockPatternSetupActivity;
import com.cyvatro.android.activity.preferences.PinSetupActivity;
import com.cyvatro.android.activity.preferences.SettingsActivity;
import com.cyvatro.android.activity.unlock.ProtectionMethod;
import com.cyvatro.android.activity.unlock.ProtectionUnlockTest;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.lockpattern.PasswordGrid;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Settings → App protection: choosing PIN and lock pattern through their setup screens. */
@RunWith(RobolectricTestRunner.class)
public class AppProtectionTest {

    /** Clicks the list row whose item (or its text) is the given one. */
    public static void pick(ListView list, Object item) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // A row matches by reference or by equal String.valueOf text, so both a Preference
            // object and a label string can be passed.
            if (a.getItem(i) == item || String.valueOf(a.getItem(i)).equals(String.valueOf(item))) {
                // The row's view is built and passed so a click listener that reads the clicked
                // view gets one.
                list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
                Flow.idle(300);
                return;
            }
        }
        // fail throws, so a missing row ends the test here.
        fail("no row " + item);
    }

    /** Drawer → Settings → App protection, through the master-password dialog that guards it. */
    public static SettingsActivity openAppProtection(MyDataActivity vault) {
        ProtectionUnlockTest.clickDrawer(vault, R.string.settings);
        SettingsActivity settings = (SettingsActivity) Flow.next(vault);
        ListView headers = settings.getListView();
        // Header 0 is app protection, which asks for the master password before it opens.
        headers.performItemClick(headers.getAdapter().getView(0, null, headers), 0, 0);
        Flow.idle(200);
        Dialog askMp = ShadowDialog.getLatestDialog();
        ((EditText) askMp.findViewById(R.id.passwordEditText)).setText(Flow.PASSWORD);
        askMp.findViewById(R.id.positiveButton).performClick();
        Flow.idle(300);
        // If fragment is already set, the page opened in the same activity; otherwise the page is
        // the activity Flow.next reports.
        Activity page = settings.fragment != null ? settings : Flow.next(settings);
        assertTrue(((SettingsActivity) page).fragment instanceof AppProtectionPreferenceFragment);
        return (SettingsActivity) page;
    }

    public static void clickPreference(SettingsActivity page, String key) {
        PreferenceFragment f = (PreferenceFragment) page.fragment;
        pick(f.getView().findViewById(android.R.id.list), f.findPreference(key));
    }

    /** The protection-method list: picks the method by its label. */
    public static void chooseMethod(SettingsActivity page, ProtectionMethod method) {
        clickPreference(page, "protection_methods");
        // The label resolved from the method's string id must equal the row text exactly.
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.listView), page.getString(method.getNameStringId()));
    }

    /** The request code of the last activity of that class started for a result (the host's record). */
    public static int requestCode(Activity from, Class<? extends Activity> cls) {
        int code = -1;
        // Each call removes one recorded start, so the loop empties the record; later calls see
        // only newer starts, and -1 means none matched.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null; )
            if (r.intent.getComponent().getClassName().equals(cls.getName()))
                code = r.requestCode;
        return code;
    }

    /** The host grants these at install time. */
    public static void grantBiometricPermissions() {
        shadowOf(Flow.app()).grantPermissions(Manifest.permission.USE_BIOMETRIC, Manifest.permission.USE_FINGERPRINT);
    }

    @Test
    public void pinIsSetAndConfirmedThenThePatternIsRedrawnAfterBackAndConfirmedAndEachChoiceIsStored() throws Exception {
        grantBiometricPermissions();
        MyDataActivity vault = Flow.firstRun();
        SpAppManager spAppManager = Flow.app().appComponent.getSpAppManager();
        SettingsPref prefs = Flow.app().appComponent.getSettingsPref();
        SettingsActivity page = openAppProtection(vault);

        chooseMethod(page, ProtectionMethod.PIN);
        // Leaving the master password: confirm that it is kept on the device.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Flow.idle(200);
        PinSetupActivity set = (PinSetupActivity) Flow.next(page);
        // The code is read right after this start, before any later requestCode call on page
        // drains newer records.
        int setCode = requestCode(page, PinSetupActivity.class);
        Flow.type(set, R.id.inputField, "2580");
        PinSetupActivity confirm = (PinSetupActivity) Flow.next(set);
        Flow.type(confirm, R.id.inputField, "1111");
        // A mismatched confirmation keeps the confirm screen open for another try.
        assertFalse("a different PIN is not confirmed", confirm.isFinishing());
        Flow.type(confirm, R.id.inputField, "2580");
        assertTrue(confirm.isFinishing());
        // Results return innermost first, confirm to set, then set to page; the stored values are
        // checked only after page has its result.
        Flow.returnResult(set, requestCode(set, PinSetupActivity.class), confirm);
        assertTrue(set.isFinishing());
        Flow.returnResult(page, setCode, set);
        assertEquals(ProtectionMethod.PIN, spAppManager.getProtectionMethod());
        assertTrue(prefs.isPinProtection());
        // The stored PIN is MiscMethods' SHA-256 of the digits, not the digits themselves.
        assertEquals(MiscMethods.getSHA256Hash("2580"), prefs.getPin());

        chooseMethod(page, ProtectionMethod.LOCKPATTERN);
        LockPatternSetupActivity draw = (LockPatternSetupActivity) Flow.next(page);
        int drawCode = requestCode(page, LockPatternSetupActivity.class);
        PasswordGrid grid = draw.findViewById(R.id.password_grid);
        // Cells 1, 2, 3 form a first pattern that is abandoned by backing out of the confirm
        // screen.
        ProtectionUnlockTest.draw(grid, 1, 2, 3);
        // Back from the confirm screen: the first screen takes a new pattern
        LockPatternSetupActivity back = (LockPatternSetupActivity) Flow.next(draw);
        back.onBackPressed();
        // The backed-out confirm screen's result goes to draw, which stays open to take a new
        // pattern.
        Flow.returnResult(draw, requestCode(draw, LockPatternSetupActivity.class), back);
        assertFalse(draw.isFinishing());
        ProtectionUnlockTest.draw(grid, 1, 4, 7, 8, 9);
        LockPatternSetupActivity again = (LockPatternSetupActivity) Flow.next(draw);
        // Drawing the same cells on the confirm screen finishes it.
        ProtectionUnlockTest.draw((PasswordGrid) again.findViewById(R.id.password_grid), 1, 4, 7, 8, 9);
        assertTrue(again.isFinishing());
        Flow.returnResult(draw, requestCode(draw, LockPatternSetupActivity.class), again);
        Flow.returnResult(page, drawCode, draw);
        assertEquals(ProtectionMethod.LOCKPATTERN, spAppManager.getProtectionMethod());
        assertTrue(prefs.isLockpatternProtection());
        assertFalse(prefs.isPinProtection());
        // The stored pattern is the hash of the cell numbers joined as a string: 1, 4, 7, 8, 9
        // gives "14789".
        assertEquals(MiscMethods.getSHA256Hash("14789"), prefs.getLockpattern());
        // The protection_methods summary switches to the lock-pattern label once the pattern is
        // stored.
        assertEquals(page.getString(R.string.enable_lockpattern_protection),
                ((PreferenceFragment) page.fragment).findPreference("protection_methods").getSummary());
    }
}
