package com.cyvatro.android.callbacks;

import com.cyvatro.android.accounts.AccountsController;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the @Inject fields of a JSInterface that already exists. The component calls the static setters directly.
 */
public final class JSInterface_MembersInjector implements MembersInjector<JSInterface> {
  public final Provider<AccountsController> accountsControllerProvider;

  public final Provider<SharedItemManager> sharedItemManagerProvider;

  public final Provider<SpAppManager> spAppManagerProvider;

  public final Provider<SpItemManager> spItemManagerProvider;

  public JSInterface_MembersInjector(Provider<AccountsController> accountsControllerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider,
      Provider<SpAppManager> spAppManagerProvider,
      Provider<SpItemManager> spItemManagerProvider) {
    this.accountsControllerProvider = accountsControllerProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.spItemManagerProvider = spItemManagerProvider;
  }

  @Override
  public void injectMembers(JSInterface instance) {
    injectAccountsController(instance, accountsControllerProvider.get());
    injectSharedItemManager(instance, sharedItemManagerProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSpItemManager(instance, spItemManagerProvider.get());
  }

  public static void injectAccountsController(JSInterface instance, AccountsController accountsController) {
    instance.accountsController = accountsController;
  }

  public static void injectSharedItemManager(JSInterface instance, SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }

  public static void injectSpAppManager(JSInterface instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSpItemManager(JSInterface instance, SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }
}
