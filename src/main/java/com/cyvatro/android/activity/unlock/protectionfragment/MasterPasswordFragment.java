/*
 * Shows the master-password unlock form. On each view creation it inflates a fresh layout, wires
 * BaseUnlockFragment's password field, login button and help link, and focuses the field.
 */
package com.cyvatro.android.activity.unlock.protectionfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eset.passwordmanager.R;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.EditTextFocus;

public class MasterPasswordFragment extends BaseUnlockFragment {

  public View view;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    InjectorKt.getAppInjector(context).inject(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    SpLog.log("MasterPasswordFragment onCreateView");
    view = inflater.inflate(R.layout.activity_master_password, container, false);

    initPasswordEditText(view);
    initLoginButton(view);
    initLockHelp(view);

    // The view is inflated on every call, so focus is requested each time the form is shown.
    EditTextFocus.requestFocus(passwordEditText);

    SpLog.log("MasterPasswordFragment onCreateView finished");

    return view;
  }
}
