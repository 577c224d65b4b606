/*
 * Sets the spItemManager field on an AccountsFilter that already exists. injectMembers reads the
 * provider again on every call. The static injectSpItemManager is the single setter that both this
 * class and AccountsFilter_Factory call.
 */
package com.cyvatro.android.lists;

import com.cyvatro.android.core.data.SpItemManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountsFilter_MembersInjector implements MembersInjector<AccountsFilter> {
  private final Provider<SpItemManager> spItemManagerProvider;

  public AccountsFilter_MembersInjector(Provider<SpItemManager> spItemManagerProvider) {
    this.spItemManagerProvider = spItemManagerProvider;
  }

  @Override
  public void injectMembers(AccountsFilter instance) {
    injectSpItemManager(instance, spItemManagerProvider.get());
  }

  public static void injectSpItemManager(AccountsFilter instance, SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }
}
