/*
 * Dagger factory for AutofillAPICompetitiveManager: each get() constructs a new instance and sets
 * its context from the stored provider through AutofillAPICompetitiveManager_MembersInjector.
 */
package com.cyvatro.android.autofill.legacy;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AutofillAPICompetitiveManager_Factory implements Factory<AutofillAPICompetitiveManager> {
  public final Provider<Application> contextProvider;

  public AutofillAPICompetitiveManager_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AutofillAPICompetitiveManager get() {
    // The no-argument constructor sets nothing; context is the only field this factory fills.
    AutofillAPICompetitiveManager instance = new AutofillAPICompetitiveManager();
    AutofillAPICompetitiveManager_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  public static AutofillAPICompetitiveManager_Factory create(Provider<Application> contextProvider) {
    return new AutofillAPICompetitiveManager_Factory(contextProvider);
  }
}
