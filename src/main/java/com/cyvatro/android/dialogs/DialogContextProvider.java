/*
 * Tracks the most recently started Activity through lifecycle callbacks, so dialogs can be
 * attached to it. onActivityStarted stores the activity. onActivityStopped clears it only if it is
 * still the stored one, then emits on startedStates. As a singleton, one instance is shared within
 * its injection component.
 */
package com.cyvatro.android.dialogs;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.cyvatro.android.fab.FloatingButton;
import com.cyvatro.android.logging.SpLog;

import io.reactivex.Observable;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Unit;

@Singleton
public class DialogContextProvider implements Application.ActivityLifecycleCallbacks {
    /**
     * Null when no started Activity is tracked.
     */
    public Activity startedActivity = null;
    /**
     * Created holding a value, so each new subscriber gets one emission at once, then another on
     * every stop.
     */
    public final BehaviorRelay<Unit> startedStates = BehaviorRelay.createDefault(Unit.INSTANCE);

    @Inject
    public DialogContextProvider() {
    }

    public Activity getStartedActivityContext() {
        return startedActivity;
    }

    public Observable<Unit> getStartedStates() {
        // hide() lets callers subscribe without being able to push values.
        return startedStates.hide();
    }

    //region Implement ActivityLifecycleCallbacks
    @Override
    public void onActivityStarted(Activity activity) {
        startedActivity = activity;
        FloatingButton.updateCutout(startedActivity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When activity B starts before A stops, the callbacks arrive as start B, stop A, so this
        // check keeps B.
        if(activity == startedActivity) {
            startedActivity = null;
        }
        else {
            SpLog.log("Another activity already started");
        }

        startedStates.accept(Unit.INSTANCE);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
    //endregion
}
