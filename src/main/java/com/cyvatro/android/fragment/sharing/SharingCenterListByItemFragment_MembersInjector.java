/*
 * Dagger members injector for SharingCenterListByItemFragment. injectMembers takes one value from
 * each of its two providers and assigns faviconLoader, then sharedItemManager. The static methods
 * set one field each and need no injector instance.
 */
package com.cyvatro.android.fragment.sharing;

import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharingCenterListByItemFragment_MembersInjector implements MembersInjector<SharingCenterListByItemFragment> {
  private final Provider<IconToViewLoader> faviconLoaderProvider;

  private final Provider<SharedItemManager> sharedItemManagerProvider;

  public SharingCenterListByItemFragment_MembersInjector(
      Provider<IconToViewLoader> faviconLoaderProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    // Providers are stored instead of values, so each injectMembers call asks them again.
    this.faviconLoaderProvider = faviconLoaderProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
  }

  @Override
  public void injectMembers(SharingCenterListByItemFragment instance) {
    injectFaviconLoader(instance, faviconLoaderProvider.get());
    injectSharedItemManager(instance, sharedItemManagerProvider.get());
  }

  public static void injectFaviconLoader(SharingCenterListByItemFragment instance,
      IconToViewLoader faviconLoader) {
    instance.faviconLoader = faviconLoader;
  }

  public static void injectSharedItemManager(SharingCenterListByItemFragment instance,
      SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }
}
