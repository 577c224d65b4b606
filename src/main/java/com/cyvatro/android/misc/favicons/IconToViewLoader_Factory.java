/*
 * Builds IconToViewLoader instances for Dagger in two steps: first the constructor receives the
 * Application, then SettingsPref is set as a field through IconToViewLoader_MembersInjector.
 */
package com.cyvatro.android.misc.favicons;

import android.app.Application;

import com.cyvatro.android.core.preferences.SettingsPref;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IconToViewLoader_Factory implements Factory<IconToViewLoader> {
  public final Provider<Application> contextProvider;
  public final Provider<SettingsPref> settingsPrefProvider;

  public IconToViewLoader_Factory(
      Provider<Application> contextProvider, Provider<SettingsPref> settingsPrefProvider) {
    this.contextProvider = contextProvider;
    this.settingsPrefProvider = settingsPrefProvider;
  }

  @Override
  public IconToViewLoader get() {
    // Each call makes a fresh loader and queries both providers again; settingsPref is still unset
    // while the constructor runs, so the constructor cannot rely on it.
    IconToViewLoader instance = new IconToViewLoader(contextProvider.get());
    IconToViewLoader_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    return instance;
  }

  public static IconToViewLoader_Factory create(
      Provider<Application> contextProvider, Provider<SettingsPref> settingsPrefProvider) {
    return new IconToViewLoader_Factory(contextProvider, settingsPrefProvider);
  }
}
