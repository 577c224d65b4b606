/*
 * Runs a two-factor sign-in end to end. It registers an account, turns two-factor on through
 * ShadowSpcJniApiImpl to get the shared key, connects, and answers the dialog with a code computed
 * here from that key. At the first unlock after the master password, a code one off from the right
 * one is refused and the right one is accepted. The second unlock goes through the no-code link
 * and types the bypass code from ShadowSpcJniApiImpl.mailbox. code depends on the current
 * 30-second step, so it is called right before each use.
 */
package com.cyvatro.android.activity.unlock;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.frw.FrwActivity_3_1;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.unlock.protectionfragment.TFABypassCodeFragment;
import com.cyvatro.android.activity.unlock.protectionfragment.TFACodeFragment;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.stubs.shadows.ShadowSpcJniApiImpl;
import com.eset.passwordmanager.R;
import com.google.common.io.BaseEncoding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Two-factor authentication: at first run the database takes the key, each unlock asks for a code. */
@RunWith(RobolectricTestRunner.class)
public class TfaUnlockTest {

    /** What an authenticator app shows for the key now (RFC 6238: HMAC-SHA1, 30 s, 6 digits). */
    private static String code(String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(BaseEncoding.base32().decode(key), "HmacSHA1"));
        // The counter is the number of whole 30-second steps since the epoch, written as 8 bytes
        // in ByteBuffer's default big-endian order.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000).array());
        // An HMAC-SHA1 result is 20 bytes, so hash[19] is the last byte. Its low four bits give an
        // offset from 0 to 15, and the four bytes read from there end at index 18 at most.
        int offset = hash[19] & 0xf;
        // Masking the sign bit and taking the remainder by a million leaves at most six digits.
        // They are zero-padded, so 42 becomes 000042.
        return String.format(Locale.ROOT, "%06d", (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1000000);
    }

    private static void enterCode(UnlockActivity unlock, String code) {
        Flow.type(unlock, R.id.tfaCodeEditText, code);
        Flow.click(unlock, R.id.unlockButton);
        Flow.idle(500);
    }

    @Test
    public void firstRunAndEachUnlockTakeTheCodeOrAMailedBypassCode() throws Exception {
        Flow.registerAccount();
        String key = ShadowSpcJniApiImpl.turnOnTfa(Flow.EMAIL);
        FrwActivity_3_1 connect = Flow.connectScreen();
        Flow.type(connect, R.id.emailField, Flow.EMAIL);
        Flow.type(connect, R.id.passwordField, Flow.PASSWORD);
        Flow.click(connect, R.id.connectButton);
        // The wait is for a dialog that has the code field, not just any latest dialog.
        Flow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tfaEditText) != null);
        Dialog asked = ShadowDialog.getLatestDialog();
        ((EditText) asked.findViewById(R.id.tfaEditText)).setText(code(key));
        asked.findViewById(R.id.okButton).performClick();
        MyDataActivity vault = Flow.vault(connect);
        SpAppManager spAppManager = Flow.app().appComponent.getSpAppManager();
        assertTrue(spAppManager.getSpdbManager().isLocalTFAEnabled());

        UnlockActivity unlock = ProtectionUnlockTest.logOut(vault);
        ProtectionUnlockTest.enterMasterPassword(unlock, Flow.PASSWORD);
        Flow.waitFor(() -> ProtectionUnlockTest.screen(unlock) instanceof TFACodeFragment);
        String right = code(key);
        // Adding one and wrapping, so 999999 becomes 000000, gives a code that never equals the
        // right one within the same step.
        enterCode(unlock, String.format(Locale.ROOT, "%06d", (Integer.parseInt(right) + 1) % 1000000));
        Flow.waitFor(() -> unlock.getString(R.string.tfa_code_error).equals(Flow.snackbar(unlock)));
        assertTrue(spAppManager.isLocked());
        enterCode(unlock, right);
        ProtectionUnlockTest.backInTheVault(vault, unlock);

        UnlockActivity again = ProtectionUnlockTest.logOut(vault);
        ProtectionUnlockTest.enterMasterPassword(again, Flow.PASSWORD);
        Flow.waitFor(() -> ProtectionUnlockTest.screen(again) instanceof TFACodeFragment);
        Flow.click(again, R.id.dontHaveCodeText);
        Flow.waitFor(() -> ProtectionUnlockTest.screen(again) instanceof TFABypassCodeFragment);
        // The bypass code goes through enterCode, into the same field id and button as a regular
        // code.
        enterCode(again, ShadowSpcJniApiImpl.mailbox(Flow.EMAIL));
        ProtectionUnlockTest.backInTheVault(vault, again);
    }
}
