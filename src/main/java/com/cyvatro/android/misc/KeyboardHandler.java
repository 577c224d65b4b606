/*
 * Decides whether an editor action or key event counts as a completed Done press, ignoring repeats
 * on the same view within one second.
 */
package com.cyvatro.android.misc;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.cyvatro.android.logging.SpLog;

import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public class KeyboardHandler {


    /**
     * Weak keys let views that are no longer referenced drop out of the map without explicit
     * removal.
     */
    public static WeakHashMap<View, Long> recentDone = new WeakHashMap<>();


    public static boolean isDonePressed(View v, int actionId, KeyEvent event) {
        Long lastPressed = recentDone.get(v);
        if (lastPressed != null){
            // A press at most 1000 ms after the last accepted one on the same view returns false,
            // even if it is a real Done.
            if (System.currentTimeMillis() - lastPressed <= TimeUnit.SECONDS.toMillis(1))
                return false;
        }
        SpLog.logError("KeyboardHandler: " + actionId + " - " + event);
        // With a key event only ENTER key-down counts; without one, both IME Done and IME Next
        // count.
        boolean done = event != null
                ? (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                : (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT);
        if (done)
            recentDone.put(v, System.currentTimeMillis());
        return done;
    }

}
