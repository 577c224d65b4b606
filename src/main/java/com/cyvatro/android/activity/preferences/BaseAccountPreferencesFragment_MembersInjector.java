/*
 * Static setters that cast the given object to BaseAccountPreferencesFragment and assign one
 * manager field each; passing any other type throws ClassCastException.
 */
package com.cyvatro.android.activity.preferences;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.spc.SpcManager;

import dagger.MembersInjector;

public final class BaseAccountPreferencesFragment_MembersInjector {
  public static void injectSpcManager(Object instance, SpcManager spcManager) {
    ((BaseAccountPreferencesFragment) instance).spcManager = spcManager;
  }

  public static void injectSpAppManager(Object instance, SpAppManager spAppManager) {
    ((BaseAccountPreferencesFragment) instance).spAppManager = spAppManager;
  }
}
