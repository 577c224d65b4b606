/*
 * Sets the spcManager field of a sync-details instance, taking a value from the provider on each
 * injectMembers call. The static method assigns a given manager directly, and it is the one the
 * factory's get() uses.
 */
package com.cyvatro.android.sync;

import com.cyvatro.android.spc.SpcManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EsetSyncDetails_MembersInjector implements MembersInjector<EsetSyncDetails> {
  private final Provider<SpcManager> spcManagerProvider;

  public EsetSyncDetails_MembersInjector(Provider<SpcManager> spcManagerProvider) {
    this.spcManagerProvider = spcManagerProvider;
  }

  @Override
  public void injectMembers(EsetSyncDetails instance) {
    injectSpcManager(instance, spcManagerProvider.get());
  }

  public static void injectSpcManager(EsetSyncDetails instance, SpcManager spcManager) {
    instance.spcManager = spcManager;
  }
}
