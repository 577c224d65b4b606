/*
 * Sets the four injected fields of SPItemsAdapter: favicon loader, item manager, Android Resources
 * and item drawables. injectMembers pulls one value from each provider per call and assigns them
 * in that order. Each static setter writes exactly one field with no check, so a null from a
 * provider is stored as null.
 */
package com.cyvatro.android.lists;

import android.content.res.Resources;

import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.misc.favicons.IconToViewLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SPItemsAdapter_MembersInjector implements MembersInjector<SPItemsAdapter> {
  private final Provider<IconToViewLoader> faviconLoaderProvider;

  private final Provider<SpItemManager> spItemManagerProvider;

  private final Provider<Resources> resourcesProvider;

  private final Provider<SPItemsDrawables> spitemDrawablesProvider;

  /**
   * Providers are only stored here, so building this injector creates none of the four
   * dependencies.
   */
  public SPItemsAdapter_MembersInjector(Provider<IconToViewLoader> faviconLoaderProvider,
      Provider<SpItemManager> spItemManagerProvider, Provider<Resources> resourcesProvider,
      Provider<SPItemsDrawables> spitemDrawablesProvider) {
    this.faviconLoaderProvider = faviconLoaderProvider;
    this.spItemManagerProvider = spItemManagerProvider;
    this.resourcesProvider = resourcesProvider;
    this.spitemDrawablesProvider = spitemDrawablesProvider;
  }

  /**
   * Call this before the adapter reads its fields. Calling it again replaces all four fields with
   * whatever the providers return at that moment.
   */
  @Override
  public void injectMembers(SPItemsAdapter instance) {
    injectFaviconLoader(instance, faviconLoaderProvider.get());
    injectSpItemManager(instance, spItemManagerProvider.get());
    injectResources(instance, resourcesProvider.get());
    injectSpitemDrawables(instance, spitemDrawablesProvider.get());
  }

  public static void injectFaviconLoader(SPItemsAdapter instance, IconToViewLoader faviconLoader) {
    instance.faviconLoader = faviconLoader;
  }

  public static void injectSpItemManager(SPItemsAdapter instance, SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }

  public static void injectResources(SPItemsAdapter instance, Resources resources) {
    instance.resources = resources;
  }

  public static void injectSpitemDrawables(SPItemsAdapter instance,
      SPItemsDrawables spitemDrawables) {
    instance.spitemDrawables = spitemDrawables;
  }
}
