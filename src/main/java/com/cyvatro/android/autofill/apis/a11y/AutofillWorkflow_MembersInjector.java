/*
 * Static helpers that assign each injected dependency to the matching public field of an
 * AutofillWorkflow; the app injector applies them when the workflow's constructor calls inject.
 */
package com.cyvatro.android.autofill.apis.a11y;

import android.app.Application;

import com.cyvatro.android.autofill.AutofillData;
import com.cyvatro.android.autofill.apptools.AppsList;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;

import dagger.MembersInjector;

public final class AutofillWorkflow_MembersInjector {

  public static void injectContext(AutofillWorkflow instance, Application context) {
    instance.context = context;
  }

  public static void injectAppsList(AutofillWorkflow instance, AppsList appsList) {
    instance.appsList = appsList;
  }

  public static void injectAutofillData(AutofillWorkflow instance, AutofillData autofillData) {
    instance.autofillData = autofillData;
  }

  public static void injectSpAppManager(AutofillWorkflow instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSpItemManager(AutofillWorkflow instance, SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }
}
