/*
 * Keeps a process-wide set of windows where the user cancelled autofill, keyed by package id and
 * URL, so later requests for the same window can be skipped.
 */
package com.cyvatro.android.autofill.apis.a11y;

import com.cyvatro.android.autofill.AutofillRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TemporaryDisabledWindows {
    /**
     * Synchronized because callers may use it from more than one thread.
     */
    public static Set<String> temporaryDisabledWindows = Collections.synchronizedSet(new HashSet<>());


    /**
     * Builds the key as unique package id, " - ", then URL; for example, package id "p" with URL
     * "u" gives "p - u".
     */
    public static String getWindowTreeHash(AutofillRequest autofillRequest) {
        return autofillRequest.getPkgInfo().getUniquePkgId() + " - " + autofillRequest.getUrl();
    }

    public static void addWindowTreeAsTemporaryDisabled(AutofillRequest autofillRequest) {
        String windowTreeId = getWindowTreeHash(autofillRequest);
        temporaryDisabledWindows.add(windowTreeId);
    }

    public static boolean isWindowTemporaryDisabled(AutofillRequest autofillRequest) {
        String windowTreeId = getWindowTreeHash(autofillRequest);
        return temporaryDisabledWindows.contains(windowTreeId);
    }

    /**
     * Empties the set, lifting every block at once.
     */
    public static void clearAllTemporaryDisabled() {
        temporaryDisabledWindows.clear();
    }
}
