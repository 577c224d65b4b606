package com.cyvatro.android.misc.statusbar;

/**
 * The system bar a colour or translucency change is meant for.
 */
public enum BarType {
    STATUSBAR,
    NAVBAR
}
