/*
 * Drives the accessibility-based autofill engine by hand. It stores one app login and one web
 * login, turns the engine on and lists the service in the secure accessibility settings. It then
 * builds a window for the shop package with a user field and a password field, and sends a focus
 * event on the user field. The form detector is answered through FormDetectorPage. The sheet that
 * appears must list only the shop's login, and clicking that login must set both texts into the
 * nodes, which typed reads back.
 */
package com.cyvatro.android.autofill.apis.a11y;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Pair;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.Flow;
import com.cyvatro.android.autofill.AutofillManager;
import com.cyvatro.android.autofill.AutofillType;
import com.cyvatro.android.autofill.FormDetectorPage;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountWeb;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutofillServicePreOTest {

    static final String SHOP = "com.example.shop";

    @Test
    public void focusOnALoginFieldOffersTheStoredLoginAndFillsTheWindow() throws Exception {
        Flow.firstRun();
        CyvaTroApp app = Flow.app();
        AccountApp shop = new AccountApp();
        shop.setName("Shop");
        shop.setAndroidApplicationId(SHOP);
        Flow.storeLogin(shop, "bob", "app-secret");
        AccountWeb mail = new AccountWeb();
        mail.setName("Mail");
        mail.setUrl("https://mail.example.org");
        // The web login has no tie to the shop package, so the single entry expected below shows
        // matching by package.
        Flow.storeLogin(mail, "alice", "web-secret");

        // Off by default: the user turns the engine on and grants it in the system's accessibility settings.
        AutofillManager.enableAutofillEngines(app, Collections.singletonList(AutofillType.LEGACY_AUTOFILL));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The enabled entry is the package and the service class joined by a slash, the component
        // form the system uses in this setting.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + AutofillServicePreO.class.getName());
        assertTrue(AutofillManager.isAutofillEngineEnabled(app, AutofillType.LEGACY_AUTOFILL));
        ShadowSettings.setCanDrawOverlays(true);
        AutofillServicePreO service = Robolectric.setupService(AutofillServicePreO.class);

        AccessibilityNodeInfo user = field("user", InputType.TYPE_CLASS_TEXT, 200);
        AccessibilityNodeInfo password = field("password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 350);
        AccessibilityNodeInfo window = AccessibilityNodeInfo.obtain();
        window.setClassName("android.widget.LinearLayout");
        window.setPackageName(SHOP);
        window.setVisibleToUser(true);
        shadowOf(window).addChild(user);
        shadowOf(window).addChild(password);
        // No real window exists, so the root of the active window is set on the service's shadow.
        shadowOf(service).setRootInActiveWindow(window);

        AccessibilityEvent focused = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        focused.setPackageName(SHOP);
        ((ShadowAccessibilityRecord) Shadow.extract(focused)).setSourceNode(user);
        service.onAccessibilityEvent(focused);
        // The engine's form detection needs this answer before the sheet can show, so without it
        // the wait below would not end.
        FormDetectorPage.answerLoginForm();

        Flow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView logins = sheet.findViewById(R.id.autofill_list_items);
        // One row only: the web login for another address is not offered.
        assertEquals(1, logins.getAdapter().getCount());
        assertEquals("bob", ((TextView) logins.getAdapter().getView(0, null, logins).findViewById(R.id.text)).getText().toString());

        logins.performItemClick(logins.getAdapter().getView(0, null, logins), 0, 0);
        Flow.idle(200);
        assertEquals(List.of("bob"), typed(user));
        assertEquals(List.of("app-secret"), typed(password));
    }

    /**
     * Builds an editable, visible EditText node for the shop. The password flag follows the
     * password-variation bit of the input type, so a field built with TYPE_TEXT_VARIATION_PASSWORD
     * is marked and a plain text one is not. Bounds span x 20 to 300 and 60 pixels down from top,
     * so tops of 200 and 350 place the user field above the password field without overlap.
     */
    static AccessibilityNodeInfo field(String id, int inputType, int top) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName("android.widget.EditText");
        node.setPackageName(SHOP);
        node.setViewIdResourceName(SHOP + ":id/" + id);
        node.setInputType(inputType);
        node.setPassword((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
        node.setEditable(true);
        node.setVisibleToUser(true);
        node.setBoundsInScreen(new Rect(20, top, 300, top + 60));
        return node;
    }

    /** The texts the service set into the field. */
    static List<String> typed(AccessibilityNodeInfo node) {
        List<String> texts = new ArrayList<>();
        // Only ACTION_SET_TEXT actions count, in the order performed. A field filled twice would
        // yield two entries, and the assertions expect exactly one.
        for (Pair<Integer, Bundle> action : shadowOf(node).getPerformedActionsWithArgs()) {
            if (action.first == AccessibilityNodeInfo.ACTION_SET_TEXT) {
                texts.add(action.second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
            }
        }
        return texts;
    }
}
