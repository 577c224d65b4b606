/*
 * Tests the system autofill service on a sign-in screen that looks like another app's. With the
 * vault open, a fill request yields datasets with the stored login. With the vault locked, it
 * yields only an authentication entry, and opening that entry with the screen's structure leads
 * through the unlock screen to a result with the same login. fill builds a request whose focused
 * field is the first EditText found by firstField and returns a one-slot array the callback fills
 * later. values flattens and sorts a response's values so dataset order does not matter.
 */
package com.cyvatro.android.autofill.apis.oreo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Intent;
import android.os.CancellationSignal;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.IFillCallback;
import android.text.InputType;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvatro.android.Flow;
import com.cyvatro.android.autofill.FormDetectorPage;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountWeb;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutofillServiceOPlusTest {

    static final String SHOP = "com.example.shop";

    @Test
    public void loginFormOfAnotherAppGetsTheStoredLoginOrTheUnlockEntry() throws Exception {
        Flow.firstRun();
        Flow.storeLogin(appAccount("Shop", SHOP), "bob", "app-secret");
        Flow.storeLogin(webAccount("Mail", "https://mail.example.org"), "alice", "web-secret");
        // The engine's hidden detector page is an overlay window.
        ShadowSettings.setCanDrawOverlays(true);
        AssistStructure form = loginFormOf(SHOP);
        AutofillServiceOPlus service = Robolectric.setupService(AutofillServiceOPlus.class);

        // fill returns before the answer exists, because the engine first loads its detector page;
        // answering that page lets the callback fill the slot.
        FillResponse[] unlocked = fill(service, form);
        FormDetectorPage.answerLoginForm();
        Flow.waitFor(() -> unlocked[0] != null);
        // After sorting, "app-secret" comes before "bob", and the web login's values are absent.
        assertEquals(List.of("app-secret", "bob"), values(unlocked[0]));

        SpAppManager spAppManager = Flow.app().appComponent.getSpAppManager();
        spAppManager.lock();
        Flow.idle(100);
        // A second fill of the same app within 750 ms (wall clock) is dropped as a competing engine's.
        Thread.sleep(800);
        // The same form again: the engine knows it now, the vault is locked.
        FillResponse[] locked = fill(service, form);
        Flow.waitFor(() -> locked[0] != null);
        assertNull(locked[0].getDatasets());
        // A locked vault gives no datasets; the authentication covers two ids, as many as the form
        // has text fields.
        assertEquals(2, locked[0].getAuthenticationIds().length);

        // The user taps the entry a moment later; the system opens it with the screen's structure.
        Thread.sleep(800);
        // Here the authentication is a RoboIntentSender, so the saved intent can be read and given
        // the structure, as the system adds it when starting the entry.
        Intent auth = shadowOf(((RoboIntentSender) locked[0].getAuthentication()).getPendingIntent()).getSavedIntent();
        auth.putExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE, form);
        ActivityController<OreoUnlockActivity> entry = Robolectric.buildActivity(OreoUnlockActivity.class, auth).setup();
        Activity unlock = Flow.next(entry.get());
        Flow.type(unlock, R.id.passwordEditText, Flow.PASSWORD);
        Flow.click(unlock, R.id.unlockButton);
        Flow.waitFor(spAppManager::isUnlocked);
        // Pause and resume act out the entry returning to the front after the unlock. The wait
        // below expects it to finish at that point.
        entry.pause().resume();
        Flow.waitFor(() -> entry.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entry.get()).getResultCode());
        // The unlocked fill response travels back in the result intent under the
        // authentication-result extra.
        FillResponse result = shadowOf(entry.get()).getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT);
        assertEquals(List.of("app-secret", "bob"), values(result));
    }

    static AccountApp appAccount(String name, String pkg) {
        AccountApp app = new AccountApp();
        app.setName(name);
        app.setAndroidApplicationId(pkg);
        return app;
    }

    static AccountWeb webAccount(String name, String url) {
        AccountWeb web = new AccountWeb();
        web.setName(name);
        web.setUrl(url);
        return web;
    }

    /** A sign-in screen (user name, password, button), described as the system describes another app's window. */
    static AssistStructure loginFormOf(String pkg) {
        // A real activity lays out the views so AssistStructure can walk them. The structure's
        // component is then replaced with one in the given package, so the screen looks like that
        // app's.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText user = new EditText(activity);
        user.setId(R.id.usernameEditText);
        user.setInputType(InputType.TYPE_CLASS_TEXT);
        EditText password = new EditText(activity);
        password.setId(R.id.passwordEditText);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button signIn = new Button(activity);
        signIn.setText("Sign in");
        layout.addView(user);
        layout.addView(password);
        layout.addView(signIn);
        activity.setContentView(layout);
        Flow.idle(100);
        AssistStructure structure = new AssistStructure(activity, true, 0);
        structure.setActivityComponent(new ComponentName(pkg, pkg + ".LoginActivity"));
        return structure;
    }

    static FillResponse[] fill(AutofillServiceOPlus service, AssistStructure form) {
        FillResponse[] answer = new FillResponse[1];
        // IFillCallback.Default lets a FillCallback be built without the system. Only onSuccess is
        // overridden, so a failure leaves the slot null and the waits time out.
        FillCallback callback = new FillCallback(new IFillCallback.Default() {
            @Override
            public void onSuccess(FillResponse response) {
                answer[0] = response;
            }
        }, 1);
        // The request id 1 matches the ids given to the FillContext and the FillCallback.
        List<FillContext> contexts = new ArrayList<>(Collections.singletonList(new FillContext(1, form, firstField(form.getWindowNodeAt(0).getRootViewNode()))));
        service.onFillRequest(new FillRequest(1, contexts, new ArrayList<>(), null, 0, null, null), new CancellationSignal(), callback);
        return answer;
    }

    /** The field the user tapped: the first text field of the window. */
    static AutofillId firstField(AssistStructure.ViewNode node) {
        // The search is depth first in child order, so the user name field, added before the
        // password field, is found first.
        if (EditText.class.getName().equals(node.getClassName())) {
            return node.getAutofillId();
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AutofillId found = firstField(node.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user names and passwords the response's datasets put into the fields. */
    static List<String> values(FillResponse response) {
        List<String> values = new ArrayList<>();
        for (Dataset dataset : response.getDatasets()) {
            for (AutofillValue value : dataset.getFieldValues()) {
                // Every value is read as text, since each field in these datasets is a text field.
                values.add(value.getTextValue().toString());
            }
        }
        Collections.sort(values);
        return values;
    }
}
