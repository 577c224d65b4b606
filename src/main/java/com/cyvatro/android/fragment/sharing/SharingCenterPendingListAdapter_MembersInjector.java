/*
 * Dagger members injector for the pending list adapter. It keeps providers for the item drawables
 * and the favicon loader. injectMembers takes one instance from each and writes it into the
 * adapter's public fields; the adapter's constructor triggers this. The static setters assign a
 * given value directly, without a provider.
 */
package com.cyvatro.android.fragment.sharing;

import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.misc.favicons.IconToViewLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharingCenterPendingListAdapter_MembersInjector
    implements MembersInjector<SharingCenterPendingListAdapter> {
  private final Provider<SPItemsDrawables> SPitemDrawablesProvider;

  private final Provider<IconToViewLoader> faviconLoaderProvider;

  public SharingCenterPendingListAdapter_MembersInjector(
      Provider<SPItemsDrawables> SPitemDrawablesProvider,
      Provider<IconToViewLoader> faviconLoaderProvider) {
    this.SPitemDrawablesProvider = SPitemDrawablesProvider;
    this.faviconLoaderProvider = faviconLoaderProvider;
  }

  public static MembersInjector<SharingCenterPendingListAdapter> create(
      Provider<SPItemsDrawables> SPitemDrawablesProvider,
      Provider<IconToViewLoader> faviconLoaderProvider) {
    return new SharingCenterPendingListAdapter_MembersInjector(
        SPitemDrawablesProvider, faviconLoaderProvider);
  }

  @Override
  public void injectMembers(SharingCenterPendingListAdapter instance) {
    // Both fields are set before the adapter's constructor returns, so getView can use them on
    // every row.
    injectSPitemDrawables(instance, SPitemDrawablesProvider.get());
    injectFaviconLoader(instance, faviconLoaderProvider.get());
  }

  public static void injectSPitemDrawables(SharingCenterPendingListAdapter instance,
      SPItemsDrawables SPitemDrawables) {
    instance.SPitemDrawables = SPitemDrawables;
  }

  public static void injectFaviconLoader(SharingCenterPendingListAdapter instance,
      IconToViewLoader faviconLoader) {
    instance.faviconLoader = faviconLoader;
  }
}
