/*
 * Lets a dialog close itself while handing back one result.
 */
package com.cyvatro.android.dialogs.rx;

public interface DialogResultCallback<R> {
    public void dismissWithResult(R result);
}
