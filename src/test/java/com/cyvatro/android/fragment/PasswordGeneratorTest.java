package com.cyvatro.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.expiration.ExpiredActivity;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.misc.SPDialog;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The password generator from the drawer; its options, copy, and "save to new account" behind the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class PasswordGeneratorTest {

    /** Generates a password and picks an option of the dialog that follows (0 save to new account, 1 copy). */
    static String generateAndPick(PasswordGeneratorFragment screen, int option) {
        screen.getView().findViewById(R.id.createButton).performClick();
        Flow.idle(100);
        String password = screen.passwordField.getText().toString();
        ListView options = ((SPDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.listView);
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        Flow.idle(200);
        return password;
    }

    /** Picks the generator from the drawer. */
    static void pickGenerator(MyDataActivity vault) {
        ListView drawer = vault.findViewById(R.id.drawerMenuList);
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
    }

    static PasswordGeneratorFragment open(MyDataActivity vault) {
        pickGenerator(vault);
        Flow.idle(700);
        return (PasswordGeneratorFragment) vault.getCurrentScreenFragment();
    }

    /** How often the generator was reported as the screen shown. */
    static long generatorScreenEvents() {
        return ShadowLog.getLogsForTag("Answers").stream().filter(log -> log.msg.contains("Password Generator Screen")).count();
    }

    @Test
    public void generatorFollowsOptionsCopiesAndSaveMeetsLicenceGate() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        shadowOf(Flow.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        PasswordGeneratorFragment screen = open(vault);

        // A length too long for a number is cut to nine digits rather than failing.
        screen.lengthField.setText("12345678901");
        assertEquals("123456789", screen.lengthField.getText().toString());
        screen.lengthField.setText("24");
        screen.num.setChecked(false);
        screen.specialChars.setChecked(false);
        screen.AZ.setChecked(false);
        // the last character set can't be switched off
        screen.az.setChecked(false);
        assertTrue(screen.az.isChecked());

        String copied = generateAndPick(screen, 1);
        assertTrue(copied, copied.matches("[a-z]{24}"));
        ClipboardManager clipboard = (ClipboardManager) Flow.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(copied, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, screen.list.getChildCount());

        screen.num.setChecked(true);
        screen.az.setChecked(false);
        screen.lengthField.setText("8");
        generateAndPick(screen, 0);
        assertTrue(screen.passwordField.getText().toString().matches("[0-9]{8}"));
        assertTrue(Flow.next(vault) instanceof ExpiredActivity);
        assertTrue(vault.getCurrentScreenFragment() == screen);
        assertTrue(Flow.app().appComponent.getSpAppManager().getSpdbManager().getWebAccounts().isEmpty());
    }

    @Test
    public void generatorIsReportedOnceAfterTheVaultWasLeftAndResumed() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        for (int i = 0; i < 2; i++) {
            Flow.leave(vault);
            Flow.comeBack(vault);
        }
        long before = generatorScreenEvents();
        open(vault);
        assertEquals(1, generatorScreenEvents() - before);
    }

    @Test
    public void turningTheScreenBeforeTheGeneratorsHistoryLoadsIsHarmless() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        shadowOf(Flow.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        generateAndPick(open(vault), 1);
        vault.onBackPressed();
        Flow.idle(700);
        // A generator's history loads half a second after it opens; the screen is rebuilt sooner,
        // and the old generator must not load into a screen it has left.
        pickGenerator(vault);
        Flow.idle(200);
        PasswordGeneratorFragment left = (PasswordGeneratorFragment) vault.getCurrentScreenFragment();
        vault.recreate();
        Flow.idle(700);
        assertFalse(left.isAdded());
    }
}
