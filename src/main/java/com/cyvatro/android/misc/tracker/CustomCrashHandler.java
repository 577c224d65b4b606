/*
 * Uncaught-exception handler that records Toast-related BadTokenExceptions in preferences,
 * forwards the crash to the wrapped handlers, and then asks ProcessPhoenix to restart the app
 * process. The constructor copies the handlers in the collection's iteration order, and
 * uncaughtException calls them from last to first.
 */
package com.cyvatro.android.misc.tracker;

import android.app.Application;
import android.view.WindowManager;
import android.widget.Toast;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CustomCrashHandler implements Thread.UncaughtExceptionHandler
{
    public final List<Thread.UncaughtExceptionHandler> crashHandlers = new ArrayList<>();
    public final Application mApplication;

    public CustomCrashHandler(Application application, Collection<Thread.UncaughtExceptionHandler> trackers)
    {
        mApplication = application;
        this.crashHandlers.addAll(trackers);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        if (throwable instanceof WindowManager.BadTokenException)
        {
            for (StackTraceElement element : throwable.getStackTrace())
            {
                if (element.getClassName().equals(Toast.class.getName()))
                {
                    // commit writes synchronously, so the flag is saved before the restart below;
                    // the write repeats for each Toast frame in the trace.
                    SharedPreferencesProvider.getCustomSharedPreferences(mApplication.getApplicationContext())
                            .edit()
                            .putBoolean("toast_crash_detected", true)
                            .commit();
                }
            }
        }

        try{
            SpLog.logError("Notify and crash");
            // Handlers run with the last one added going first; a throw from any handler skips the
            // remaining handlers and is only logged.
            for (int i = crashHandlers.size() - 1; i >= 0; i--)
            {
                crashHandlers.get(i).uncaughtException(thread, throwable);
            }
        } catch (Throwable t){
            SpLog.logException(t);
        }

        ProcessPhoenix.triggerRebirth(mApplication);
    }
}
