/*
 * Dagger members injector for AppProtectionPreferenceFragment that fills its connection,
 * settingsPref and spAppManager fields. injectMembers asks each of the three providers for a value
 * when it is called and passes it to the matching static setter. The static setters can also be
 * called on their own with ready objects, and they only assign fields.
 */
package com.cyvatro.android.activity.preferences.appprotection;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.Connection;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppProtectionPreferenceFragment_MembersInjector implements MembersInjector<AppProtectionPreferenceFragment> {
  private final Provider<Connection> connectionProvider;

  private final Provider<SettingsPref> settingsPrefProvider;

  private final Provider<SpAppManager> spAppManagerProvider;

  public AppProtectionPreferenceFragment_MembersInjector(Provider<Connection> connectionProvider,
      Provider<SettingsPref> settingsPrefProvider, Provider<SpAppManager> spAppManagerProvider) {
    this.connectionProvider = connectionProvider;
    this.settingsPrefProvider = settingsPrefProvider;
    this.spAppManagerProvider = spAppManagerProvider;
  }

  /**
   * Sets connection, then settingsPref, then spAppManager. Each provider's get() runs again on
   * every call, so the providers decide whether an object is shared or fresh.
   */
  @Override
  public void injectMembers(AppProtectionPreferenceFragment instance) {
    injectConnection(instance, connectionProvider.get());
    injectSettingsPref(instance, settingsPrefProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
  }

  public static void injectConnection(AppProtectionPreferenceFragment instance,
      Connection connection) {
    instance.connection = connection;
  }

  public static void injectSettingsPref(AppProtectionPreferenceFragment instance,
      SettingsPref settingsPref) {
    instance.settingsPref = settingsPref;
  }

  public static void injectSpAppManager(AppProtectionPreferenceFragment instance,
      SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }
}
