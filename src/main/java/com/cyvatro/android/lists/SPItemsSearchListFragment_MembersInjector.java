/*
 * Gives SPItemsSearchListFragment its item manager, app manager and AccountsFilter. injectMembers
 * resolves the three providers in that order and assigns each result through its static setter.
 * Each setter writes one field directly, so one dependency can be replaced on its own.
 */
package com.cyvatro.android.lists;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SPItemsSearchListFragment_MembersInjector implements MembersInjector<SPItemsSearchListFragment> {
  private final Provider<SpItemManager> spItemManagerProvider;

  private final Provider<SpAppManager> spAppManagerProvider;

  /**
   * The AccountsFilter arrives through a provider like the other two, so the fragment does not
   * build its own filter.
   */
  private final Provider<AccountsFilter> accountsFilterProvider;

  public SPItemsSearchListFragment_MembersInjector(Provider<SpItemManager> spItemManagerProvider,
      Provider<SpAppManager> spAppManagerProvider,
      Provider<AccountsFilter> accountsFilterProvider) {
    this.spItemManagerProvider = spItemManagerProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.accountsFilterProvider = accountsFilterProvider;
  }

  /**
   * Calling this again replaces all three fields with whatever the providers return at that
   * moment.
   */
  @Override
  public void injectMembers(SPItemsSearchListFragment instance) {
    injectSpItemManager(instance, spItemManagerProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectAccountsFilter(instance, accountsFilterProvider.get());
  }

  public static void injectSpItemManager(SPItemsSearchListFragment instance,
      SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }

  public static void injectSpAppManager(SPItemsSearchListFragment instance,
      SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectAccountsFilter(SPItemsSearchListFragment instance,
      AccountsFilter accountsFilter) {
    instance.accountsFilter = accountsFilter;
  }
}
