/*
 * Sets a WebFragment's two injected fields from providers kept since construction. injectMembers
 * calls get on each provider once per call and passes the value to a static setter that assigns
 * the field.
 */
package com.cyvatro.android.fragment;

import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.core.SpAppManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the @Inject fields of a WebFragment that already exists. The component calls the static setters directly.
 */
public final class WebFragment_MembersInjector implements MembersInjector<WebFragment> {
  public final Provider<AndroidAppUtils> androidAppUtilsProvider;

  public final Provider<SpAppManager> spAppManagerProvider;

  public WebFragment_MembersInjector(Provider<AndroidAppUtils> androidAppUtilsProvider,
      Provider<SpAppManager> spAppManagerProvider) {
    this.androidAppUtilsProvider = androidAppUtilsProvider;
    this.spAppManagerProvider = spAppManagerProvider;
  }

  @Override
  public void injectMembers(WebFragment instance) {
    // App utilities are set first; if that provider throws, neither field changes.
    injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
  }

  /**
   * Writes the field directly, replacing any value it held.
   */
  public static void injectAndroidAppUtils(WebFragment instance, AndroidAppUtils androidAppUtils) {
    instance.androidAppUtils = androidAppUtils;
  }

  public static void injectSpAppManager(WebFragment instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }
}
