/*
 * Checks two effects of the application's start-up through Flow: the three notification channels
 * exist with fixed importances, and the low-memory warning toast is not shown again shortly after
 * it was shown.
 */
package com.cyvatro.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;

import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CyvaTroAppTest {

    @Test
    public void startSetsUpTheNotificationChannels() {
        // No activity is started here; creating the application under Robolectric is enough for
        // the channels to exist.
        NotificationManager notifications = Flow.app().getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_MIN, notifications.getNotificationChannel("sp_channel_silent").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("sp_channel_default").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("sp_channel_headups").getImportance());
    }

    @Test
    public void lowMemoryWarnsAtMostOnceIn30Seconds() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting left by 20 multiplies by 1024², so the device reports 4000 MiB of total memory
        // and 100 MiB available.
        memory.totalMem = 4000L << 20;
        memory.availMem = 100L << 20;
        shadowOf(Flow.app().getSystemService(ActivityManager.class)).setMemoryInfo(memory);

        Flow.app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // The toast does not appear synchronously inside onTrimMemory, so the test runs the looper
        // until the toast count reaches 1.
        Flow.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(Flow.app().getString(R.string.low_memory_warning, "3.0"), ShadowToast.getTextOfLatestToast());

        // The second low-memory signal comes within 5 s of app time, inside the window named by
        // the test, so the toast count must stay at 1.
        Flow.app().onLowMemory();
        Flow.idle(5000);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
