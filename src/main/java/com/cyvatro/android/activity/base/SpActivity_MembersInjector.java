/*
 * Static helper that sets SpActivity's injected settingsPref field directly.
 */
package com.cyvatro.android.activity.base;

import com.cyvatro.android.core.preferences.SettingsPref;

import dagger.MembersInjector;

public final class SpActivity_MembersInjector {
  public static void injectSettingsPref(SpActivity instance, SettingsPref settingsPref) {
    instance.settingsPref = settingsPref;
  }
}
