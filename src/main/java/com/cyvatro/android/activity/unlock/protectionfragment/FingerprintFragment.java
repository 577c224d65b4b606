/*
 * Drives biometric unlock. Each time startedStates emits while the fragment is resumed, the app is
 * locked and no prompt is open, it checks hardware, enrollment and lockout. It then either reports
 * a fallback error through the unlock listener or shows a BiometricPromptCompat dialog. The flag
 * fingerprintWasClosed is the shared record of whether a prompt is open; callbacks and cancel
 * paths set it back to true. Status and navigation bar colours flow through
 * systemBarColorsOverrideRelay, which onResume subscribes to the activity and which focus changes
 * and prompt outcomes update. onPause and onDestroyView cancel the prompt and drop their
 * subscriptions.
 */
package com.cyvatro.android.activity.unlock.protectionfragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.eset.passwordmanager.R;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.cyvatro.android.activity.unlock.ProtectionMethod;
import com.cyvatro.android.core.data.UnlockEncryptedValueManager;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.EditTextFocus;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.statusbar.ActivityStatusBarUtilsKt;
import com.cyvatro.android.misc.statusbar.SystemBarColors;
import com.cyvatro.android.misc.tracker.TrackersWrapper;
import com.cyvatro.biometric.BiometricPromptCompat;
import com.cyvatro.biometric.engine.AuthenticationFailureReason;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

public class FingerprintFragment extends BaseUnlockFragment {

  /**
   * Starts from a SystemBarColors built with two nulls. getSystemBarColorsObservable covers the
   * blue base with whatever value is current, and as a BehaviorRelay it replays that value to each
   * new subscriber, such as the one onResume creates.
   */
  public final BehaviorRelay<SystemBarColors> systemBarColorsOverrideRelay = BehaviorRelay.createDefault(new SystemBarColors(null, null));
  /**
   * Trigger for a biometric attempt. Because it has a default value, the subscription in
   * onCreateView fires at once; onResume and taps on the finger icon push further emissions.
   */
  public final BehaviorRelay<Unit> startedStates = BehaviorRelay.createDefault(Unit.INSTANCE);

  public BiometricPromptCompat biometricPrompt;
  public View view = null;

