/*
 * Dagger members-injection helper that assigns the given SettingsPref to the dialog's public
 * settingsPref field.
 */
package com.cyvatro.android.misc;

import com.cyvatro.android.core.preferences.SettingsPref;

import dagger.MembersInjector;

public final class SPDialog_MembersInjector {
  public static void injectSettingsPref(SPDialog instance, SettingsPref settingsPref) {
    instance.settingsPref = settingsPref;
  }
}
