/*
 * Inflates the layout shown in place of the sharing center for free or expired accounts, with no
 * parent view attached.
 */
package com.cyvatro.android.fragment.sharing;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.eset.passwordmanager.R;

public class NoLicenseSharingViewFactory {

    public static View createNoLicenseView(Activity activity, LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.eset_expired_screen, null);
    }
}
