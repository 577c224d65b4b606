/*
 * Carries a native result code (spcRet) plus optional error text and a secondary code, and folds
 * all three into getMessage and toString for logging. Whenever a constructor gets spcRet 1, it
 * logs the stack of every live thread through SpLog before returning, so building one can be slow
 * and produce a lot of log output.
 */
package com.cyvatro.android.spc.api.ifc;

import com.cyvatro.android.logging.SpLog;

import java.util.Map;

public class SpcException extends Exception {
    public final int spcRet;
    /**
     * Unlike spcRet, this is not final and can be reassigned; the Throwable constructor leaves it
     * null.
     */
    public String lastError;
    /**
     * Stays 0 unless the three-argument constructor sets it.
     */
    public int lastSpcCode;

    public SpcException(final int spcRet, final String lastError) {
        super();
        this.spcRet = spcRet;
        this.lastError = lastError;

        if (spcRet == 1) {
            dumpAllStackTraces();
        }
    }

    public SpcException(final int spcRet, final String lastError, final int lastSpcCode) {
        super();
        this.spcRet = spcRet;
        this.lastError = lastError;
        this.lastSpcCode = lastSpcCode;

        if (spcRet == 1) {
            dumpAllStackTraces();
        }
    }

    /**
     * Wraps a cause instead of error text, so lastError stays null and lastSpcCode 0, and
     * super.getMessage reports the cause's toString.
     */
    public SpcException(final int spcRet, final Throwable e) {
        super(e);
        this.spcRet = spcRet;

        if (spcRet == 1) {
            dumpAllStackTraces();
        }
    }

    public int getSpcRet() {
        return spcRet;
    }

    public String getLastError() {
        return lastError;
    }

    public int getLastSpcCode() {
        return lastSpcCode;
    }

    @Override
    public String getMessage() {
        // The two text constructors call super() with no message, so for them the tail reads
        // "message: null".
        return "spcRet: " + spcRet + " lastError: " + lastError + " lastSPCBCode: " + lastSpcCode + " message: " + super.getMessage();
    }

    @Override
    public String toString() {
        return SpcException.class.getSimpleName() + " " + spcRet + ": " +  lastError + " lastSPCBCode: " + lastSpcCode;
    }

    /**
     * Code 5 is the only value treated as an I/O error.
     */
    public boolean isIoError() {
        return 5 == getSpcRet();
    }

    /**
     * Null or empty input gives a single newline; otherwise each frame gets its own line, followed
     * by one blank line.
     */
    public static String buildStackTraceString(final StackTraceElement[] stackTraceElements) {
        final StringBuilder ret = new StringBuilder();

        if ((stackTraceElements != null) && (stackTraceElements.length > 0)) {
            for (final StackTraceElement stackTraceElement : stackTraceElements) {
                ret.append(stackTraceElement.toString());
                ret.append('\n');
            }
        }

        ret.append('\n');

        return ret.toString();
    }

    private void dumpAllStackTraces() {
        SpLog.log("FULL STACK TRACE");

        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            final Thread actualThread = entry.getKey();
            final StackTraceElement[] actualStackTrace = entry.getValue();

            SpLog.log("Thread: " + actualThread.getName());
            SpLog.log(buildStackTraceString(actualStackTrace));
        }
    }
}
