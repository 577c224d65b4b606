/*
 * Sets the connection and settings-preference fields of a CloudSync instance by direct field
 * assignment. Each injectMembers call makes one get() call on each provider, the connection first.
 * Whether the same object is reused across calls depends on the provider, not on this class. The
 * static methods each set a single field.
 */
package com.cyvatro.android.sync;

import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.Connection;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudSync_MembersInjector implements MembersInjector<CloudSync> {
  private final Provider<Connection> connectionProvider;
  private final Provider<SettingsPref> settingsPrefProvider;

  public CloudSync_MembersInjector(Provider<Connection> connectionProvider,
      Provider<SettingsPref> settingsPrefProvider) {
    this.connectionProvider = connectionProvider;
    this.settingsPrefProvider = settingsPrefProvider;
  }

  @Override
  public void injectMembers(CloudSync instance) {
    injectConnection(instance, connectionProvider.get());
    injectSettingsPref(instance, settingsPrefProvider.get());
  }

  public static void injectConnection(CloudSync instance, Connection connection) {
    instance.connection = connection;
  }

  public static void injectSettingsPref(CloudSync instance, SettingsPref settingsPref) {
    instance.settingsPref = settingsPref;
  }
}
