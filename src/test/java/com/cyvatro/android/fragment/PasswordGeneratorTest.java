package com.cyvatro.android.fragment;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void generatorFollowsOptionsCopiesAndSaveMeetsLicenceGate() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        shadowOf(Flow.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        ListView drawer = vault.findViewById(R.id.drawerMenuList);
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        Flow.idle(700);
        PasswordGeneratorFragment screen = (PasswordGeneratorFragment) vault.getCurrentScreenFragment();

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
}
