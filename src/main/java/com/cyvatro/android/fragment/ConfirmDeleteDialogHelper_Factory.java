/*
 * Builds ConfirmDeleteDialogHelper instances for Dagger. Each get() calls the helper's no-argument
 * constructor, then sets its two manager fields through the members injector, taking a fresh value
 * from each provider on every call. The static create method only wraps the two providers.
 */
package com.cyvatro.android.fragment;

import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfirmDeleteDialogHelper_Factory implements Factory<ConfirmDeleteDialogHelper> {
  public final Provider<SpItemManager> spItemManagerProvider;

  public final Provider<SharedItemManager> sharedItemManagerProvider;

  public ConfirmDeleteDialogHelper_Factory(
      Provider<SpItemManager> spItemManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    this.spItemManagerProvider = spItemManagerProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
  }

  @Override
  public ConfirmDeleteDialogHelper get() {
    ConfirmDeleteDialogHelper instance = new ConfirmDeleteDialogHelper();
    // The fields are set after construction, so the helper's constructor cannot rely on either
    // manager.
    ConfirmDeleteDialogHelper_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    ConfirmDeleteDialogHelper_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    return instance;
  }

  public static ConfirmDeleteDialogHelper_Factory create(
      Provider<SpItemManager> spItemManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    return new ConfirmDeleteDialogHelper_Factory(spItemManagerProvider, sharedItemManagerProvider);
  }
}
