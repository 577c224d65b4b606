/*
 * Hosts the unlock flow. Screens come from UnlockController as UnlockScreen values. Each value
 * either finishes the activity or swaps in a fragment built for that screen. The controller's
 * dialog and snackbar streams are shown only between onStart and onStop. The current fragment is
 * pushed into a relay, and the system bar colors are worked out from it.
 */
package com.cyvatro.android.activity.unlock;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eset.passwordmanager.R;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.cyvatro.android.activity.base.SpActivity;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.dialogs.DialogScreenViewContainer;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.statusbar.SystemBarColors;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import javax.inject.Inject;

public class UnlockActivity extends SpActivity {
    /**
     * Holds the fragment last shown and replays it to new subscribers, so the bar color observable
     * sees the current screen at once.
     */
    public final BehaviorRelay<Fragment> unlockFragment = BehaviorRelay.create();
    /**
     * Starts as already disposed, so calling dispose() in onStop is harmless even without a
     * matching onStart.
     */
    public Disposable onCreateSubscriptions = Disposables.disposed();
    @Inject
    public UnlockController unlockController;

    /**
     * Fragments that implement this set both system bar colors to the value they return.
     */
    public interface BackgroundColorOverride {
        int getBgColor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      SpLog.log("UnlockActivity onCreate(" + (savedInstanceState == null ? null : "*")  + ")");
      super.onCreate(savedInstanceState);
      InjectorKt.getAppInjector(this).inject(this);
      // If this delegate asks to finish, the method returns before setting the layout, so
      // contentLayout does not exist for this instance.
      if (frwCheckDelegate.isPendingShowFrwAndFinish()) {
        return;
      }

      setContentView(R.layout.activity_unlock_frame);
      SpLog.log("UnlockActivity launched from: " + getCallingActivity());
    }

    @Override
    public void onStart() {
      super.onStart();
      // Subscribes each time the activity starts and disposes in onStop, so screen changes,
      // dialogs and snackbars reach the activity only while it is visible. If the controller's
      // observables replay state, they re-deliver it on the next start.
      onCreateSubscriptions = new CompositeDisposable(
              unlockController.getUnlockScreenObservable()
                      .subscribe(this::setUnlockScreen),
              unlockController.dialogScreenFlow
                      .subscribe(new DialogScreenViewContainer(this)),
              unlockController.snackbars
                      .subscribe(snackbar -> SpDialogs.makeSnackbar(this, snackbar))
      );
    }

    @Override
    public void onStop() {
        onCreateSubscriptions.dispose();
        super.onStop();
    }

    @Override
    public Observable<SystemBarColors> getSystemBarColorsObservable() {
        // Builds the colors from each fragment the relay emits. A fragment that overrides the
        // color sets both bars to its color; any other fragment gets background_blue for both.
        return unlockFragment.map(uiFragment -> {
            if (uiFragment instanceof BackgroundColorOverride) {
                int color = ((BackgroundColorOverride) uiFragment).getBgColor();
                return new SystemBarColors(color, color);
            } else {
                return new SystemBarColors(this,
                    R.color.background_blue, R.color.background_blue);
            }
        });
    }

    @Override
    public void onDestroy() {
        SpLog.log("UnlockActivity onDestroy");
        super.onDestroy();
    }

    public void unlockedThis() {
        finish();
    }

    /**
     * Sends the task to the background instead of finishing, so Back never dismisses the unlock
     * screen.
     */
    @Override
    public void onBackPressed() {
      moveTaskToBack(true);
    }

    /**
     * UNLOCKED calls unlockedThis, which subclasses override. Every other value builds a new
     * fragment through createFragment.
     */
    public final void setUnlockScreen(UnlockScreen unlockScreen) {
        SpLog.log("UnlockActivity setUnlockScreen " + unlockScreen);
        if (unlockScreen == UnlockScreen.UNLOCKED) {
            unlockedThis();
        } else {
            setUnlockFragment(unlockScreen.createFragment());
        }
    }

    /**
     * commitNowAllowingStateLoss runs the replace at once, even after the state has been saved.
     * The relay is updated only after the fragment is in place, so color observers get a fragment
     * that is already attached.
     */
    public final void setUnlockFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.contentLayout, fragment)
            .commitNowAllowingStateLoss();
        unlockFragment.accept(fragment);
    }
}
