/*
 * Supplies AutofillData instances for Dagger. Each get() call creates a new object and fills its
 * spItemManager field from the provider through AutofillData_MembersInjector, so the returned
 * instance is ready for lookups.
 */
package com.cyvatro.android.autofill;

import com.cyvatro.android.core.data.SpItemManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AutofillData_Factory implements Factory<AutofillData> {
  public final Provider<SpItemManager> spItemManagerProvider;

  public AutofillData_Factory(Provider<SpItemManager> spItemManagerProvider) {
    this.spItemManagerProvider = spItemManagerProvider;
  }

  @Override
  public AutofillData get() {
    AutofillData instance = new AutofillData();
    AutofillData_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    return instance;
  }

  public static AutofillData_Factory create(Provider<SpItemManager> spItemManagerProvider) {
    return new AutofillData_Factory(spItemManagerProvider);
  }
}
