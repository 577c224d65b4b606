/*
 * Dagger-style factory that builds SharedItemManager from three providers. create stores the
 * providers, and each get call resolves Application and SpItemManager immediately and produces a
 * new instance per call.
 */
package com.cyvatro.android.spsl;

import android.app.Application;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedItemManager_Factory implements Factory<SharedItemManager> {
  public final Provider<Application> applicationProvider;

  public final Provider<SpAppManager> spAppManagerProvider;

  public final Provider<SpItemManager> spItemManagerProvider;

  public SharedItemManager_Factory(Provider<Application> applicationProvider,
      Provider<SpAppManager> spAppManagerProvider,
      Provider<SpItemManager> spItemManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.spItemManagerProvider = spItemManagerProvider;
  }

  @Override
  public SharedItemManager get() {
    // spAppManagerProvider is handed over as it is rather than resolved, so no SpAppManager is
    // obtained here; SharedItemManager decides when to call get on it.
    return newInstance(applicationProvider.get(), spAppManagerProvider, spItemManagerProvider.get());
  }

  public static SharedItemManager_Factory create(Provider<Application> applicationProvider,
      Provider<SpAppManager> spAppManagerProvider,
      Provider<SpItemManager> spItemManagerProvider) {
    return new SharedItemManager_Factory(applicationProvider, spAppManagerProvider, spItemManagerProvider);
  }

  /**
   * Static, so the same construction can be used without a factory instance; it takes
   * already-resolved values except for the SpAppManager provider.
   */
  public static SharedItemManager newInstance(Application application,
      Provider<SpAppManager> spAppManagerProvider, SpItemManager spItemManager) {
    return new SharedItemManager(application, spAppManagerProvider, spItemManager);
  }
}
