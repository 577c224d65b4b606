/*
 * Member-injection helpers for FrwInvoker. The brand configuration is assigned as a value, while
 * both controllers arrive as Providers. FrwInvoker therefore gets a way to obtain each controller
 * on demand rather than an instance at injection time.
 */
package com.cyvatro.android.activity.frw;

import com.cyvatro.android.config.BrandConfiguration;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("deprecation")
public final class FrwInvoker_MembersInjector {

  public static void injectConfig(FrwInvoker instance, BrandConfiguration config) {
    instance.config = config;
  }

  public static void injectFrwConnectController(FrwInvoker instance,
      Provider<FrwConnectController> frwConnectController) {
    instance.frwConnectController = frwConnectController;
  }

  public static void injectFrwSyncController(FrwInvoker instance,
      Provider<FrwSyncController> frwSyncController) {
    instance.frwSyncController = frwSyncController;
  }
}
