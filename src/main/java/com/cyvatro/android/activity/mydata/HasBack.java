package com.cyvatro.android.activity.mydata;

/**
 * A screen that handles the back press itself. The host activity asks it first.
 */
public interface HasBack {

    /**
     * @return true when the press was consumed, false to let the host handle it
     */
    boolean onBack();
}
