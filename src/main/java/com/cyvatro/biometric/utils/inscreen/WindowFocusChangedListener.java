/*
 * Defines a callback interface that receives a single flag telling whether focus is held.
 */
package com.cyvatro.biometric.utils.inscreen;

public class WindowFocusChangedListener {

    public interface Listener {

        void hasFocus(boolean hasFocus);
    }
}
