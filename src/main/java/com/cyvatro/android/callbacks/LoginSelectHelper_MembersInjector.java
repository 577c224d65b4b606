/*
 * Sets the six injected fields of a LoginSelectHelper from providers held since construction.
 * injectMembers calls each provider once per call and passes the value to a static setter that
 * writes the field directly, so the fields must be reachable from this package. The floating
 * button is handed over as its provider, so the helper chooses when to call get.
 */
package com.cyvatro.android.callbacks;

import com.cyvatro.android.accounts.AccountsController;
import com.cyvatro.android.apps.PackageManagerHelper;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.fab.FloatingButton;
import com.cyvatro.android.lists.AccountsFilter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the @Inject fields of a LoginSelectHelper that already exists. FloatingButton is kept as a provider and resolved on demand.
 */
public final class LoginSelectHelper_MembersInjector implements MembersInjector<LoginSelectHelper> {
  /**
   * Read on every injectMembers call, so each helper gets whatever the provider returns at that
   * moment.
   */
  public final Provider<AccountsController> accountsControllerProvider;

  public final Provider<AccountsFilter> accountsFilterProvider;

  public final Provider<FloatingButton> floatingButtonProvider;

  public final Provider<PackageManagerHelper> packageManagerHelperProvider;

  public final Provider<SpAppManager> spAppManagerProvider;

  public final Provider<SpItemManager> spItemManagerProvider;

  /**
   * Providers are stored as given, with no null check; a null one fails only when injectMembers
   * reads it.
   */
  public LoginSelectHelper_MembersInjector(Provider<AccountsController> accountsControllerProvider,
      Provider<AccountsFilter> accountsFilterProvider,
      Provider<FloatingButton> floatingButtonProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider,
      Provider<SpAppManager> spAppManagerProvider,
      Provider<SpItemManager> spItemManagerProvider) {
    this.accountsControllerProvider = accountsControllerProvider;
    this.accountsFilterProvider = accountsFilterProvider;
    this.floatingButtonProvider = floatingButtonProvider;
    this.packageManagerHelperProvider = packageManagerHelperProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.spItemManagerProvider = spItemManagerProvider;
  }

  @Override
  public void injectMembers(LoginSelectHelper instance) {
    // Fields are set in this order; if a provider throws, the fields before it stay set and the
    // ones after keep their old values.
    injectAccountsController(instance, accountsControllerProvider.get());
    injectAccountsFilter(instance, accountsFilterProvider.get());
    // No get call here, so no FloatingButton is made during injection.
    injectFloatingButton(instance, floatingButtonProvider);
    injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSpItemManager(instance, spItemManagerProvider.get());
  }

  /**
   * Static, so it works on a helper without an injector instance; it replaces any value the field
   * held.
   */
  public static void injectAccountsController(LoginSelectHelper instance, AccountsController accountsController) {
    instance.accountsController = accountsController;
  }

  public static void injectAccountsFilter(LoginSelectHelper instance, AccountsFilter accountsFilter) {
    instance.accountsFilter = accountsFilter;
  }

  public static void injectFloatingButton(LoginSelectHelper instance, Provider<FloatingButton> floatingButton) {
    instance.floatingButton = floatingButton;
  }

  public static void injectPackageManagerHelper(LoginSelectHelper instance, PackageManagerHelper packageManagerHelper) {
    instance.packageManagerHelper = packageManagerHelper;
  }

  public static void injectSpAppManager(LoginSelectHelper instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSpItemManager(LoginSelectHelper instance, SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }
}
