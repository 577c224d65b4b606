/*
 * Builds sync-details objects on request. Each get() call constructs a new instance with the
 * no-argument constructor, then sets its spcManager field through the matching static injector
 * method. create is a static shortcut for the constructor.
 */
package com.cyvatro.android.sync;

import com.cyvatro.android.spc.SpcManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EsetSyncDetails_Factory implements Factory<EsetSyncDetails> {
  public final Provider<SpcManager> spcManagerProvider;

  public EsetSyncDetails_Factory(Provider<SpcManager> spcManagerProvider) {
    this.spcManagerProvider = spcManagerProvider;
  }

  @Override
  public EsetSyncDetails get() {
    EsetSyncDetails instance = new EsetSyncDetails();
    EsetSyncDetails_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
    return instance;
  }

  public static EsetSyncDetails_Factory create(Provider<SpcManager> spcManagerProvider) {
    return new EsetSyncDetails_Factory(spcManagerProvider);
  }
}
