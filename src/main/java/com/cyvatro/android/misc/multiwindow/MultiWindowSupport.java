package com.cyvatro.android.misc.multiwindow;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.logging.SpLog;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * In multi-window mode an activity stays started while the user works in the other window, so
 * leaving it never stops it. This treats the loss of window focus in that mode as leaving the app:
 * the auto-lock starts counting as it does when the app goes to the background, and coming back to
 * the window counts as user presence.
 */
public class MultiWindowSupport {

    public final Activity activity;
    /**
     * True while the activity is visible in multi-window mode but another window has the focus.
     */
    public boolean leftForOtherWindow = false;

    public MultiWindowSupport(Activity activity) {
        this.activity = activity;
    }

    /**
     * Watches the activity window's focus until disposed.
     */
    public Disposable subscribe() {
        final View decorView = activity.getWindow().getDecorView();
        final ViewTreeObserver.OnWindowFocusChangeListener listener = new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                MultiWindowSupport.this.onWindowFocusChanged(hasFocus);
            }
        };
        decorView.getViewTreeObserver().addOnWindowFocusChangeListener(listener);
        return Disposables.fromAction(() -> {
            ViewTreeObserver observer = decorView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnWindowFocusChangeListener(listener);
            }
        });
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        SpAppManager spAppManager = CyvaTroApp.getAppContext().getSpAppManager();
        if (!hasFocus && isInMultiWindowMode()) {
            SpLog.log("MultiWindowSupport: " + activity + " lost focus in multi-window mode");
            leftForOtherWindow = true;
            spAppManager.getSpAutolock().onActivityStopped();
        } else if (hasFocus && leftForOtherWindow) {
            SpLog.log("MultiWindowSupport: " + activity + " got focus back");
            leftForOtherWindow = false;
            spAppManager.getSpUserPresence().notifyAboutUserPresence();
        }
    }

    public boolean isInMultiWindowMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
    }

    /**
     * Called when the activity stops: it has left the screen, so the normal background handling
     * applies and the multi-window state is dropped.
     */
    public void checkScreenState() {
        leftForOtherWindow = false;
    }
}
