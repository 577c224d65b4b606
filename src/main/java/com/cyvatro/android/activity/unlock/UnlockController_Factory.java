/*
 * A Dagger `Factory` that builds an `UnlockController`. It passes `SpAppManager` to the
 * constructor, then sets the six `@Inject` fields through `UnlockController_MembersInjector`'s
 * static setters. `get()` calls the `SpAppManager` provider twice, once for the constructor and
 * once for the field, so whether both refer to the same object depends on that provider. `create`
 * only bundles the six providers, and nothing is built until `get()` is called.
 */
package com.cyvatro.android.activity.unlock;

import android.app.Application;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.sync.SyncManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UnlockController_Factory implements Factory<UnlockController> {
  public final Provider<SpAppManager> spAppManagerProvider;

  public final Provider<Application> contextProvider;

  public final Provider<DefaultPref> defaultPrefProvider;

  public final Provider<SpcManager> spcManagerProvider;

  public final Provider<SettingsPref> settingsPrefProvider;

  public final Provider<SyncManager> syncManagerProvider;

  public UnlockController_Factory(
      Provider<SpAppManager> spAppManagerProvider,
      Provider<Application> contextProvider,
      Provider<DefaultPref> defaultPrefProvider,
      Provider<SpcManager> spcManagerProvider,
      Provider<SettingsPref> settingsPrefProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.spAppManagerProvider = spAppManagerProvider;
    this.contextProvider = contextProvider;
    this.defaultPrefProvider = defaultPrefProvider;
    this.spcManagerProvider = spcManagerProvider;
    this.settingsPrefProvider = settingsPrefProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  @Override
  public UnlockController get() {
    // Construction comes first because the constructor subscribes to lock events, while the fields
    // it does not use are filled in afterwards.
    UnlockController instance = new UnlockController(spAppManagerProvider.get());
    UnlockController_MembersInjector.injectContext(instance, contextProvider.get());
    UnlockController_MembersInjector.injectDefaultPref(instance, defaultPrefProvider.get());
    // This assigns the `spAppManager` field. The constructor's copy is only used for
    // `ProtectionHelper` and the lock-event subscription.
    UnlockController_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    UnlockController_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
    UnlockController_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    UnlockController_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    return instance;
  }

  /**
   * The argument order differs from `UnlockController_MembersInjector`'s constructor, which starts
   * with `contextProvider`; the order matters to callers.
   */
  public static UnlockController_Factory create(
      Provider<SpAppManager> spAppManagerProvider,
      Provider<Application> contextProvider,
      Provider<DefaultPref> defaultPrefProvider,
      Provider<SpcManager> spcManagerProvider,
      Provider<SettingsPref> settingsPrefProvider,
      Provider<SyncManager> syncManagerProvider) {
    return new UnlockController_Factory(
        spAppManagerProvider,
        contextProvider,
        defaultPrefProvider,
        spcManagerProvider,
        settingsPrefProvider,
        syncManagerProvider);
  }
}
