/*
 * getInstance returns a new helper on each call, and its dialog register and unregister methods
 * have empty bodies.
 */
package com.github.taltalin;

import android.app.Dialog;

public class TaltaLinHelper {
	public static TaltaLinHelper getInstance(){return new TaltaLinHelper();}

	public void registerDialogWindow(Dialog dialog){}
	public void unregisterDialogWindow(Dialog dialog){}
}
