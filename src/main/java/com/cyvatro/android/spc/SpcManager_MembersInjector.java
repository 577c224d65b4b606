/*
 * Sets the two field-injected dependencies of an existing SpcManager. injectMembers fetches an
 * AppUtils and a DefaultPref from its providers and writes them straight into the manager's fields
 * through the static helpers. The factory also calls these helpers directly after construction.
 */
package com.cyvatro.android.spc;

import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.misc.AppUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SpcManager_MembersInjector implements MembersInjector<SpcManager> {
  public final Provider<AppUtils> appUtilsProvider;

  public final Provider<DefaultPref> defaultPrefProvider;

  public SpcManager_MembersInjector(
      Provider<AppUtils> appUtilsProvider, Provider<DefaultPref> defaultPrefProvider) {
    this.appUtilsProvider = appUtilsProvider;
    this.defaultPrefProvider = defaultPrefProvider;
  }

  public static MembersInjector<SpcManager> create(
      Provider<AppUtils> appUtilsProvider, Provider<DefaultPref> defaultPrefProvider) {
    return new SpcManager_MembersInjector(appUtilsProvider, defaultPrefProvider);
  }

  @Override
  public void injectMembers(SpcManager instance) {
    injectAppUtils(instance, appUtilsProvider.get());
    injectDefaultPref(instance, defaultPrefProvider.get());
  }

  /**
   * A plain field assignment that overwrites any previous value and does no null check.
   */
  public static void injectAppUtils(SpcManager instance, AppUtils appUtils) {
    instance.appUtils = appUtils;
  }

  public static void injectDefaultPref(SpcManager instance, DefaultPref defaultPref) {
    instance.defaultPref = defaultPref;
  }
}
