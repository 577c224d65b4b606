/*
 * Static helpers that each write one dependency into FrwConnectController's public fields.
 * FrwConnectController_Factory.get calls all three right after construction.
 */
package com.cyvatro.android.activity.frw;

import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.spc.SpcManager;

import dagger.MembersInjector;

public final class FrwConnectController_MembersInjector {

  public static void injectConnection(FrwConnectController instance, Connection connection) {
    instance.connection = connection;
  }

  public static void injectFrwInvoker(FrwConnectController instance, FrwInvoker frwInvoker) {
    instance.frwInvoker = frwInvoker;
  }

  public static void injectSpcManager(FrwConnectController instance, SpcManager spcManager) {
    instance.spcManager = spcManager;
  }
}
