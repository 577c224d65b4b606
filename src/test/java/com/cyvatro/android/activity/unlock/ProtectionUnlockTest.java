/*
 * Exercises locking and unlocking with the PIN, the lock pattern, the fingerprint, no extra
 * protection and the master password, as well as the log-out prompt on back and an unlock
 * requested from a service. The static helpers are shared with the two-factor test. logOut goes
 * through the drawer and returns the unlock screen once it holds a specific protection fragment.
 * screen reads the fragment in the content area. The enter and draw helpers feed input and idle.
 * backInTheVault waits for the unlock to finish and brings the vault forward again. Each test
 * starts from Flow.firstRun and sets the method and its hashed secret before logging out.
 */
package com.cyvatro.android.activity.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.hardware.biometrics.BiometricManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.mydata.DrawerMenuHelper;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.unlock.protectionfragment.FingerprintFragment;
import com.cyvatro.android.activity.unlock.protectionfragment.LockPatternFragment;
import com.cyvatro.android.activity.unlock.protectionfragment.MasterPasswordFragment;
import com.cyvatro.android.activity.unlock.protectionfragment.PinFragment;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.lockpattern.PasswordButton;
import com.cyvatro.android.misc.lockpattern.PasswordGrid;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;

/** Log-out from the drawer, then unlocking the vault with each protection method. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionUnlockTest {

    private static SpAppManager app() {
        return Flow.app().appComponent.getSpAppManager();
    }

    private static SettingsPref prefs() {
        return Flow.app().appComponent.getSettingsPref();
    }

    /**
     * Scans the adapter for the item whose text resource matches and clicks it, using the
     * adapter's own view for that position. It then idles so the click's effects run. The test
     * fails when no item carries that text.
     */
    public static void clickDrawer(MyDataActivity vault, int textRes) {
        ListView menu = vault.findViewById(R.id.drawerMenuList);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((DrawerMenuHelper.DrawerMenuItem) menu.getAdapter().getItem(i)).textRes == textRes) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                Flow.idle(100);
                return;
            }
        }
        fail("no drawer item " + vault.getString(textRes));
    }

    /** The drawer's log-out: the app locks and the vault, a protected screen, opens the unlock screen. */
    public static UnlockActivity logOut(MyDataActivity vault) {
        clickDrawer(vault, R.string.log_out);
        // The lock has to be in place right after the click's short idle, before the unlock screen
        // is taken.
        assertTrue(app().isLocked());
        UnlockActivity unlock = (UnlockActivity) Flow.next(vault);
        Flow.leave(vault); // now behind the unlock screen
        // The wait ends when the unlock screen closes without input or when its content area holds
        // a fragment of a subclass. A bare Fragment instance is excluded, so callers only get the
        // screen once a concrete protection screen is in place.
        Flow.waitFor(() -> unlock.isFinishing() || (screen(unlock) != null && screen(unlock).getClass() != Fragment.class));
        return unlock;
    }

    /** The unlock screen closes on success and the vault comes back to the front. */
    public static void backInTheVault(MyDataActivity vault, UnlockActivity unlock) {
        // Waiting on both conditions keeps comeBack from running while the unlock screen is still
        // open.
        Flow.waitFor(() -> app().isUnlocked() && unlock.isFinishing());
        Flow.comeBack(vault);
    }

    /**
     * Returns null until a fragment sits in the content layout, which is why the waits above check
     * for null before looking at the class.
     */
    public static Fragment screen(UnlockActivity unlock) {
        return unlock.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
    }

    public static void enterMasterPassword(UnlockActivity unlock, String password) {
        Flow.type(unlock, R.id.passwordEditText, password);
        Flow.click(unlock, R.id.unlockButton);
        // The idle gives the check time to answer. Callers still wait on the lock state
        // afterwards, so nothing rests on this delay alone.
        Flow.idle(500);
    }

    /**
     * There is no button press. The tests check the lock state straight after typing, so the typed
     * digits alone are judged.
     */
    private static void enterPin(UnlockActivity unlock, String pin) {
        Flow.type(unlock, R.id.inputField, pin);
        Flow.idle(300);
    }

    /** Drags through the grid's dots (1..9, row by row) and lifts the finger. */
    public static void draw(PasswordGrid grid, int... dots) {
        // Button centers only mean something after layout, so a grid without size would send every
        // event to the wrong place.
        assertTrue("the grid has no size", grid.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Dots are 1-based, so dot 1 is button 0. With the row-by-row order, 1,2,3,5,7,8,9
            // drags along the top row, down through the center to the bottom-left, then along the
            // bottom row.
            PasswordButton b = grid.buttons.get(dots[i] - 1);
            // The first dot starts the gesture and every later one extends it. All events share
            // the same down time and event time t.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, b.getCenterX(), b.getCenterY(), 0));
        }
        // Lifting the finger at the last dot's center ends the gesture.
        PasswordButton last = grid.buttons.get(dots[dots.length - 1] - 1);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, last.getCenterX(), last.getCenterY(), 0));
        Flow.idle(300);
    }

    @Test
    public void backOnTheVaultAsksToLogOutOnlyWhenLockingOnLeaving() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        // With a log-off delay of 0, back on the vault opens a dialog, and its positive button
        // locks the app.
        prefs().setAutoLogOffDelay(0);
        vault.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Flow.idle(200);
        assertTrue(app().isLocked());
        UnlockActivity unlock = (UnlockActivity) Flow.next(vault);
        Flow.waitFor(() -> screen(unlock) instanceof MasterPasswordFragment);
        enterMasterPassword(unlock, Flow.PASSWORD);
        Flow.waitFor(() -> app().isUnlocked());

        // With a delay of 5, back simply closes the vault and the app stays unlocked.
        prefs().setAutoLogOffDelay(5);
        vault.onBackPressed();
        assertTrue(vault.isFinishing());
        assertTrue(app().isUnlocked());
    }

    @Test
    public void aServiceAsksForTheUnlockInItsOwnTaskAndHearsOfIt() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        // The vault goes to the background first, so the unlock screen that follows comes from the
        // request and not from a protected screen returning.
        Flow.leave(vault);
        app().lock();
        // A one-element array lets the lambda set a flag the test can read, because captured
        // locals must be effectively final.
        boolean[] heard = {false};
        app().requestUnlock(() -> heard[0] = true);
        // The activity is taken with no vault as its source. Its type, ServiceUnlockActivity,
        // shows the request opened its own screen.
        UnlockActivity unlock = (UnlockActivity) Flow.next(null);
        assertTrue(unlock instanceof ServiceUnlockActivity);
        Flow.waitFor(() -> screen(unlock) instanceof MasterPasswordFragment);
        enterMasterPassword(unlock, Flow.PASSWORD);
        Flow.waitFor(() -> heard[0] && unlock.isFinishing());
        assertTrue(app().isUnlocked());
    }

    @Test
    public void pinRefusesWrongAcceptsRightAndFiveWrongAskForTheMasterPassword() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        app().setProtectionMethod(ProtectionMethod.PIN);
        // The settings hold the SHA-256 hash of the PIN rather than its digits.
        prefs().setPin(MiscMethods.getSHA256Hash("2580"));

        UnlockActivity unlock = logOut(vault);
        assertTrue(screen(unlock) instanceof PinFragment);
        enterPin(unlock, "1111");
        assertTrue(app().isLocked());
        enterPin(unlock, "2580");
        backInTheVault(vault, unlock);

        // Leaving the unlock screen halfway builds a new PIN screen but keeps the count.
        UnlockActivity again = logOut(vault);
        // Three wrong PINs come before the leave at i == 3 and two more come after it. The switch
        // to the master password after the fifth shows the 3 + 2 failures add up across the
        // rebuilt screen.
        for (int i = 0; i < 5; i++) {
            if (i == 3) {
                Flow.leave(again);
                Flow.comeBack(again);
                assertTrue(screen(again) instanceof PinFragment);
            }
            enterPin(again, "1111");
        }
        assertTrue(app().isLocked());
        assertTrue(screen(again) instanceof MasterPasswordFragment);
    }

    @Test
    public void patternRefusesWrongAndAcceptsRight() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        app().setProtectionMethod(ProtectionMethod.LOCKPATTERN);
        // The stored value is the hash of the dot numbers as one string. The drawing 1,2,3,5,7,8,9
        // below matches it, and the first drawing, 1,2,3,6,9, does not.
        prefs().setLockpattern(MiscMethods.getSHA256Hash("1235789"));

        UnlockActivity unlock = logOut(vault);
        assertTrue(screen(unlock) instanceof LockPatternFragment);
        PasswordGrid grid = unlock.findViewById(R.id.password_grid);
        draw(grid, 1, 2, 3, 6, 9);
        assertTrue(app().isLocked());
        draw(grid, 1, 2, 3, 5, 7, 8, 9);
        backInTheVault(vault, unlock);
    }

    @Test
    public void fingerprintUnlocksAndWithoutSensorFallsBackToMasterPassword() throws Exception {
        // The shadow of the system BiometricManager decides whether a sensor can be used. With
        // true, the fingerprint screen raises a prompt that the test completes through
        // ShadowBiometricPrompt.
        ShadowBiometricManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(true);
        MyDataActivity vault = Flow.firstRun();
        app().setProtectionMethod(ProtectionMethod.FINGERPRINT);

        UnlockActivity unlock = logOut(vault);
        assertTrue(screen(unlock) instanceof FingerprintFragment);
        Flow.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        backInTheVault(vault, unlock);

        // Without a usable sensor, the next log-out shows the master password screen and the
        // stored method itself becomes MASTERPASSWORD, as the last assertion checks.
        sensor.setCanAuthenticate(false);
        UnlockActivity again = logOut(vault);
        Flow.waitFor(() -> screen(again) instanceof MasterPasswordFragment);
        assertEquals(ProtectionMethod.MASTERPASSWORD, app().getProtectionMethod());
    }

    @Test
    public void neverUnlocksWithoutInputButLogOutForgetsTheStoredPassword() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        app().setProtectionMethod(ProtectionMethod.DISABLED);

        // A lock other than the log-out (e.g. the screen going off) keeps the stored password.
        app().lock();
        // With no protection and a plain lock, the unlock screen opens and closes without any
        // input.
        UnlockActivity unlock = (UnlockActivity) Flow.next(vault);
        backInTheVault(vault, unlock);

        // The log-out, unlike the plain lock above, stops at the master password screen.
        UnlockActivity asked = logOut(vault);
        assertTrue(screen(asked) instanceof MasterPasswordFragment);
    }

    @Test
    public void pinGivesWayToTheMasterPasswordFourteenDaysAfterItWasLastTyped() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        app().setProtectionMethod(ProtectionMethod.PIN);
        prefs().setPin(MiscMethods.getSHA256Hash("2580"));
        // The L suffix makes day a long (86,400,000), so the multiples below are computed in long
        // arithmetic.
        long day = 24 * 3600 * 1000L;

        // Thirteen days after the last master-password entry is still inside the fourteen-day
        // window, so the PIN screen shows.
        prefs().setLastUnlockTimestamp(System.currentTimeMillis() - 13 * day);
        UnlockActivity unlock = logOut(vault);
        assertTrue(screen(unlock) instanceof PinFragment);
        enterPin(unlock, "2580");
        backInTheVault(vault, unlock);
        // If the PIN unlock had restarted the count, the timestamp would be now; staying older
        // than 12 days means it kept its 13-day value.
        assertTrue("a PIN unlock does not restart the count",
                prefs().getLastUnlockTimestamp() < System.currentTimeMillis() - 12 * day);

        // Fifteen days is past the window, so this log-out leads to the master password instead of
        // the PIN.
        prefs().setLastUnlockTimestamp(System.currentTimeMillis() - 15 * day);
        UnlockActivity forced = logOut(vault);
        Flow.waitFor(() -> screen(forced) instanceof MasterPasswordFragment);
        enterMasterPassword(forced, Flow.PASSWORD);
        backInTheVault(vault, forced);
        assertTrue("typing the master password restarts the count",
                prefs().getLastUnlockTimestamp() > System.currentTimeMillis() - day);
    }
}
