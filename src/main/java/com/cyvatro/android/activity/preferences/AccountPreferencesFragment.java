/*
 * Concrete account preferences screen that runs the app injector on itself when attached; its
 * screen behavior comes from the base class.
 */
package com.cyvatro.android.activity.preferences;

import android.app.Activity;

import com.cyvatro.android.di.InjectorKt;

public class AccountPreferencesFragment extends BaseAccountPreferencesFragment {

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    InjectorKt.getAppInjector(activity).inject(this);
  }
}
