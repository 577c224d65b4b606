/*
 * Sets the spItemManager field of an existing AutofillData. injectMembers asks the provider for a
 * value on each call, while the static injectSpItemManager lets the factory assign a value it
 * already holds.
 */
package com.cyvatro.android.autofill;

import com.cyvatro.android.core.data.SpItemManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AutofillData_MembersInjector implements MembersInjector<AutofillData> {
  private final Provider<SpItemManager> spItemManagerProvider;

  public AutofillData_MembersInjector(Provider<SpItemManager> spItemManagerProvider) {
    this.spItemManagerProvider = spItemManagerProvider;
  }

  @Override
  public void injectMembers(AutofillData instance) {
    injectSpItemManager(instance, spItemManagerProvider.get());
  }

  public static void injectSpItemManager(AutofillData instance, SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }
}
