/*
 * Dagger factory for ExportUtils: it calls the empty constructor and then fills the spAppManager
 * and sharedItemManager fields through ExportUtils_MembersInjector's static methods.
 */
package com.cyvatro.android.misc;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExportUtils_Factory implements Factory<ExportUtils> {
  public final Provider<SpAppManager> spAppManagerProvider;

  public final Provider<SharedItemManager> sharedItemManagerProvider;

  public ExportUtils_Factory(Provider<SpAppManager> spAppManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    this.spAppManagerProvider = spAppManagerProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
  }

  @Override
  public ExportUtils get() {
    // The constructor takes nothing, so both dependencies are present only after the two inject
    // calls that follow.
    ExportUtils instance = new ExportUtils();
    ExportUtils_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    ExportUtils_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    return instance;
  }

  public static ExportUtils_Factory create(Provider<SpAppManager> spAppManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    // create only stores the providers; none of them is queried until get is called.
    return new ExportUtils_Factory(spAppManagerProvider, sharedItemManagerProvider);
  }
}
