/*
 * Fills the four @Inject fields of BaseUnlockFragment for Dagger from the providers passed to the
 * constructor. injectMembers calls get() on each provider once per injection, in a fixed order,
 * and hands each value to a static setter. The setters take Object and cast it, so any other type
 * fails with ClassCastException, and each can be called on its own to set a single field.
 */
package com.cyvatro.android.activity.unlock.protectionfragment;

import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.AppLinkFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseUnlockFragment_MembersInjector implements MembersInjector<BaseUnlockFragment> {
  private final Provider<AppLinkFactory> appLinkFactoryProvider;
  private final Provider<AndroidAppUtils> androidAppUtilsProvider;
  private final Provider<SpAppManager> spAppManagerProvider;
  private final Provider<SettingsPref> settingsPrefProvider;

  public BaseUnlockFragment_MembersInjector(Provider<AppLinkFactory> appLinkFactoryProvider,
      Provider<AndroidAppUtils> androidAppUtilsProvider, Provider<SpAppManager> spAppManagerProvider,
      Provider<SettingsPref> settingsPrefProvider) {
    this.appLinkFactoryProvider = appLinkFactoryProvider;
    this.androidAppUtilsProvider = androidAppUtilsProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.settingsPrefProvider = settingsPrefProvider;
  }

  @Override
  public void injectMembers(BaseUnlockFragment instance) {
    // Calls get() anew on each injection, so whether instances are shared depends on each
    // provider's scope.
    injectAppLinkFactory(instance, appLinkFactoryProvider.get());
    injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSettingsPref(instance, settingsPrefProvider.get());
  }

  /**
   * Writes straight to the public field with no null check, so a null from a provider is stored as
   * is.
   */
  public static void injectAppLinkFactory(Object instance, AppLinkFactory appLinkFactory) {
    ((BaseUnlockFragment) instance).appLinkFactory = appLinkFactory;
  }

  public static void injectAndroidAppUtils(Object instance, AndroidAppUtils androidAppUtils) {
    ((BaseUnlockFragment) instance).androidAppUtils = androidAppUtils;
  }

  public static void injectSpAppManager(Object instance, SpAppManager spAppManager) {
    ((BaseUnlockFragment) instance).spAppManager = spAppManager;
  }

  public static void injectSettingsPref(Object instance, SettingsPref settingsPref) {
    ((BaseUnlockFragment) instance).settingsPref = settingsPref;
  }
}
