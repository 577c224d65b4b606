package com.cyvatro.biometric;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.cyvatro.biometric.engine.AuthenticationFailureReason;
import com.cyvatro.biometric.logging.Logger;
import com.cyvatro.biometric.utils.ContextProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Biometric authentication over the platform: the system BiometricPrompt from Android 9, and
 * FingerprintManager with a dialog of our own on Android 6 to 8 (or when the system prompt cannot
 * start). Call {@link #init} once before anything else.
 */
@SuppressWarnings("deprecation")
public class BiometricPromptCompat {

    /** How long a lockout reported by the sensor is remembered; the platform's temporary lockout lasts 30 s. */
    public static final long LOCKOUT_MS = 30_000L;
    /** Colour of the window of our own fingerprint dialog. */
    public static final int LEGACY_DIALOG_COLOR = android.R.color.background_light;

    private static volatile Logger logger;
    /** Set when the system prompt failed to start; FingerprintManager is used from then on. */
    private static volatile boolean forceLegacy;
    /** SystemClock.elapsedRealtime() until which the sensor counts as locked out. */
    private static volatile long lockedOutUntil;

    public interface Result {
        void onSucceeded();

        /** The user or the system closed the prompt. */
        void onCanceled();

        void onFailed(AuthenticationFailureReason reason);

        /** The prompt could not run in this form and switched to another; authenticate again. */
        void onImplementationChanged();
    }

    public static void init(Context context, Logger logger) {
        ContextProvider.setContext(context);
        BiometricPromptCompat.logger = logger;
        log("init: SDK " + Build.VERSION.SDK_INT + ", hardware detected " + isHardwareDetected()
                + ", enrolled " + hasEnrolled());
    }

    /**
     * The permissions the platform APIs used here need (both are granted at install time when the
     * manifest asks for them).
     */
    public static List<String> getUsedPermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissions.add(Manifest.permission.USE_BIOMETRIC);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions.add(Manifest.permission.USE_FINGERPRINT);
        }
        return permissions;
    }

    public static boolean isHardwareDetected() {
        Context context = ContextProvider.getContext();
        if (context == null) return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BiometricManager bm = context.getSystemService(BiometricManager.class);
                if (bm != null) {
                    int status = canAuthenticate(bm);
                    return status != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                            && status != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
                }
            }
            FingerprintManager fm = fingerprintManager(context);
            return fm != null && fm.isHardwareDetected();
        } catch (Throwable t) {
            logException(t, "isHardwareDetected");
            return false;
        }
    }

    public static boolean hasEnrolled() {
        Context context = ContextProvider.getContext();
        if (context == null) return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BiometricManager bm = context.getSystemService(BiometricManager.class);
                if (bm != null) {
                    return canAuthenticate(bm) == BiometricManager.BIOMETRIC_SUCCESS;
                }
            }
            FingerprintManager fm = fingerprintManager(context);
            return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
        } catch (Throwable t) {
            logException(t, "hasEnrolled");
            return false;
        }
    }

    /**
     * Whether the sensor reported a lockout (too many attempts) within the last {@link #LOCKOUT_MS}.
     */
    public static boolean isLockOut() {
        return SystemClock.elapsedRealtime() < lockedOutUntil;
    }

    /**
     * Opens the system screen for enrolling a biometric, or the security settings where there is
     * none.
     */
    public static void openSettings(Activity activity) {
        if (activity == null) return;
        List<Intent> intents = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intents.add(new Intent(Settings.ACTION_BIOMETRIC_ENROLL)
                    .putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, BiometricManager.Authenticators.BIOMETRIC_WEAK));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intents.add(new Intent(Settings.ACTION_FINGERPRINT_ENROLL));
        }
        intents.add(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        intents.add(new Intent(Settings.ACTION_SETTINGS));
        for (Intent intent : intents) {
            try {
                activity.startActivity(intent);
                log("openSettings: " + intent.getAction());
                return;
            } catch (ActivityNotFoundException e) {
                log("openSettings: no activity for " + intent.getAction());
            } catch (Throwable t) {
                logException(t, "openSettings " + intent.getAction());
            }
        }
    }

    private static int canAuthenticate(BiometricManager bm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        }
        return bm.canAuthenticate();
    }

    private static FingerprintManager fingerprintManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;
        if (!context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT)) {
            return null;
        }
        return context.getSystemService(FingerprintManager.class);
    }

    private static void log(String... message) {
        Logger l = logger;
        if (l != null) l.log(message);
    }

    private static void logError(String... message) {
        Logger l = logger;
        if (l != null) l.logError(message);
    }

    private static void logException(Throwable t, String... message) {
        Logger l = logger;
        if (l != null) l.logException(t, message);
    }

    public static class Builder {
        public final Activity activity;
        /** Shown while waiting for a biometric. */
        public final String waitingText;
        /** Shown in our own dialog when the sensor locks out. */
        public final String tooManyAttemptsText;
        /** Shown in our own dialog when a biometric is not recognised. */
        public final String failedText;
        public String title;
        public String negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;

        public Builder(Activity activity, String waitingText, String tooManyAttemptsText, String failedText) {
            this.activity = activity;
            this.waitingText = waitingText;
            this.tooManyAttemptsText = tooManyAttemptsText;
            this.failedText = failedText;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonListener = listener;
            return this;
        }

        public BiometricPromptCompat build() {
            if (activity == null) {
                throw new IllegalArgumentException("activity must not be null");
            }
            return new BiometricPromptCompat(this);
        }
    }

    private final Builder builder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Result result;
    private CancellationSignal cancellationSignal;
    private AlertDialog legacyDialog;
    private boolean usesSystemPrompt;
    /** Set by cancelAuthenticate: nothing more is reported to the Result. */
    private boolean canceled;
    /** Set once the prompt has ended, one way or another. */
    private boolean finished;

    private BiometricPromptCompat(Builder builder) {
        this.builder = builder;
    }

    /**
     * Starts the prompt; the result arrives on the main thread. Call once per instance.
     */
    public void authenticate(Result result) {
        this.result = result;
        canceled = false;
        finished = false;

        if (!isHardwareDetected()) {
            fail(AuthenticationFailureReason.HARDWARE_UNAVAILABLE);
            return;
        }
        if (!hasEnrolled()) {
            fail(AuthenticationFailureReason.NO_BIOMETRICS_REGISTERED);
            return;
        }
        if (isLockOut()) {
            fail(AuthenticationFailureReason.LOCKED_OUT);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !forceLegacy) {
            try {
                startSystemPrompt();
                return;
            } catch (RuntimeException e) {
                logException(e, "system BiometricPrompt failed to start");
                cancelSignal();
                FingerprintManager fm = fingerprintManager(builder.activity);
                if (fm != null && fm.isHardwareDetected()) {
                    forceLegacy = true;
                    finished = true;
                    result.onImplementationChanged();
                } else {
                    fail(AuthenticationFailureReason.UNKNOWN);
                }
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startLegacyPrompt();
        } else {
            fail(AuthenticationFailureReason.HARDWARE_UNAVAILABLE);
        }
    }

    /**
     * Closes the prompt. The Result hears nothing more from this instance.
     */
    public void cancelAuthenticate() {
        log("cancelAuthenticate");
        canceled = true;
        finished = true;
        cancelSignal();
        dismissLegacyDialog();
    }

    /**
     * Called from onPause. Our own dialog belongs to the activity and is closed; the system prompt
     * is a window of its own that the system closes (with a cancel) when the app really leaves
     * the screen, so it is left running unless the activity is finishing.
     *
     * @return true when the prompt is closed now
     */
    public boolean cancelAuthenticateBecauseOnPause() {
        if (finished) {
            return true;
        }
        if (usesSystemPrompt && !builder.activity.isFinishing()) {
            log("onPause: system prompt left open");
            return false;
        }
        cancelAuthenticate();
        return true;
    }

    /**
     * The colour resource of the dialog on screen, for matching the system bars to it; null while
     * the system draws the prompt (its colour is not known) or when nothing is shown.
     */
    public Integer getDialogMainColor() {
        if (!finished && legacyDialog != null && legacyDialog.isShowing()) {
            return LEGACY_DIALOG_COLOR;
        }
        return null;
    }

    private void startSystemPrompt() {
        final Activity activity = builder.activity;
        final Executor executor = activity.getMainExecutor();
        CharSequence title = builder.title;
        if (title == null || title.length() == 0) {
            title = activity.getTitle() != null && activity.getTitle().length() > 0
                    ? activity.getTitle() : activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        }
        String negative = builder.negativeButtonText;
        if (negative == null || negative.isEmpty()) {
            negative = activity.getString(android.R.string.cancel);
        }

        BiometricPrompt.Builder promptBuilder = new BiometricPrompt.Builder(activity).setTitle(title);
        if (builder.waitingText != null && !builder.waitingText.isEmpty()) {
            promptBuilder.setDescription(builder.waitingText);
        }
        promptBuilder.setNegativeButton(negative, executor, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (canceled || finished) return;
                finished = true;
                log("negative button");
                if (builder.negativeButtonListener != null) {
                    builder.negativeButtonListener.onClick(dialog, which);
                }
                result.onCanceled();
            }
        });
        BiometricPrompt prompt = promptBuilder.build();

        cancellationSignal = new CancellationSignal();
        usesSystemPrompt = true;
        prompt.authenticate(cancellationSignal, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
                succeed();
            }

            @Override
            public void onAuthenticationFailed() {
                // The prompt stays open and tells the user itself.
                log("biometric not recognised");
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                log("help " + helpCode + ": " + helpString);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                error(errorCode, errString);
            }
        });
        log("system prompt shown");
    }

    private void startLegacyPrompt() {
        final Activity activity = builder.activity;
        final FingerprintManager fm = fingerprintManager(activity);
        if (fm == null) {
            fail(AuthenticationFailureReason.HARDWARE_UNAVAILABLE);
            return;
        }
        usesSystemPrompt = false;

        String negative = builder.negativeButtonText;
        if (negative == null || negative.isEmpty()) {
            negative = activity.getString(android.R.string.cancel);
        }
        legacyDialog = new AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setMessage(builder.waitingText)
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (canceled || finished) return;
                        finished = true;
                        cancelSignal();
                        if (builder.negativeButtonListener != null) {
                            builder.negativeButtonListener.onClick(dialog, which);
                        }
                        result.onCanceled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (canceled || finished) return;
                        finished = true;
                        cancelSignal();
                        result.onCanceled();
                    }
                })
                .create();
        legacyDialog.setCanceledOnTouchOutside(false);
        legacyDialog.show();
        if (legacyDialog.getWindow() != null) {
            legacyDialog.getWindow().setBackgroundDrawableResource(LEGACY_DIALOG_COLOR);
        }

        cancellationSignal = new CancellationSignal();
        fm.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authResult) {
                dismissLegacyDialog();
                succeed();
            }

            @Override
            public void onAuthenticationFailed() {
                log("fingerprint not recognised");
                setLegacyMessage(builder.failedText);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                log("help " + helpCode + ": " + helpString);
                if (helpString != null) setLegacyMessage(helpString.toString());
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    // The message stays readable for a moment before the dialog goes.
                    setLegacyMessage(builder.tooManyAttemptsText);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLegacyDialog();
                        }
                    }, 1500);
                } else {
                    dismissLegacyDialog();
                }
                error(errorCode, errString);
            }
        }, mainHandler);
        log("fingerprint dialog shown");
    }

    private void setLegacyMessage(String message) {
        if (canceled || finished || legacyDialog == null || message == null) return;
        legacyDialog.setMessage(message);
    }

    private void succeed() {
        if (canceled || finished) return;
        finished = true;
        lockedOutUntil = 0;
        log("authentication succeeded");
        result.onSucceeded();
    }

    /**
     * The platform error codes are the same for BiometricPrompt and FingerprintManager.
     */
    private void error(int errorCode, CharSequence errString) {
        if (canceled || finished) return;
        finished = true;
        logError("error " + errorCode + ": " + errString);
        switch (errorCode) {
            case BiometricPrompt.BIOMETRIC_ERROR_CANCELED:
            case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
            case 13: // BIOMETRIC_ERROR_NEGATIVE_BUTTON, hidden in the platform
                result.onCanceled();
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
                // A permanent lockout is only lifted by the device credential, which cannot be
                // seen from here; it is remembered like a temporary one and reported again by the
                // sensor on the next try.
                lockedOutUntil = SystemClock.elapsedRealtime() + LOCKOUT_MS;
                result.onFailed(AuthenticationFailureReason.LOCKED_OUT);
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT:
                result.onFailed(AuthenticationFailureReason.HARDWARE_UNAVAILABLE);
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS:
                result.onFailed(AuthenticationFailureReason.NO_BIOMETRICS_REGISTERED);
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT:
                result.onFailed(AuthenticationFailureReason.TIMEOUT);
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_UNABLE_TO_PROCESS:
            case BiometricPrompt.BIOMETRIC_ERROR_NO_SPACE:
                result.onFailed(AuthenticationFailureReason.SENSOR_FAILED);
                break;
            default:
                result.onFailed(AuthenticationFailureReason.UNKNOWN);
                break;
        }
    }

    private void fail(final AuthenticationFailureReason reason) {
        finished = true;
        logError("cannot authenticate: " + reason);
        // Delivered like the platform's answers, after authenticate has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) result.onFailed(reason);
            }
        });
    }

    private void cancelSignal() {
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
    }

    private void dismissLegacyDialog() {
        if (legacyDialog != null) {
            try {
                if (legacyDialog.isShowing()) legacyDialog.dismiss();
            } catch (Throwable t) {
                logException(t, "dismiss");
            }
            legacyDialog = null;
        }
    }
}
