/*
 * Writes a SettingsPref into the field of an existing IconToViewLoader, which the factory does
 * right after construction.
 */
package com.cyvatro.android.misc.favicons;

import com.cyvatro.android.core.preferences.SettingsPref;

import dagger.MembersInjector;

public final class IconToViewLoader_MembersInjector {

  public static void injectSettingsPref(IconToViewLoader instance, SettingsPref settingsPref) {
    instance.settingsPref = settingsPref;
  }
}
