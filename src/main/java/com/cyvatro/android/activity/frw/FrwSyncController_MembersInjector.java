/*
 * Assigns FrwSyncController's eight dependency fields. It can be used on an object that already
 * exists or through its static setters. injectMembers reads each stored provider and passes the
 * value to the matching static inject method. FrwSyncController_Factory calls those same static
 * methods directly right after construction. Each setter is a plain field write with no null
 * check, so it needs package access to the controller's fields and stores whatever it is given.
 */
package com.cyvatro.android.activity.frw;

import android.app.Application;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.sync.BrandSyncDetails;
import com.cyvatro.android.sync.SyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FrwSyncController_MembersInjector
    implements MembersInjector<FrwSyncController> {
  /**
   * Overwrites all eight fields on every call, replacing any earlier values with fresh provider
   * results, in the order context, brand sync details, connection, invoker, settings, app manager,
   * SPC manager, sync manager.
   */
  @Override
  public void injectMembers(FrwSyncController instance) {
    injectContext(instance, contextProvider.get());
    injectBrandSyncDetails(instance, brandSyncDetailsProvider.get());
    injectConnection(instance, connectionProvider.get());
    injectFrwInvoker(instance, frwInvokerProvider.get());
    injectSettingsPref(instance, settingsPrefProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSpcManager(instance, spcManagerProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
  }

  /**
   * Static so the factory can reuse it without building an injector; it needs no provider and only
   * copies the given value into the field.
   */
  public static void injectContext(FrwSyncController instance, Application context) {
    instance.context = context;
  }

  public static void injectBrandSyncDetails(FrwSyncController instance,
      BrandSyncDetails brandSyncDetails) {
    instance.brandSyncDetails = brandSyncDetails;
  }

  public static void injectConnection(FrwSyncController instance, Connection connection) {
    instance.connection = connection;
  }

  public static void injectFrwInvoker(FrwSyncController instance, FrwInvoker frwInvoker) {
    instance.frwInvoker = frwInvoker;
  }

  public static void injectSettingsPref(FrwSyncController instance, SettingsPref settingsPref) {
    instance.settingsPref = settingsPref;
  }

  public static void injectSpAppManager(FrwSyncController instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSpcManager(FrwSyncController instance, SpcManager spcManager) {
    instance.spcManager = spcManager;
  }

  public static void injectSyncManager(FrwSyncController instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  /**
   * These providers are read only by injectMembers; the static setters never touch them.
   */
  private final Provider<Application> contextProvider;

  private final Provider<BrandSyncDetails> brandSyncDetailsProvider;

  private final Provider<Connection> connectionProvider;

  private final Provider<FrwInvoker> frwInvokerProvider;

  private final Provider<SettingsPref> settingsPrefProvider;

  private final Provider<SpAppManager> spAppManagerProvider;

  private final Provider<SpcManager> spcManagerProvider;

  private final Provider<SyncManager> syncManagerProvider;

  /**
   * Only stores the providers; nothing is fetched until injectMembers is called.
   */
  public FrwSyncController_MembersInjector(Provider<Application> contextProvider,
      Provider<BrandSyncDetails> brandSyncDetailsProvider,
      Provider<Connection> connectionProvider, Provider<FrwInvoker> frwInvokerProvider,
      Provider<SettingsPref> settingsPrefProvider, Provider<SpAppManager> spAppManagerProvider,
      Provider<SpcManager> spcManagerProvider, Provider<SyncManager> syncManagerProvider) {
    this.contextProvider = contextProvider;
    this.brandSyncDetailsProvider = brandSyncDetailsProvider;
    this.connectionProvider = connectionProvider;
    this.frwInvokerProvider = frwInvokerProvider;
    this.settingsPrefProvider = settingsPrefProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.spcManagerProvider = spcManagerProvider;
    this.syncManagerProvider = syncManagerProvider;
  }
}
