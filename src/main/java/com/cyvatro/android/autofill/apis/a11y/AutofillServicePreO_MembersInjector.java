/*
 * Assigns each of the two @Inject fields of AutofillServicePreO through a static method that takes
 * the instance and the value. The fields are public, so a plain assignment is enough for member
 * injection of a service instance.
 */
package com.cyvatro.android.autofill.apis.a11y;

import com.cyvatro.android.autofill.apptools.PkgInfoManager;
import com.cyvatro.android.autofill.legacy.AutofillAPICompetitiveManager;

import dagger.MembersInjector;

public final class AutofillServicePreO_MembersInjector {
  
  public static void injectAutofillAPICompetitiveManager(AutofillServicePreO instance, 
      AutofillAPICompetitiveManager autofillAPICompetitiveManager) {
    instance.autofillAPICompetitiveManager = autofillAPICompetitiveManager;
  }
  
  public static void injectPkgInfoManager(AutofillServicePreO instance,
      PkgInfoManager pkgInfoManager) {
    instance.pkgInfoManager = pkgInfoManager;
  }
}
