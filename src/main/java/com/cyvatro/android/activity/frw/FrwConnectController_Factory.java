/*
 * Dagger factory for FrwConnectController that holds one provider per dependency. Each get builds
 * a new controller with the no-argument constructor and fills its connection, invoker and SPC
 * manager fields through FrwConnectController_MembersInjector. get keeps no instance, so every
 * call returns a separate object.
 */
package com.cyvatro.android.activity.frw;

import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.spc.SpcManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FrwConnectController_Factory implements Factory<FrwConnectController> {
  public final Provider<Connection> connectionProvider;

  public final Provider<FrwInvoker> frwInvokerProvider;

  public final Provider<SpcManager> spcManagerProvider;

  public FrwConnectController_Factory(Provider<Connection> connectionProvider,
      Provider<FrwInvoker> frwInvokerProvider, Provider<SpcManager> spcManagerProvider) {
    this.connectionProvider = connectionProvider;
    this.frwInvokerProvider = frwInvokerProvider;
    this.spcManagerProvider = spcManagerProvider;
  }

  @Override
  public FrwConnectController get() {
    // Every call pulls from each provider again, so the providers alone decide whether the
    // dependencies are shared.
    FrwConnectController instance = new FrwConnectController();
    FrwConnectController_MembersInjector.injectConnection(instance, connectionProvider.get());
    FrwConnectController_MembersInjector.injectFrwInvoker(instance, frwInvokerProvider.get());
    FrwConnectController_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
    return instance;
  }

  public static FrwConnectController_Factory create(Provider<Connection> connectionProvider,
      Provider<FrwInvoker> frwInvokerProvider, Provider<SpcManager> spcManagerProvider) {
    return new FrwConnectController_Factory(connectionProvider, frwInvokerProvider, spcManagerProvider);
  }
}
