/*
 * Assigns `UnlockController`'s six public `@Inject` fields by direct field writes, each from its
 * own provider. `injectMembers` calls the six static setters in a fixed order, and
 * `UnlockController_Factory` uses the same static setters after constructing the controller. Each
 * injection calls `get()` on every provider again, so repeated injection may assign different
 * instances, depending on how each provider is scoped.
 */
package com.cyvatro.android.activity.unlock;

import android.app.Application;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.sync.SyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UnlockController_MembersInjector implements MembersInjector<UnlockController> {
  private final Provider<Application> contextProvider;

  private final Provider<DefaultPref> defaultPrefProvider;

  private final Provider<SpAppManager> spAppManagerProvider;

  private final Provider<SpcManager> spcManagerProvider;

  private final Provider<SettingsPref> settingsPrefProvider;

  private final Provider<SyncManager> syncManagerProvider;

  public UnlockController_MembersInjector(
      Provider<Application> contextProvider,
      Provider<DefaultPref> defaultPrefProvider,
      Provider<SpAppManager> spAppManagerProvider,
      Provider<SpcManager> spcManagerProvider,
      Provider<SettingsPref> settingsPrefProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.contextProvider = contextProvider;
    this.defaultPrefProvider = defaultPrefProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.spcManagerProvider = spcManagerProvider;
    this.settingsPrefProvider = settingsPrefProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  @Override
  public void injectMembers(UnlockController instance) {
    injectContext(instance, contextProvider.get());
    injectDefaultPref(instance, defaultPrefProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSpcManager(instance, spcManagerProvider.get());
    injectSettingsPref(instance, settingsPrefProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
  }

  public static void injectContext(UnlockController instance, Application context) {
    instance.context = context;
  }

  public static void injectDefaultPref(UnlockController instance, DefaultPref defaultPref) {
    instance.defaultPref = defaultPref;
  }

  /**
   * Assigns only the field; the lock-event subscription made in the constructor keeps the instance
   * it was constructed with.
   */
  public static void injectSpAppManager(UnlockController instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSpcManager(UnlockController instance, SpcManager spcManager) {
    instance.spcManager = spcManager;
  }

  public static void injectSettingsPref(UnlockController instance, SettingsPref settingsPref) {
    instance.settingsPref = settingsPref;
  }

  public static void injectSyncManager(UnlockController instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }
}
