package com.cyvatro.android.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {

    @Test
    public void copiedPasswordIsClearedWhenItsNotificationIsDismissed() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        ClipboardManager clipboard = vault.getSystemService(ClipboardManager.class);
        NotificationManager notifications = vault.getSystemService(NotificationManager.class);

        // The warning below is a window over other apps; the user allowed those.
        ShadowSettings.setCanDrawOverlays(true);
        ClipboardUtils.copy("web-secret", vault);
        Flow.idle(100);
        assertEquals("web-secret", text(clipboard));
        Notification clear = shadowOf(notifications).getNotification(1);
        assertNotNull(clear);
        assertEquals(vault.getString(R.string.clipboard_contains_private_data), shadowOf(clear).getContentTitle().toString());

        // Dismissed at once (by a notification-blocking app, not the user): the clipboard stays and the user is warned.
        clear.deleteIntent.send();
        Flow.idle(200);
        assertEquals("web-secret", text(clipboard));
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Copied again and dismissed by the user later on: the clipboard is cleared.
        ClipboardUtils.copy("web-secret", vault);
        Flow.idle(100);
        // The receiver compares against the wall clock.
        Thread.sleep(1100);
        shadowOf(notifications).getNotification(1).deleteIntent.send();
        Flow.idle(200);
        assertTrue(ClipboardReceiver.isClipboardEmpty(text(clipboard)));
        assertNull(shadowOf(notifications).getNotification(1));
    }

    static String text(ClipboardManager clipboard) {
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
