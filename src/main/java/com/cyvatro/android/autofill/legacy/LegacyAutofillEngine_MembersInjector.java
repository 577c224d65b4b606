/*
 * Dagger MembersInjector for LegacyAutofillEngine, filling its four @Inject fields from providers.
 * injectMembers takes a value from each provider on every call and assigns it through static
 * helpers, which callers can also use one at a time.
 */
package com.cyvatro.android.autofill.legacy;

import android.app.Application;
import android.content.pm.PackageManager;

import com.cyvatro.android.apps.PackageManagerHelper;
import com.cyvatro.android.autofill.apptools.AppsList;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LegacyAutofillEngine_MembersInjector implements MembersInjector<LegacyAutofillEngine> {
  private final Provider<Application> contextProvider;
  private final Provider<AppsList> appsListProvider;
  private final Provider<PackageManager> packageManagerProvider;
  private final Provider<PackageManagerHelper> packageManagerHelperProvider;

  /**
   * Only stores the providers; no value is obtained until injectMembers runs.
   */
  public LegacyAutofillEngine_MembersInjector(Provider<Application> contextProvider,
      Provider<AppsList> appsListProvider, Provider<PackageManager> packageManagerProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider) {
    this.contextProvider = contextProvider;
    this.appsListProvider = appsListProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.packageManagerHelperProvider = packageManagerHelperProvider;
  }

  @Override
  public void injectMembers(LegacyAutofillEngine instance) {
    // Each provider's get is called once per injection, in field order: context, appsList,
    // packageManager, packageManagerHelper.
    injectContext(instance, contextProvider.get());
    injectAppsList(instance, appsListProvider.get());
    injectPackageManager(instance, packageManagerProvider.get());
    injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
  }

  /**
   * Writes the public field directly, so LegacyAutofillEngine's injected fields must stay
   * non-private.
   */
  public static void injectContext(LegacyAutofillEngine instance, Application context) {
    instance.context = context;
  }
  public static void injectAppsList(LegacyAutofillEngine instance, AppsList appsList) {
    instance.appsList = appsList;
  }
  public static void injectPackageManager(LegacyAutofillEngine instance, PackageManager packageManager) {
    instance.packageManager = packageManager;
  }
  public static void injectPackageManagerHelper(LegacyAutofillEngine instance,
      PackageManagerHelper packageManagerHelper) {
    instance.packageManagerHelper = packageManagerHelper;
  }
}
