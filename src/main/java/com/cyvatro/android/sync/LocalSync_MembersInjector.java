/*
 * Assigns dependencies straight into LocalSync's fields through four static setters, which
 * LocalSync_Factory calls right after construction. Each setter simply overwrites its field with
 * the value it is given, null included.
 */
package com.cyvatro.android.sync;

import android.net.wifi.WifiManager;

import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.localsync.discovery.Discovery;

import dagger.MembersInjector;

public final class LocalSync_MembersInjector implements MembersInjector<LocalSync> {
  // Members are injected through the static inject methods only.
  @Override
  public void injectMembers(LocalSync instance) {
    throw new UnsupportedOperationException();
  }

  public static void injectConnection(LocalSync instance, Connection connection) {
    // A direct field write, so the target field has to stay visible from this package.
    instance.connection = connection;
  }

  public static void injectDiscovery(LocalSync instance, Discovery discovery) {
    instance.discovery = discovery;
  }

  public static void injectSpcManager(LocalSync instance, SpcManager spcManager) {
    instance.spcManager = spcManager;
  }

  public static void injectWifiMgr(LocalSync instance, WifiManager wifiMgr) {
    instance.wifiMgr = wifiMgr;
  }
}
