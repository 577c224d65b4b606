/*
 * Shows the splash layout and, once FFServiceManager.updateService calls back, waits in 3000 ms
 * steps until the legacy injector's permission request controller holds no request, then posts the
 * Runnable given to setCallback on the main thread. A hidden clickable view counts taps, and the
 * third tap cancels the pending wait and asks for storage read and write permissions. When the
 * permissions are granted or already held, it sets up the crash handler. Every outcome restarts
 * the wait. The handler, poll task, tap counter and delay are fields shared by these callbacks,
 * and onDestroy removes any queued poll.
 */
package com.cyvatro.android.activity.unlock.protectionfragment;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.extensions.ff.FFServiceManager;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.DebugDontKeepActivities;
import com.cyvatro.android.misc.tracker.CrashReportHandler;
import com.cyvatro.android.permissions.PermissionUtils;

import java.util.ArrayList;

public class SplashFragment extends Fragment {
    /**
     * Main-looper handler, so each poll and the final callback run on the UI thread;
     * removeCallbacks must use this same instance to cancel callbackTask.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable callbackTask = new Runnable() {
        @Override
        public void run() {
            if (InjectorKt.getLegacyInjector().getPermissionRequestController().getPermissionRequest() == null) {
                handler.post(callback);
            } else {
                handler.postDelayed(this, delay);
            }
        }
    };

    /**
     * Set through setCallback; it must be assigned before callbackTask first finds no pending
     * request (at least 3000 ms after continueToApp), because that is when it gets posted.
     */
    public Runnable callback;
    /**
     * Tap count on the hidden view: taps one and two raise it to 1 and 2, and the third sees 2,
     * resets it to 0 and starts the permission round.
     */
    public int counter = 0;
    /**
     * Interval in milliseconds used both for the first poll and for each repost.
     */
    public long delay = 3000;

    public void setCallback(final Runnable callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        SpLog.log("SplashFragment onCreateView");
        final View view = inflater.inflate(R.layout.activity_splash, container, false);
        initLoggingHandling(view.findViewById(R.id.loggingClickable));
        DebugDontKeepActivities.checkAndNotify(getActivity());
        return view;
    }

    /**
     * The click listener is attached only inside the updateService callback, so taps do nothing
     * until it runs; runAfter starts the poll once right away and is also handed to each
     * permission round so polling resumes afterwards.
     */
    public final void initLoggingHandling(final View clickable) {
        FFServiceManager.updateService(getActivity(), new Runnable() {
            @Override
            public void run() {
                final Runnable runAfter = new Runnable() {
                    @Override
                    public void run() {
                        continueToApp();
                    }
                };
                clickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // every third tap on the hidden area asks to set up logging
                        if (counter == 2) {
                            counter = 0;

                            // True only when CyvaTroApp.DEBUG is false.
                            final boolean setupLogging = !CyvaTroApp.DEBUG;
                            askForLoggingPermissions(setupLogging, runAfter);

                        } else {
                            counter++;
                        }
                    }
                });
                runAfter.run();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Drops a queued poll so callback is not posted after the fragment is destroyed.
        handler.removeCallbacks(callbackTask);
        super.onDestroy();
    }

    public final void continueToApp() {
        // Each tap round first removes the queued poll in askForLoggingPermissions, so calling
        // this again leaves a single poll pending.
        handler.postDelayed(callbackTask, delay);
    }

    public final void askForLoggingPermissions(final boolean setupLogging, final Runnable afterThat) {
        SpLog.log("askForLoggingPermissions");
        // Pauses the wait while permissions are handled; afterThat restarts it on every path
        // below.
        handler.removeCallbacks(callbackTask);
        final ArrayList<String> mustGrantPermissions = new ArrayList<String>() {
            {
                this.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                this.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        };

        // If either permission is missing, the controller asks for both. Granting sets up the
        // crash handler, denial only shows a toast, and both then run afterThat.
        if (!PermissionUtils.hasSelfPermissions(getActivity(), mustGrantPermissions)) {

            InjectorKt.getLegacyInjector().getPermissionRequestController().askPermission(getActivity(), getActivity().getString(R.string.fs_access_desc),

                    mustGrantPermissions, new Runnable() {
                        @Override
                        public void run() {
                            CrashReportHandler.setupCrashHandler(CyvaTroApp.getAppContext(), setupLogging, null);
                            afterThat.run();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            PermissionUtils.showGenericPermissionDeniedToast(CyvaTroApp.getAppContext());
                            afterThat.run();
                        }
                    });


        } else {
            // Both permissions already held: set up the crash handler and resume at once.
            CrashReportHandler.setupCrashHandler(CyvaTroApp.getAppContext(), setupLogging, null);
            afterThat.run();
        }

    }

}
