/*
 * Runs Rx scheduled work through AlarmManager. Each worker's schedule call stores the runnable in
 * a shared holder and sets an exact wall-clock alarm that broadcasts to the receiver class.
 * Disposing the returned handle cancels that alarm, and disposing the worker cancels every alarm
 * it set.
 */
package com.cyvatro.android.core

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Intent

import androidx.core.app.AlarmManagerCompat

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import java.util.concurrent.TimeUnit

/**
 * AlarmManager scheduler.
 */
class AlarmManagerScheduler(val context: Application,
                            val alarmManager: AlarmManager) : Scheduler() {

    override fun createWorker(): Worker {
        return AlarmManagerWorker()
    }

    inner class AlarmManagerWorker : Worker() {

        private val alarmDisposable = CompositeDisposable()

        override fun isDisposed() = alarmDisposable.isDisposed

        override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
            // The holder keeps one runnable only, so a later schedule call replaces the one stored
            // before it.
            AlarmManagerSchedulerRunnableHolder.run = run
            val intent = Intent(context, AlarmManagerSchedulerReceiver::class.java)
            val alarmIntent = PendingIntent.getBroadcast(context, 4444, intent, 0x10000000)
            // The trigger time is wall-clock now plus the delay: a delay of 5 seconds gives now +
            // 5000 ms, matching the RTC clock type.
            AlarmManagerCompat.setExact(
                    alarmManager,
                    AlarmManager.RTC,
                    now(TimeUnit.MILLISECONDS) + unit.toMillis(delay),
                    alarmIntent)
            val workDisposable = Disposables.fromAction {
                alarmManager.cancel(alarmIntent)
            }
            // Tracking each cancel action in the composite is what lets dispose() cancel all
            // alarms this worker set.
            alarmDisposable.add(workDisposable)
            return workDisposable
        }

        override fun dispose() {
            alarmDisposable.dispose()
        }
    }
}
