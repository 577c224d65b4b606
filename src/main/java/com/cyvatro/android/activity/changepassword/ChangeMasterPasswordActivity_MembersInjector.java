/*
 * Sets the three injected fields of ChangeMasterPasswordActivity from providers. injectMembers
 * calls get() on each provider in turn, covering spAppManager, spcManager and syncManager, and
 * assigns each result to the public field of the same name. The static per-field methods let a
 * single field be assigned on its own; whether get() yields a shared or a new object depends on
 * each provider.
 */
package com.cyvatro.android.activity.changepassword;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.sync.SyncManager;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class ChangeMasterPasswordActivity_MembersInjector implements MembersInjector<ChangeMasterPasswordActivity> {
  private final Provider<SpAppManager> spAppManagerProvider;

  private final Provider<SpcManager> spcManagerProvider;

  private final Provider<SyncManager> syncManagerProvider;

  public ChangeMasterPasswordActivity_MembersInjector(Provider<SpAppManager> spAppManagerProvider,
      Provider<SpcManager> spcManagerProvider, Provider<SyncManager> syncManagerProvider) {
    this.spAppManagerProvider = spAppManagerProvider;
    this.spcManagerProvider = spcManagerProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  /**
   * Each call fetches from all three providers in the order spAppManager, spcManager, syncManager
   * and overwrites whatever the fields held.
   */
  @Override
  public void injectMembers(ChangeMasterPasswordActivity instance) {
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSpcManager(instance, spcManagerProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
  }

  public static void injectSpAppManager(
      ChangeMasterPasswordActivity instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSpcManager(
      ChangeMasterPasswordActivity instance, SpcManager spcManager) {
    instance.spcManager = spcManager;
  }

  public static void injectSyncManager(
      ChangeMasterPasswordActivity instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }
}
