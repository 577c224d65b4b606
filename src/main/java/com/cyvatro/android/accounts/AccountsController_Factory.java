/*
 * Dagger factory for AccountsController. get() calls the no-argument constructor and then fills
 * both injected fields through AccountsController_MembersInjector, taking a value from each
 * provider on every call.
 */
package com.cyvatro.android.accounts;

import android.app.Application;

import com.cyvatro.android.core.data.SpItemManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountsController_Factory implements Factory<AccountsController> {
  public final Provider<Application> contextProvider;

  public final Provider<SpItemManager> spItemManagerProvider;

  public AccountsController_Factory(
      Provider<Application> contextProvider, Provider<SpItemManager> spItemManagerProvider) {
    this.contextProvider = contextProvider;
    this.spItemManagerProvider = spItemManagerProvider;
  }

  @Override
  public AccountsController get() {
    AccountsController instance = new AccountsController();
    AccountsController_MembersInjector.injectContext(instance, contextProvider.get());
    AccountsController_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    return instance;
  }

  public static AccountsController_Factory create(
      Provider<Application> contextProvider, Provider<SpItemManager> spItemManagerProvider) {
    return new AccountsController_Factory(contextProvider, spItemManagerProvider);
  }
}
