/*
 * Contract for screens that build their own Dialog for a given Activity.
 */
package com.cyvatro.android.dialogs;

import android.app.Activity;
import android.app.Dialog;

public interface DialogScreen {
    Dialog createDialog(Activity activity);
}
