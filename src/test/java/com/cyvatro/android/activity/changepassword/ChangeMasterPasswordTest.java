/*
 * Runs the first-run wizard, changes the master password from the app-protection settings, then
 * logs out and checks that only the new password unlocks the vault. Setup, typing, clicking and
 * waiting go through the helpers in Flow, AppProtectionTest and ProtectionUnlockTest. The app
 * component's connection listener switches the app between offline and online. The offline attempt
 * comes first and its dialog is dismissed before the online attempt, so the second click's result
 * is read on its own.
 */
package com.cyvatro.android.activity.changepassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.preferences.SettingsActivity;
import com.cyvatro.android.activity.preferences.appprotection.AppProtectionTest;
import com.cyvatro.android.activity.unlock.UnlockActivity;
import com.cyvatro.android.activity.unlock.ProtectionUnlockTest;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.misc.SPDialog;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangeMasterPasswordTest {

    /**
     * Differs from Flow.PASSWORD, so the old password must fail after the change. The mismatched
     * confirmation typed later differs from this value only in its last digit.
     */
    private static final String NEW_PASSWORD = "Fresh-Master-456";

    @Test
    public void afterTheChangeUnlockAcceptsTheNewPasswordAndRefusesTheOld() throws Exception {
        AppProtectionTest.grantBiometricPermissions();
        MyDataActivity vault = Flow.firstRun();
        SpAppManager spAppManager = Flow.app().appComponent.getSpAppManager();
        SettingsActivity page = AppProtectionTest.openAppProtection(vault);

        // With the connection marked offline, the password preference shows a dialog titled with
        // the error string and starts no activity.
        Flow.app().appComponent.getConnection().connectionStateListener.setState(false);
        AppProtectionTest.clickPreference(page, "password");
        assertEquals(page.getString(R.string.error), ((SPDialog) ShadowDialog.getLatestDialog()).title);
        assertNull("offline, nothing starts", Flow.nextIntent(page));
        ShadowDialog.getLatestDialog().dismiss();

        // Online, as after an HTTP call that went through (the host has no reachable network).
        Flow.app().appComponent.getConnection().connectionStateListener.setState(true);
        AppProtectionTest.clickPreference(page, "password");
        ChangeMasterPasswordActivity change = (ChangeMasterPasswordActivity) Flow.next(page);
        Flow.type(change, R.id.passwordField, NEW_PASSWORD);
        Flow.click(change, R.id.nextButton);
        Flow.type(change, R.id.confirmPasswordField, "Fresh-Master-457");
        Flow.click(change, R.id.createButton);
        // A confirmation that does not match keeps the change screen open. The test then retypes
        // only the confirmation field and clicks create again, so it stays on the second step.
        assertTrue("a different confirmation changes nothing", !change.isFinishing());
        Flow.type(change, R.id.confirmPasswordField, NEW_PASSWORD);
        Flow.click(change, R.id.createButton);
        // The change completes after the click returns rather than inside it, so the test polls
        // until the screen finishes.
        Flow.waitFor(change::isFinishing);

        UnlockActivity unlock = ProtectionUnlockTest.logOut(vault);
        ProtectionUnlockTest.enterMasterPassword(unlock, Flow.PASSWORD);
        // After the old password the manager must still be locked. The same unlock screen then
        // takes the new password, which must lead back into the vault.
        assertTrue("the old password is refused", spAppManager.isLocked());
        ProtectionUnlockTest.enterMasterPassword(unlock, NEW_PASSWORD);
        ProtectionUnlockTest.backInTheVault(vault, unlock);
    }
}
