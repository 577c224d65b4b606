/*
 * Dagger members injector for CyvaTroApp. It holds one Provider per injected field, and
 * injectMembers takes a value from each provider and writes it into the matching public field
 * through the static inject methods. appComponent.inject in CyvaTroApp.onCreate runs it, which is
 * why those fields are null before that point.
 */
package com.cyvatro.android;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.dialogs.DialogContextProvider;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.notifications.SpNotificationManager;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.localsync.discovery.Discovery;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Assigns the seven injected fields of CyvaTroApp from their providers. The fields are
 * public so these static methods can set them directly.
 */
public final class CyvaTroApp_MembersInjector implements MembersInjector<CyvaTroApp> {
  /**
   * Providers are kept instead of values, so each injection calls get() again; whether that gives
   * a new or a shared object depends on the binding's scope.
   */
  private final Provider<SpAppManager> spAppManagerProvider;
  private final Provider<SpcManager> spcManagerProvider;
  private final Provider<SharedItemManager> sharedItemManagerProvider;
  private final Provider<Discovery> discoveryProvider;
  private final Provider<SpNotificationManager> spNotificationManagerProvider;
  private final Provider<Connection> connectionProvider;
  private final Provider<DialogContextProvider> dialogContextProvider;

  public CyvaTroApp_MembersInjector(Provider<SpAppManager> spAppManagerProvider,
      Provider<SpcManager> spcManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider,
      Provider<Discovery> discoveryProvider,
      Provider<SpNotificationManager> spNotificationManagerProvider,
      Provider<Connection> connectionProvider,
      Provider<DialogContextProvider> dialogContextProvider) {
    this.spAppManagerProvider = spAppManagerProvider;
    this.spcManagerProvider = spcManagerProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
    this.discoveryProvider = discoveryProvider;
    this.spNotificationManagerProvider = spNotificationManagerProvider;
    this.connectionProvider = connectionProvider;
    this.dialogContextProvider = dialogContextProvider;
  }

  @Override
  public void injectMembers(CyvaTroApp instance) {
    // Fields are set in declaration order; a provider that throws stops the remaining assignments
    // and leaves the later fields unset.
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSpcManager(instance, spcManagerProvider.get());
    injectSharedItemManager(instance, sharedItemManagerProvider.get());
    injectDiscovery(instance, discoveryProvider.get());
    injectSpNotificationManager(instance, spNotificationManagerProvider.get());
    injectConnection(instance, connectionProvider.get());
    injectDialogContextProvider(instance, dialogContextProvider.get());
  }

  /**
   * Each static method overwrites the field unconditionally, including with null, and needs no
   * injector instance.
   */
  public static void injectSpAppManager(CyvaTroApp instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSpcManager(CyvaTroApp instance, SpcManager spcManager) {
    instance.spcManager = spcManager;
  }

  public static void injectSharedItemManager(CyvaTroApp instance,
      SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }

  public static void injectDiscovery(CyvaTroApp instance, Discovery discovery) {
    instance.discovery = discovery;
  }

  public static void injectSpNotificationManager(CyvaTroApp instance,
      SpNotificationManager spNotificationManager) {
    instance.spNotificationManager = spNotificationManager;
  }

  public static void injectConnection(CyvaTroApp instance, Connection connection) {
    instance.connection = connection;
  }

  public static void injectDialogContextProvider(CyvaTroApp instance,
      DialogContextProvider dialogContextProvider) {
    instance.dialogContextProvider = dialogContextProvider;
  }
}
