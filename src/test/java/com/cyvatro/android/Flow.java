package com.cyvatro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cyvatro.android.activity.frw.FrwActivity_2;
import com.cyvatro.android.activity.frw.FrwActivity_3_1;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.frw.SplashActivity;
import com.eset.passwordmanager.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens in tests the way a user and the host do: starts activities, follows the
 * ones the app starts, and lets the main looper and the background threads run.
 */
public final class Flow {
    public static final String EMAIL = "user@example.org";
    public static final String PASSWORD = "Master-Pass-123";

    private Flow() {
    }

    public static CyvaTroApp app() {
        return (CyvaTroApp) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper and waits for background work until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached");
            idle(100);
        }
    }

    /** Runs the main looper for the given app time, letting background threads work meanwhile. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(200);
        return activity;
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    /** The next activity the app starts (from the given activity or the application), started. */
    public static Activity next(Activity from) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = nextIntent(from)) != null);
        try {
            Class<? extends Activity> cls = Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class);
            return start(cls, found[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Intent nextIntent(Activity from) {
        Intent intent = from == null ? null : shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(app()).getNextStartedActivity();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick())
            throw new AssertionError("nothing handles the click on " + activity.getResources().getResourceEntryName(id));
        idle(100);
    }

    /** A cloud account, as the server would hold it (no screen of this build registers one). */
    public static void registerAccount() throws Exception {
        app().appComponent.getSpcManager().registerAccount(EMAIL, PASSWORD);
    }

    /** The first-run wizard from the launcher, up to the vault: registers the account, connects, creates the database. */
    public static MyDataActivity firstRun() throws Exception {
        registerAccount();
        Activity splash = start(SplashActivity.class);
        Activity main = next(splash);
        FrwActivity_2 welcome = (FrwActivity_2) next(main);
        click(welcome, R.id.connectButton);
        FrwActivity_3_1 connect = (FrwActivity_3_1) next(welcome);
        type(connect, R.id.emailField, EMAIL);
        type(connect, R.id.passwordField, PASSWORD);
        click(connect, R.id.connectButton);
        Activity after = next(connect);
        while (!(after instanceof MyDataActivity))
            after = next(after);
        return (MyDataActivity) after;
    }
}