  // cancelled via cancelAuthentication() method or via click on cancel button
  public boolean fingerprintWasClosed = true;
  /**
   * Created in onResume and disposed in onPause; links the activity's bars to the colour stream.
   */
  public Disposable subscriptions;
  /**
   * Created anew in each onCreateView and disposed in onDestroyView.
   */
  public Disposable onShowSubscriptions;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    InjectorKt.getAppInjector(context).inject(this);
  }

  public Observable<Unit> getStartedStates() {
    // hide() exposes only an Observable, so callers cannot push values into the relay.
    return startedStates.hide();
  }

  @Override
  public void onDestroyView() {
    // Disposing first stops startedStates from launching a prompt while the view is torn down; any
    // open prompt is then cancelled.
    if (onShowSubscriptions != null) onShowSubscriptions.dispose();
    stopBiometricAuth();
    super.onDestroyView();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept across view recreations, so setup runs only the first time; later
    // calls reuse it and only resubscribe below.
    if (view == null) {
      SpLog.logError("FingerprintFragment onCreate");
      view = inflater.inflate(R.layout.activity_fingerprint, container, false);
      initPasswordEditText(view);

      initLoginFingerprintIcon();
      initLoginButton(view);
      initLockHelp(view);
      initStatusBarColors(view);
    }

    // The replayed value runs this at once, but during creation isResumed() is still false, so
    // that first run is dropped and the real launch comes from onResume. It also skips launching
    // while a prompt is open (fingerprintWasClosed false) or once the app is unlocked.
    onShowSubscriptions = getStartedStates().subscribe(ignored -> {
      if (!isActivityOk()) return;
      if (spAppManager.isLocked() && fingerprintWasClosed) {
        checkBiometricAndLaunch();
      }
    });

    SpLog.log("FingerprintFragment onCreateView finished");

    return view;
  }

  public final void initStatusBarColors(View view) {
    // The window focus listener API exists only from API 18 on; older devices keep the default bar
    // colours.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      view.getViewTreeObserver().addOnWindowFocusChangeListener(
          new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
              if (!isActivityOk()) return;
              // Regaining focus resets both bars to blue. Losing focus is treated as the dialog
              // having opened, so its colour is applied.
              if (hasFocus) {
                // back to general state
                systemBarColorsOverrideRelay.accept(new SystemBarColors(getActivity(), R.color.background_blue, R.color.background_blue));
              } else {
                updateNavBarColorsForDialog();
              }
            }
          });
    }
  }

  public final void updateNavBarColorsForDialog() {
    // Acts only while a prompt is open. When getDialogMainColor() returns null, the second colour
    // falls back to background_blue, so both arguments are blue.
    if (!fingerprintWasClosed) {
      Integer dialogColor = biometricPrompt.getDialogMainColor();
      if (dialogColor == null) dialogColor = R.color.background_blue;

      if (isActivityOk()) { // may be destroyed already
        systemBarColorsOverrideRelay.accept(new SystemBarColors(getActivity(), R.color.background_blue, dialogColor));
      }
    }
  }

  public final void initLoginFingerprintIcon() {
    // Re-emitting startedStates starts a new prompt only if the subscription's gate passes.
    view.findViewById(R.id.fingerIcon).setOnClickListener(
        v -> startedStates.accept(Unit.INSTANCE));
  }

  @Override
  public void onResume() {
    super.onResume();
    SpLog.log("FingerprintFragment onResume ");

    if (isActivityOk()) {
      // The bar subscription is rebuilt on every resume. The emission afterwards launches the
      // prompt now that isResumed() is true.
      subscriptions = ActivityStatusBarUtilsKt.subscribeActivity(getActivity(), getSystemBarColorsObservable());
      startedStates.accept(Unit.INSTANCE);
    }
  }

  public final void checkBiometricAndLaunch() {
    // Three outcomes are possible. Missing hardware or no enrolled biometrics switches the stored
    // method to master password and reports the error. A lockout reports the quota message without
    // changing the method. Otherwise the prompt starts. Listener calls are posted 250 ms later and
    // wrapped so that a failure is only logged.
    if (!BiometricPromptCompat.isHardwareDetected() ||
        !BiometricPromptCompat.hasEnrolled()) {
      view.postDelayed(() -> {
        try {
          spAppManager.setProtectionMethod(ProtectionMethod.MASTERPASSWORD);
          unlockEventListener.get().onUnlockLimitExceed(getString(R.string.err_biometric_hw_unavailable));
        } catch (Throwable e) {
          SpLog.logException(e);
        }
      }, 250);

    } else {
      boolean lockOut = BiometricPromptCompat.isLockOut();
      if (lockOut) {
        view.postDelayed(() -> {
          try {
            unlockEventListener.get().onUnlockLimitExceed(getString(R.string.invalid_fingeprint_quota));
          } catch (Throwable e) {
            SpLog.logException(e);
          }
        }, 250);

      } else {
        startBiometricAuth();
      }
    }
  }

  public Observable<SystemBarColors> getSystemBarColorsObservable() {
    // Each override is layered over an all-blue base with coveredWith, using the activity current
    // at mapping time.
    return systemBarColorsOverrideRelay.hide().map(
        it -> new SystemBarColors(getActivity(), R.color.background_blue, R.color.background_blue).coveredWith(it));
  }

  public final void startBiometricAuth() {
    try {
      // Cancels any earlier prompt first, so it is not left running once the field is replaced.
      stopBiometricAuth();
      if (!isActivityOk()) return;

      MiscMethods.hideKeyboard(getActivity());

      BiometricPromptCompat.Builder builder = new BiometricPromptCompat.Builder(
          getActivity(),
          getString(R.string.fingerprint_dialog_waiting),
          getString(R.string.too_many_attempts),
          getString(R.string.fingerprint_dialog_failed)
      );

      builder.setTitle(getString(R.string.fingerprint_dialog_text));
      // Marks the prompt closed and moves focus to the password field, so the user can type the
      // master password instead.
      builder.setNegativeButton(getString(R.string.fingerprint_dialog_button), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          fingerprintWasClosed = true;
          EditTextFocus.requestFocus(passwordEditText);
        }
      });

      biometricPrompt = builder.build();
      // Set before authenticate, so the startedStates gate and updateNavBarColorsForDialog see an
      // open prompt.
      fingerprintWasClosed = false;
      biometricPrompt.authenticate(new BiometricPromptCompat.Result() {
        @Override
        public void onSucceeded() {
          if (!isActivityOk()) return;
          fingerprintWasClosed = true;
          systemBarColorsOverrideRelay.accept(new SystemBarColors(getActivity(), R.color.background_blue, R.color.background_blue));

          // Skips the unlock if it already happened; the stored credentials from
          // UnlockEncryptedValueManager are handed to the listener.
          if (spAppManager.isLocked()) {
            UnlockEncryptedValueManager unlockEncryptedManager = spAppManager.getUnlockEncryptedValueManager();
            unlockEventListener.get().onUnlockStoredCredentials(unlockEncryptedManager.getXMasterPassword(), unlockEncryptedManager.getXTfaKey());
          }
        }

        @Override
        public void onCanceled() {
          fingerprintWasClosed = true;
        }

        @Override
        public void onFailed(final AuthenticationFailureReason reason) {
          if (!isActivityOk()) return;

          fingerprintWasClosed = true;
          systemBarColorsOverrideRelay.accept(new SystemBarColors(getActivity(), R.color.background_blue, R.color.background_blue));

          // HARDWARE_UNAVAILABLE mirrors the missing-hardware path of checkBiometricAndLaunch and
          // LOCKED_OUT mirrors its lockout path. TIMEOUT only shows a snackbar. Any other reason
          // is sent to the tracker and shown as a generic error.
          if (reason == AuthenticationFailureReason.HARDWARE_UNAVAILABLE) {
            view.postDelayed(() -> {
              try {
                spAppManager.setProtectionMethod(ProtectionMethod.MASTERPASSWORD);
                unlockEventListener.get().onUnlockLimitExceed(getString(R.string.err_biometric_hw_unavailable));
              } catch (Throwable e) {
                SpLog.logException(e);
              }
            }, 250);

          } else if (reason == AuthenticationFailureReason.LOCKED_OUT) {
            view.postDelayed(() -> {
              try {
                unlockEventListener.get().onUnlockLimitExceed(getString(R.string.invalid_fingeprint_quota));
              } catch (Throwable e) {
                SpLog.logException(e);
              }
            }, 250);

          } else if (reason == AuthenticationFailureReason.TIMEOUT) {
            view.postDelayed(() -> {
              try {
                SpDialogs.showSnackbar(getActivity(),
                    getString(R.string.invalid_finger),
                    true,
                    SpDialogs.ToastStyle.ERROR
                );
              } catch (Throwable e) {
                SpLog.logException(e);
              }
            }, 250);

          } else {
            TrackersWrapper.reportException(
                new RuntimeException("Error during biometric auth happens: " + reason.toString()));
            SpDialogs.showSnackbar(getActivity(),
                getString(R.string.unexpected_error_try_again),
                true,
                SpDialogs.ToastStyle.ERROR
            );
          }
        }

        @Override
        public void onImplementationChanged() {
          // Starts over; startBiometricAuth cancels the current prompt before building a new one.
          startBiometricAuth();
        }
      });

      // update the bar colors once the dialog's show animation has settled
      int screenStableTimeTransition = view.getResources().getInteger(android.R.integer.config_mediumAnimTime) * 2;
      // Example: if config_mediumAnimTime were 400 ms, the colours would update 800 ms after
      // authenticate.
      view.postDelayed(new Runnable() {
        public void run() {
          updateNavBarColorsForDialog();
        }
      }, screenStableTimeTransition);

    } catch (Throwable e) {
      // Failures while building or showing the prompt are logged, not propagated.
      SpLog.logException(e);
    }
  }

  public final void stopBiometricAuth() {
    try {
      if (biometricPrompt != null) {
        // The flag and the field are reset only after cancelAuthenticate returns. If it throws,
        // both stay unchanged and the error is logged.
        biometricPrompt.cancelAuthenticate();
        fingerprintWasClosed = true;
        biometricPrompt = null;
      }
    } catch (Throwable e) {
      SpLog.logException(e);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    SpLog.log("FingerprintFragment onPause ");
    try {
      if (biometricPrompt != null) {
        // The prompt reports whether it actually closed on pause. If it stays open, the reference
        // is kept, and fingerprintWasClosed false stops onResume's emission from launching a
        // second prompt.
        fingerprintWasClosed = biometricPrompt.cancelAuthenticateBecauseOnPause();
        if (fingerprintWasClosed) {
          biometricPrompt = null;
        }
      }
    } catch (Throwable e) {
      SpLog.logException(e);
    }
    // Stops bar-colour updates to the activity until the next onResume resubscribes.
    if (subscriptions != null) subscriptions.dispose();
  }

  public static boolean isActivityFinished(final Context context) {
    // A null context counts as finished, and a non-activity context as not finished. isDestroyed
    // exists only from API 17, so older devices check isFinishing alone.
    if (context == null) return true;
    if (context instanceof Activity) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        Activity activity = (Activity) context;
        return activity.isDestroyed() || activity.isFinishing();
      } else {
        return ((Activity) context).isFinishing();
      }
    } else {
      return false;
    }
  }

  public final boolean isActivityOk() {
    // Guard used before touching the activity from callbacks that may arrive after pause or
    // destruction.
    return isResumed() && getActivity() != null && !isActivityFinished(getActivity());
  }
}
