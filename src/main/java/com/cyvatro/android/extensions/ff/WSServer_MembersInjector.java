/*
 * Fills the two injected manager fields of WSServer from Dagger providers. Each injectMembers call
 * asks each provider again, so whether instances are shared depends on how the providers are
 * scoped.
 */
package com.cyvatro.android.extensions.ff;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WSServer_MembersInjector implements MembersInjector<WSServer> {
  private final Provider<SpAppManager> spAppManagerProvider;

  private final Provider<SpItemManager> spItemManagerProvider;

  public WSServer_MembersInjector(Provider<SpAppManager> spAppManagerProvider,
      Provider<SpItemManager> spItemManagerProvider) {
    this.spAppManagerProvider = spAppManagerProvider;
    this.spItemManagerProvider = spItemManagerProvider;
  }

  public static MembersInjector<WSServer> create(Provider<SpAppManager> spAppManagerProvider,
      Provider<SpItemManager> spItemManagerProvider) {
    return new WSServer_MembersInjector(spAppManagerProvider, spItemManagerProvider);
  }

  @Override
  public void injectMembers(WSServer instance) {
    // Both fields must be set before WSServer handles messages, because handleMessage uses
    // spAppManager at once.
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSpItemManager(instance, spItemManagerProvider.get());
  }

  public static void injectSpAppManager(WSServer instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSpItemManager(WSServer instance, SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }
}
