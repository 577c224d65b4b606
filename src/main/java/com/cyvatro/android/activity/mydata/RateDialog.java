package com.cyvatro.android.activity.mydata;

import android.app.Activity;

import com.cyvatro.android.misc.SPDialog;

/**
 * Dialog asking for application rate.
 */
public class RateDialog extends SPDialog {

	/**
	 * Only passes the activity to SPDialog, adding no behaviour of its own.
	 */
	public RateDialog(Activity activity) {
		super(activity);
	}
}
