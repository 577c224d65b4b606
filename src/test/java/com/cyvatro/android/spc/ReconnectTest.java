package com.cyvatro.android.spc;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.unlock.ProtectionUnlockTest;
import com.cyvatro.android.activity.unlock.UnlockActivity;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.stubs.shadows.ShadowSpcJniApiImpl;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The master password changed on another device: the next connect asks for it and the app takes it. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    private static final String NEW_PASSWORD = "Fresh-Master-456";

    @Test
    public void theNewPasswordReconnectsAndThenUnlocksInsteadOfTheOld() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SpAppManager spAppManager = Flow.app().appComponent.getSpAppManager();
        ShadowSpcJniApiImpl.changeMasterPassword(Flow.EMAIL, NEW_PASSWORD);

        // This device still unlocks with the old password; back in the vault online (as after an
        // HTTP call that went through), the connect after the unlock is refused.
        UnlockActivity unlock = ProtectionUnlockTest.logOut(vault);
        ProtectionUnlockTest.enterMasterPassword(unlock, Flow.PASSWORD);
        Flow.waitFor(() -> spAppManager.isUnlocked() && unlock.isFinishing());
        Flow.app().appComponent.getConnection().connectionStateListener.setState(true);
        Flow.comeBack(vault);
        Flow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SPDialog && ShadowDialog.getLatestDialog().isShowing()
                && vault.getString(R.string.master_required).equals(((SPDialog) ShadowDialog.getLatestDialog()).title));
        Dialog asked = ShadowDialog.getLatestDialog();
        ((EditText) asked.findViewById(R.id.passwordEditText)).setText(NEW_PASSWORD);
        asked.findViewById(R.id.positiveButton).performClick();
        Flow.waitFor(() -> NEW_PASSWORD.equals(spAppManager.getSpCredentials().getMasterPassword()));
        // The connect and the sync after it go on behind a progress dialog; locking before it closes
        // would take the credentials from under them.
        Flow.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        UnlockActivity again = ProtectionUnlockTest.logOut(vault);
        ProtectionUnlockTest.enterMasterPassword(again, Flow.PASSWORD);
        assertTrue("the old password is refused", spAppManager.isLocked());
        ProtectionUnlockTest.enterMasterPassword(again, NEW_PASSWORD);
        ProtectionUnlockTest.backInTheVault(vault, again);
    }
}
