/*
 * Logs calls into native code under a per-instance prefix tag: a caller logs a call with its
 * arguments, then either its result or its exception, and onJniLog relays messages coming back
 * from native code. All Logcat output is gated by LOGGING_ENABLED, while exceptions are always
 * passed to TrackersWrapper. logInit and logClose manage a per-prefix text-file path under
 * CyvaTroApp.log_path and delete that file when it is empty.
 */
package com.cyvatro.android.core.jni;

import android.text.TextUtils;
import android.util.Log;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.tracker.TrackersWrapper;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;

import java.io.File;

public class JniLogger implements JniLoggingCallback {

    public static final boolean anonymize = true;

    /**
     * Read once at class load from CyvaTroApp.DEBUG; every logging method returns early when it is
     * false.
     */
    public static final boolean LOGGING_ENABLED = CyvaTroApp.DEBUG;


    public String logpath = null;

    /**
     * Used both as the Logcat tag and as the base name of the log file.
     */
    public final String prefix;

    public JniLogger(String prefix) {
        this.prefix = prefix;
    }

    public void logCall(String methodName, Object... methodArgs) {
        if (!LOGGING_ENABLED) return;
        Log.d(this.prefix, "-> call: " + methodName);
        // Arguments are printed only when there are any; formatArgs puts ", " after each one, so
        // ("a", null) gives "a, null, ".
        if (methodArgs.length > 0) {
            Log.d(this.prefix, "\tinput args: " + formatArgs(methodArgs));
        }
    }

    /**
     * Exceptions are reported to the tracker even when logging is off. With logging on, typed
     * native exceptions are reported by their own overload.
     */
    public void logCallException(Throwable throwable) {
        if (!LOGGING_ENABLED) {
            TrackersWrapper.reportException(throwable);
            return;
        }
        // Typed native exceptions go to their own overloads, which report them and print their
        // return and error codes instead of just the message.
        if (throwable instanceof SpslException) {
            logCallException((SpslException) throwable);
            return;
        } else if (throwable instanceof SpcException) {
            logCallException((SpcException) throwable);
            return;
        } else if (throwable instanceof SpUnlockException) {
            logCallException((SpUnlockException) throwable);
            return;
        }
        TrackersWrapper.reportException(throwable);
        Log.d(this.prefix, "\t errorMsg: " + throwable.getMessage());
    }

    public void logCallException(SpcException spce) {
        TrackersWrapper.reportException(spce);
        if (!LOGGING_ENABLED) return;
        Log.d(
                this.prefix, "\t errorCode: " + spce.getSpcRet()
                        + "\n\terrorMsg: " + spce.getLastError()
                        + "\n\t lastSpcCode" + spce.getLastSpcCode()
        );
    }

    public void logCallException(SpslException spsle) {
        TrackersWrapper.reportException(spsle);
        if (!LOGGING_ENABLED) return;
        Log.d(
                this.prefix, "\t errorCode: " + spsle.getSpslRet()
                        + "\n\terrorMsg: " + spsle.getLastError()
                        + "\n\t lastSpslCode" + spsle.getLastSpslCode()
        );
    }

    public void logCallException(SpUnlockException spSUE) {
        TrackersWrapper.reportException(spSUE);
        if (!LOGGING_ENABLED) return;
        Log.d(
                this.prefix, "\t errorCode: " + spSUE.getSpUnlockRet()
                        + "\n\terrorMsg: " + spSUE.getLastError()
        );
    }

    public void logCallResult() {
        if (!LOGGING_ENABLED) return;
        Log.d(this.prefix, "\t returned: <void>");
    }

    public void logCallResult(Object ret) {
        if (!LOGGING_ENABLED) return;
        if (ret == null) {
            Log.d(this.prefix, "\t returned: <null>");
        } else {
            Log.d(this.prefix, "\t returned: " + ret.toString());
        }

    }

    public void logMsg(String msg) {
        if (!LOGGING_ENABLED) return;
        Log.d(this.prefix, msg);
    }

    @Override
    public void onJniLog(String msg) {
        if (!LOGGING_ENABLED) return;
        Log.d(this.prefix + " <JNI>", msg);
    }

    /**
     * A byte array's toString is only its type and identity hash, so the content is never printed;
     * only the length is appended, as in "[B@... [16]".
     */
    private String formatArg(Object arg) {
        String anon;
        anon = arg.toString();
        if (arg instanceof byte[]) {
            anon += " [" + ((byte[])arg).length + "]";
        }
        return anon;
    }

    private String formatArgs(Object... args) {
        StringBuilder sb = new StringBuilder("");
        for (Object arg : args) {
            if (arg == null) sb.append("null, ");
            else {
                sb.append(formatArg(arg)).append(", ");
            }
        }

        return sb.toString();
    }

    /**
     * Drops an empty previous log file and sets the log path for this prefix
     */
    public void logInit() {
        if (!LOGGING_ENABLED) return;

        // The previous path's file is checked before logpath is replaced; if log_path is empty,
        // the old path stays.
        logClose();

        if (!TextUtils.isEmpty(CyvaTroApp.log_path)) {
            // Plain concatenation, so log_path needs its own trailing separator: "/logs/" with
            // prefix "spc" gives "/logs/spc.txt".
            logpath = CyvaTroApp.log_path + prefix + ".txt";
        }
    }

    public void logClose() {
        if (!LOGGING_ENABLED) return;

        if (!TextUtils.isEmpty(logpath)) {
            try {
                File f = new File(logpath);
                // File.length() is also 0 for a missing file, and delete then just returns false.
                if (f.length() == 0) {
                    f.delete();
                }
            } catch (Exception e) {
                SpLog.logException(e);
            }
        }
    }

    /**
     * Masks a value with one asterisk per char, so "abc" becomes "***"; null stays null.
     */
    public static String anon(String pwd) {
        if (pwd == null) return null;
        StringBuilder anon = new StringBuilder();
        for (int i = 0; i < pwd.length(); ++i) {
            anon.append("*");
        }
        return anon.toString();
    }

}
