/*
 * Checked exception carrying an SpUnlockRet code and optional error text, with getMessage
 * prefixing the code. For certain codes a constructor logs the stack of every live thread through
 * SpLog.
 */
package com.cyvatro.android.spunlock.api.ifc;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spunlock.api.consts.SpUnlockRet;

import java.util.Map;

public class SpUnlockException extends Exception {
    public final int spUnlockRet;
    /**
     * Stays null when built with the code-and-Throwable constructor.
     */
    public String lastError;


    public SpUnlockException(int spUnlockRet, String lastError) {
        super(lastError);
        this.spUnlockRet = spUnlockRet;
        this.lastError = lastError;
        // Only this constructor checks for PROCESSING; the other two dump on FALSE instead.
        if (spUnlockRet == SpUnlockRet.PROCESSING) {
            dumpAllStackTraces();
        }
    }

    public SpUnlockException(int spUnlockRet, Throwable throwable) {
        super(throwable);
        this.spUnlockRet = spUnlockRet;

        if (spUnlockRet == SpUnlockRet.FALSE) {
            dumpAllStackTraces();
        }
    }

    public SpUnlockException(int spUnlockRet, String lastError, Throwable throwable) {
        super(lastError, throwable);
        this.spUnlockRet = spUnlockRet;
        this.lastError = lastError;
        if (spUnlockRet == SpUnlockRet.FALSE) {
            dumpAllStackTraces();
        }
    }

    public int getSpUnlockRet() {
        return spUnlockRet;
    }

    public String getLastError() {
        return lastError;
    }

    @Override
    public String getMessage() {
        // Code 2 with text "x" gives "spUnlockRet: 2 x"; with the Throwable-only constructor the
        // tail is the cause's toString().
        return "spUnlockRet: " + spUnlockRet + " " + super.getMessage();
    }

    /**
     * Writes one frame per line, then a blank line; a null or empty array yields just "\n".
     */
    public static String buildStackTraceString(StackTraceElement[] elements) {
        StringBuilder stringBuilder = new StringBuilder();
        if (elements != null && elements.length > 0) {
            for (StackTraceElement element : elements) {
                stringBuilder.append(element.toString()).append('\n');
            }
        }
        stringBuilder.append('\n');
        return stringBuilder.toString();
    }

    private void dumpAllStackTraces() {
        SpLog.log("FULL STACK TRACE");
        // getAllStackTraces takes a snapshot of live threads; each is logged as its name, then its
        // frames.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            SpLog.log("Thread: " + entry.getKey().getName());
            SpLog.log(buildStackTraceString(entry.getValue()));
        }
    }
}
