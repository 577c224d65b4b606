package com.cyvatro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvatro.android.activity.frw.FrwActivity_2;
import com.cyvatro.android.activity.frw.FrwActivity_3_1;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.frw.SplashActivity;
import com.eset.passwordmanager.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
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
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle(200);
        return controller.get();
    }

    /** Controllers of the activities start() made, for moving them through their lifecycle later. */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    /** The user leaves a started activity (Home): it is paused and stopped. */
    public static void leave(Activity activity) {
        CONTROLLERS.get(activity).pause().stop();
        idle(100);
    }

    /** Hands a finished activity's result to the activity that started it for one, as the host does. */
    public static void returnResult(Activity parent, int requestCode, Activity child) {
        ReflectionHelpers.callInstanceMethod(Activity.class, parent, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, shadowOf(child).getResultCode()),
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(child).getResultIntent()));
        idle(100);
    }

    /** The user returns to an activity left with leave(): it is restarted and resumed. */
    public static void comeBack(Activity activity) {
        CONTROLLERS.get(activity).restart().resume();
        idle(100);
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

    /** The text of the snackbar the activity shows now, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null || !text.isShown() ? null : text.getText().toString();
    }

    /** The first-run wizard from the launcher up to its connect screen (e-mail and master password). */
    public static FrwActivity_3_1 connectScreen() {
        CONTROLLERS.clear(); // a new app start: the activities of earlier tests are gone
        Activity splash = start(SplashActivity.class);
        Activity main = next(splash);
        FrwActivity_2 welcome = (FrwActivity_2) next(main);
        click(welcome, R.id.connectButton);
        return (FrwActivity_3_1) next(welcome);
    }

    /** The first-run wizard from the launcher, up to the vault: registers the account, connects, creates the database. */
    public static MyDataActivity firstRun() throws Exception {
        registerAccount();
        FrwActivity_3_1 connect = connectScreen();
        type(connect, R.id.emailField, EMAIL);
        type(connect, R.id.passwordField, PASSWORD);
        click(connect, R.id.connectButton);
        return vault(connect);
    }

    /** Follows the activities the app starts from the given one until the vault opens. */
    public static MyDataActivity vault(Activity from) {
        Activity after = next(from);
        while (!(after instanceof MyDataActivity))
            after = next(after);
        return (MyDataActivity) after;
    }

    /**
     * Stores a web or app account with one login through the open SPDBManager (the free licence
     * forbids adding items on the screens) and lets the app re-read its vault, as after a sync.
     */
    public static com.cyvatro.android.model.acc.AccountLogin storeLogin(com.cyvatro.android.model.acc.AccountBase account, String username, String password) {
        com.cyvatro.android.core.SpAppManager spAppManager = app().appComponent.getSpAppManager();
        com.cyvatro.android.model.acc.AccountLogin login = storeLogin(spAppManager.getSpdbManager(), account, username, password);
        spAppManager.cache();
        return login;
    }

    /** Stores a web or app account with one login into an open database. */
    public static com.cyvatro.android.model.acc.AccountLogin storeLogin(SPDBManager db, com.cyvatro.android.model.acc.AccountBase account, String username, String password) {
        account.setComment("");
        account.setId(account instanceof com.cyvatro.android.model.acc.AccountApp
                ? db.insertAppAccount((com.cyvatro.android.model.acc.AccountApp) account)
                : db.insertWebAccount((com.cyvatro.android.model.acc.AccountWeb) account));
        com.cyvatro.android.model.acc.AccountLogin login = new com.cyvatro.android.model.acc.AccountLogin();
        login.setUsername(username);
        login.setPassword(password);
        login.setDescription("");
        login.setId(db.insertAccountLogin(login, account));
        login.setAccountID(account.getId());
        return login;
    }
}
