/*
 * Checks that a locked vault stays locked after a wrong master password and opens with the right
 * one. The test locks through the manager and takes the unlock screen that follows the vault. It
 * first types the password with one extra character and expects the retry message, the
 * forgot-password link, a still-locked manager and an open screen. Then it types the real password
 * and expects the screen to finish, the manager to be unlocked and the stored credentials to hold
 * the account's e-mail.
 */
package com.cyvatro.android.activity.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.core.SpAppManager;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockUnlockTest {

    @Test
    public void afterLockOnlyTheMasterPasswordUnlocks() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SpAppManager spAppManager = Flow.app().appComponent.getSpAppManager();
        spAppManager.lock();
        UnlockActivity unlock = (UnlockActivity) Flow.next(vault);
        Flow.waitFor(() -> unlock.findViewById(R.id.passwordEditText) != null);

        Flow.type(unlock, R.id.passwordEditText, Flow.PASSWORD + "x");
        Flow.click(unlock, R.id.unlockButton);
        Flow.waitFor(() -> unlock.getString(R.string.try_again).equals(Flow.snackbar(unlock)));
        assertTrue("the forgot-password link shows", unlock.findViewById(R.id.forgotText).isShown());
        assertFalse(spAppManager.isUnlocked());
        assertFalse(unlock.isFinishing());

        Flow.type(unlock, R.id.passwordEditText, Flow.PASSWORD);
        Flow.click(unlock, R.id.unlockButton);
        Flow.waitFor(unlock::isFinishing);
        assertTrue(spAppManager.isUnlocked());
        assertEquals(Flow.EMAIL, spAppManager.getSpCredentials().getUsername());
    }
}
