/*
 * Supplies WebAccountChooserDialogHelper instances for Dagger, building a new one through the
 * no-argument constructor on each get call.
 */
package com.cyvatro.android.fragment;

import dagger.internal.Factory;

public final class WebAccountChooserDialogHelper_Factory implements Factory<WebAccountChooserDialogHelper> {
  @Override
  public WebAccountChooserDialogHelper get() {
    return newInstance();
  }

  public static WebAccountChooserDialogHelper newInstance() {
    return new WebAccountChooserDialogHelper();
  }
}
