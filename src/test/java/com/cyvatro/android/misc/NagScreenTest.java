/*
 * Feeds nag-screen notifications straight into the callback the cloud library was given, then
 * locks and unlocks the vault. The pending nag screens are acted on only after that unlock. A
 * fullscreen one must open a NagScreenActivity that loads its page. A normal one must show its
 * page in a dialog over the vault and then be removed from the manager's stored preferences.
 * lockAndUnlock follows the real order: the vault leaves for the unlock screen and is resumed only
 * after that screen finishes.
 */
package com.cyvatro.android.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.NagScreenActivity;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.unlock.UnlockActivity;
import com.cyvatro.android.spc.api.ifc.SpcJniApiInitCallback;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NagScreenTest {

    /** The callback the cloud library calls, as it was handed to it at start. */
    static SpcJniApiInitCallback cloudCallback() {
        return Flow.app().appComponent.getSpcManager().spcJniApiInitCallback;
    }

    /** Locks, unlocks with the master password and comes back to the vault, as the host resumes it. */
    static void lockAndUnlock(MyDataActivity vault) {
        Flow.app().appComponent.getSpAppManager().lock();
        // Locking makes the vault start UnlockActivity, which is fetched as the activity it
        // launched next.
        UnlockActivity unlock = (UnlockActivity) Flow.next(vault);
        // The vault is moved out of the foreground while the unlock screen runs.
        Flow.leave(vault);
        // Waits for the password field to exist before typing into it.
        Flow.waitFor(() -> unlock.findViewById(R.id.passwordEditText) != null);
        Flow.type(unlock, R.id.passwordEditText, Flow.PASSWORD);
        Flow.click(unlock, R.id.unlockButton);
        Flow.waitFor(unlock::isFinishing);
        // The vault is resumed last, as the host would do once the unlock screen has finished.
        Flow.comeBack(vault);
    }

    static WebView findWebView(View view) {
        // Depth-first search that returns the first WebView it meets, or null if the tree has
        // none.
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void aNagScreenTheCloudReportsOpensItsPageAfterTheNextUnlock() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        String url = "http://localhost/nag/offer.html";
        // A one-time (frequency 0) full-screen nag screen.
        cloudCallback().nagScreenNotification(0, 0, 0, "start", "fullscreen", url + " ");

        lockAndUnlock(vault);
        NagScreenActivity nag = (NagScreenActivity) Flow.next(vault);
        // The URL was sent with a trailing space, but the page loaded is the URL without it.
        assertEquals(url, shadowOf(nag.webView).getLastLoadedUrl());
    }

    @Test
    public void finishedNagScreensStayHiddenAndNormalOnesShowInADialogOnce() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        NagScreenManager manager = Flow.app().appComponent.getNagScreenManager();
        // Start and finish for the same page, the first call with a capital S, then a normal tip.
        // After these three calls only one entry is stored, so the finished page is not kept as
        // pending.
        cloudCallback().nagScreenNotification(0, 0, 0, "Start", "fullscreen", "http://localhost/nag/old.html");
        cloudCallback().nagScreenNotification(0, 0, 0, "finish", "fullscreen", "http://localhost/nag/old.html");
        cloudCallback().nagScreenNotification(0, 0, 0, "start", "normal", "http://localhost/nag/tip.html");
        assertEquals(1, manager.pref.getAll().size());

        lockAndUnlock(vault);
        // The normal kind comes up as a dialog over the vault once the unlock is done.
        Flow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("http://localhost/nag/tip.html", shadowOf(findWebView(dialog.getWindow().getDecorView())).getLastLoadedUrl());
        // No next intent comes from the vault, so the normal kind opens no separate screen.
        assertNull(Flow.nextIntent(vault));
        // Shown once: it is no longer stored for the next unlock.
        assertTrue(manager.pref.getAll().isEmpty());
    }
}
