/*
 * A Dagger factory for SettingsPref: get() takes the Application from the provider and passes it
 * through newInstance to the constructor. It builds a new SettingsPref on every call and keeps
 * none of them.
 */
package com.cyvatro.android.core.preferences;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsPref_Factory implements Factory<SettingsPref> {
  public final Provider<Application> appContextProvider;

  public SettingsPref_Factory(Provider<Application> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public SettingsPref get() {
    // The provider is queried on each get(), not when the factory is created.
    return newInstance(appContextProvider.get());
  }

  public static SettingsPref_Factory create(Provider<Application> appContextProvider) {
    return new SettingsPref_Factory(appContextProvider);
  }

  public static SettingsPref newInstance(Application appContext) {
    return new SettingsPref(appContext);
  }
}
