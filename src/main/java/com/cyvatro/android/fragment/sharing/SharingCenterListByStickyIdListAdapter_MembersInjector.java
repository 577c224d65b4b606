/*
 * Dagger members injector for the sticky-id list adapter. It keeps one provider each for the item
 * drawables, the favicon loader and the shared item manager. injectMembers takes one instance from
 * each provider and writes it into the adapter's matching public field. Each field also has a
 * static setter, so a single field can be injected directly with a value the caller chooses.
 */
package com.cyvatro.android.fragment.sharing;

import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharingCenterListByStickyIdListAdapter_MembersInjector
    implements MembersInjector<SharingCenterListByStickyIdListAdapter> {
  /**
   * The field name keeps the adapter field's capitalisation.
   */
  private final Provider<SPItemsDrawables> SPitemDrawablesProvider;

  private final Provider<IconToViewLoader> faviconLoaderProvider;

  private final Provider<SharedItemManager> sharedItemManagerProvider;

  public SharingCenterListByStickyIdListAdapter_MembersInjector(
      Provider<SPItemsDrawables> SPitemDrawablesProvider,
      Provider<IconToViewLoader> faviconLoaderProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    this.SPitemDrawablesProvider = SPitemDrawablesProvider;
    this.faviconLoaderProvider = faviconLoaderProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
  }

  public static MembersInjector<SharingCenterListByStickyIdListAdapter> create(
      Provider<SPItemsDrawables> SPitemDrawablesProvider,
      Provider<IconToViewLoader> faviconLoaderProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    return new SharingCenterListByStickyIdListAdapter_MembersInjector(
        SPitemDrawablesProvider, faviconLoaderProvider, sharedItemManagerProvider);
  }

  @Override
  public void injectMembers(SharingCenterListByStickyIdListAdapter instance) {
    // The three fields are set one after another. None depends on another, so the order does not
    // matter; all three are set before the adapter's constructor returns.
    injectSPitemDrawables(instance, SPitemDrawablesProvider.get());
    injectFaviconLoader(instance, faviconLoaderProvider.get());
    injectSharedItemManager(instance, sharedItemManagerProvider.get());
  }

  /**
   * Static setters assign a value directly without calling a provider.
   */
  public static void injectSPitemDrawables(SharingCenterListByStickyIdListAdapter instance,
      SPItemsDrawables SPitemDrawables) {
    instance.SPitemDrawables = SPitemDrawables;
  }

  public static void injectFaviconLoader(SharingCenterListByStickyIdListAdapter instance,
      IconToViewLoader faviconLoader) {
    instance.faviconLoader = faviconLoader;
  }

  public static void injectSharedItemManager(SharingCenterListByStickyIdListAdapter instance,
      SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }
}
