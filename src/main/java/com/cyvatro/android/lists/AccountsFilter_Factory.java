/*
 * Builds AccountsFilter objects for injection: get() creates a bare filter with the no-argument
 * constructor, then sets its spItemManager field from the provider.
 */
package com.cyvatro.android.lists;

import com.cyvatro.android.core.data.SpItemManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountsFilter_Factory implements Factory<AccountsFilter> {
  private final Provider<SpItemManager> spItemManagerProvider;

  public AccountsFilter_Factory(Provider<SpItemManager> spItemManagerProvider) {
    this.spItemManagerProvider = spItemManagerProvider;
  }

  @Override
  public AccountsFilter get() {
    AccountsFilter instance = newInstance();
    // The manager is set only after construction, so a filter from newInstance() alone still lacks
    // its spItemManager.
    AccountsFilter_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    return instance;
  }

  public static AccountsFilter newInstance() {
    return new AccountsFilter();
  }
}
