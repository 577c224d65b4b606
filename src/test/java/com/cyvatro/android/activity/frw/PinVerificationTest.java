/*
 * Connects on an account that the shadowed native API marks as needing device authorization, which
 * leads from the connect screen to PinVerificationActivity. A wrong PIN must show the message for
 * result code 4003 and leave the app locked. The PIN read from the shadow's mailbox for the
 * account must then open the vault.
 */
package com.cyvatro.android.activity.frw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvatro.android.Flow;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.stubs.shadows.ShadowSpcJniApiImpl;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First run on an account that requires device authorization: the PIN mailed to the owner. */
@RunWith(RobolectricTestRunner.class)
public class PinVerificationTest {

    @Test
    public void aNewDeviceConnectsWithTheMailedPinOnly() throws Exception {
        Flow.registerAccount();
        ShadowSpcJniApiImpl.requireDeviceAuthorization(Flow.EMAIL);
        FrwActivity_3_1 connect = Flow.connectScreen();
        Flow.type(connect, R.id.emailField, Flow.EMAIL);
        Flow.type(connect, R.id.passwordField, Flow.PASSWORD);
        Flow.click(connect, R.id.connectButton);
        PinVerificationActivity pinScreen = (PinVerificationActivity) Flow.next(connect);

        String pin = ShadowSpcJniApiImpl.mailbox(Flow.EMAIL);
        // The wrong PIN is chosen so it cannot equal the mailed one. For example, a mailed PIN
        // starting with "1" gets "22222", and any other mailed PIN gets "11111".
        Flow.type(pinScreen, R.id.inputField, pin.startsWith("1") ? "22222" : "11111");
        Flow.click(pinScreen, R.id.continueButton);
        String invalid = SpDialogs.getMessageForSpcResultCode(4003, null);
        Flow.waitFor(() -> invalid.equals(Flow.snackbar(pinScreen)));
        assertFalse(Flow.app().appComponent.getSpAppManager().isUnlocked());

        // The same PIN screen takes the correct PIN after the rejected one, so a failed try does
        // not end the verification.
        Flow.type(pinScreen, R.id.inputField, pin);
        Flow.click(pinScreen, R.id.continueButton);
        Flow.vault(pinScreen);
        assertTrue(Flow.app().appComponent.getSpAppManager().isUnlocked());
    }
}
