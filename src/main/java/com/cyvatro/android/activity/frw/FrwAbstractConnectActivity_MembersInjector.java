/*
 * Fills the three @Inject fields added by the connect base activity from Dagger providers. It
 * covers only this class's fields; the base fields come from FrwAbstractActivity_MembersInjector.
 * Each static setter writes one public field directly, so other injection code can set a field
 * without this injector.
 */
package com.cyvatro.android.activity.frw;

import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.spc.SpcManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FrwAbstractConnectActivity_MembersInjector
    implements MembersInjector<FrwAbstractConnectActivity> {
  private final Provider<AndroidAppUtils> androidAppUtilsProvider;

  private final Provider<FrwConnectController> frwConnectControllerProvider;

  private final Provider<SpcManager> spcManagerProvider;

  public FrwAbstractConnectActivity_MembersInjector(
      Provider<AndroidAppUtils> androidAppUtilsProvider,
      Provider<FrwConnectController> frwConnectControllerProvider,
      Provider<SpcManager> spcManagerProvider) {
    this.androidAppUtilsProvider = androidAppUtilsProvider;
    this.frwConnectControllerProvider = frwConnectControllerProvider;
    this.spcManagerProvider = spcManagerProvider;
  }

  @Override
  public void injectMembers(FrwAbstractConnectActivity instance) {
    // Each provider is asked once per call, and the values are assigned in a fixed order that does
    // not depend on one another.
    injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    injectFrwConnectController(instance, frwConnectControllerProvider.get());
    injectSpcManager(instance, spcManagerProvider.get());
  }

  public static void injectAndroidAppUtils(
      FrwAbstractConnectActivity instance, AndroidAppUtils androidAppUtils) {
    instance.androidAppUtils = androidAppUtils;
  }

  public static void injectFrwConnectController(
      FrwAbstractConnectActivity instance,
      FrwConnectController frwConnectController) {
    instance.frwConnectController = frwConnectController;
  }

  public static void injectSpcManager(
      FrwAbstractConnectActivity instance, SpcManager spcManager) {
    instance.spcManager = spcManager;
  }
}
