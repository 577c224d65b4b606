/*
 * Dagger members injector for SettingsActivity: each injectMembers call takes a SettingsPref from
 * the provider and stores it in the activity's public settingsPref field.
 */
package com.cyvatro.android.activity.preferences;

import com.cyvatro.android.core.preferences.SettingsPref;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<SettingsPref> settingsPrefProvider;

  public SettingsActivity_MembersInjector(Provider<SettingsPref> settingsPrefProvider) {
    this.settingsPrefProvider = settingsPrefProvider;
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    injectSettingsPref(instance, settingsPrefProvider.get());
  }

  public static void injectSettingsPref(SettingsActivity instance, SettingsPref settingsPref) {
    instance.settingsPref = settingsPref;
  }
}
