/*
 * Static setter that writes the Application into AutofillAPICompetitiveManager's public context
 * field; its factory calls it after construction.
 */
package com.cyvatro.android.autofill.legacy;

import android.app.Application;

import dagger.MembersInjector;

public final class AutofillAPICompetitiveManager_MembersInjector
    implements MembersInjector<AutofillAPICompetitiveManager> {

  /**
   * Empty body: leaves context unset.
   */
  @Override
  public void injectMembers(AutofillAPICompetitiveManager instance) {}

  public static void injectContext(AutofillAPICompetitiveManager instance, Application context) {
    instance.context = context;
  }

}
