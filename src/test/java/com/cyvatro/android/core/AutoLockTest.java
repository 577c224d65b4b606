/*
 * Checks auto-lock when the user leaves the vault, using Robolectric's shadow alarm manager to
 * inspect and fire alarms. With one delay setting, leaving schedules no alarm at all. With a
 * ten-minute delay, leaving schedules an alarm aimed at the scheduler receiver, and firing that
 * alarm locks the app so that returning leads to the unlock screen. The delay must be set before
 * each leave, because the alarm is read as leaving happens.
 */
package com.cyvatro.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.unlock.UnlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AutoLockTest {

    @Test
    public void leavingTheAppArmsTheAlarmForTheSetDelayAndItsFiringLocks() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SpAppManager spAppManager = Flow.app().appComponent.getSpAppManager();
        ShadowAlarmManager alarms = shadowOf(Flow.app().getSystemService(AlarmManager.class));

        // "On device lock" sets no alarm: only the screen going off locks.
        Flow.app().appComponent.getSettingsPref().setAutoLogOffDelay(525600);
        Flow.leave(vault);
        assertNull(alarms.peekNextScheduledAlarm());
        Flow.comeBack(vault);

        // A delay of 10 must give 10 × 60,000 = 600,000 ms between leaving and the alarm's trigger
        // time.
        Flow.app().appComponent.getSettingsPref().setAutoLogOffDelay(10);
        // The time is taken just before leaving, so the measured delay can only exceed 600,000 by
        // the time the leave step itself takes.
        long left = System.currentTimeMillis();
        Flow.leave(vault);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long delay = alarm.triggerAtTime - left;
        // The upper bound of 610,000 ms gives ten seconds of slack for that elapsed time.
        assertTrue("fires after 10 minutes, was " + delay, delay >= 600_000 && delay < 610_000);
        // The alarm's PendingIntent must target the scheduler receiver, otherwise firing it would
        // not reach the lock logic.
        assertEquals(AlarmManagerSchedulerReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Leaving alone does not lock the app; only the alarm firing does.
        assertTrue(spAppManager.isUnlocked());

        alarms.fireAlarm(alarm);
        // The receiver runs on the main looper, so the test idles before checking the lock state.
        Flow.idle(200);
        assertTrue(spAppManager.isLocked());
        Flow.comeBack(vault);
        // After the lock, the next activity started on return must be the unlock screen.
        assertTrue(Flow.next(vault) instanceof UnlockActivity);
    }
}
