/*
 * Callback that receives a view's new and previous width and height.
 */
package com.cyvatro.android.fontviews;

public interface OnSizeChangeListener {
    public void onSizeChanged(int w, int h, int oldw, int oldh);
}
