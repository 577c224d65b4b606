package com.cyvatro.android.misc;

/**
 * Interface for fragment that contains some {@link ScreenItem}.
 *
 * @param <T> Type of screen item it contains
 */
public interface ScreenItemOwnerFragment<T extends ScreenItem> {

    T getScreenItem();
}
