package com.cyvatro.android.activity.frw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvatro.android.Flow;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.spc.account.StickyAccountInfo;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void wizardConnectsCreatesTheDatabaseAndOpensTheVault() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        assertTrue(Flow.app().appComponent.getSpAppManager().isUnlocked());
        assertTrue(new File(SPDBManager.getPath(vault)).exists());

        // The connected account is known by its e-mail and has the free licence.
        StickyAccountInfo account = Flow.app().appComponent.getSpcManager().getStickyAccountInfo();
        assertEquals(Flow.EMAIL, account.username);
        assertTrue(account.isFreeOrExpired());
    }

    @Test
    public void wrongMasterPasswordShowsTheErrorAndStays() throws Exception {
        Flow.registerAccount();
        FrwActivity_3_1 connect = Flow.connectScreen();
        Flow.type(connect, R.id.emailField, Flow.EMAIL);
        Flow.type(connect, R.id.passwordField, Flow.PASSWORD + "x");
        Flow.click(connect, R.id.connectButton);

        String expected = SpDialogs.getMessageForSpcResultCode(1001, null);
        Flow.waitFor(() -> expected.equals(Flow.snackbar(connect)));
        assertNull(Flow.nextIntent(connect));
        assertFalse(connect.isFinishing());
        assertFalse(new File(SPDBManager.getPath(connect)).exists());
    }
}
