package com.cyvatro.android.model;

import com.cyvatro.android.misc.ScreenItem;

/**
 * Has no members; the type alone selects the screen.
 */
public final class PasswordGeneratorScreenItem implements ScreenItem {
}
