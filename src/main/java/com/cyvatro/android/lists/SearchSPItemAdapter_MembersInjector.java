/*
 * Sets a SearchSPItemAdapter's icon loader and item drawables from two providers. injectMembers
 * calls each provider's get once per call and writes the result through a static setter, which can
 * also be called on its own.
 */
package com.cyvatro.android.lists;

import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.misc.favicons.IconToViewLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the @Inject fields of a SearchSPItemAdapter that already exists. The component calls the static setters directly.
 */
public final class SearchSPItemAdapter_MembersInjector implements MembersInjector<SearchSPItemAdapter> {
  public final Provider<IconToViewLoader> faviconLoaderProvider;

  public final Provider<SPItemsDrawables> spitemDrawablesProvider;

  public SearchSPItemAdapter_MembersInjector(Provider<IconToViewLoader> faviconLoaderProvider,
      Provider<SPItemsDrawables> spitemDrawablesProvider) {
    this.faviconLoaderProvider = faviconLoaderProvider;
    this.spitemDrawablesProvider = spitemDrawablesProvider;
  }

  @Override
  public void injectMembers(SearchSPItemAdapter instance) {
    // The loader is set first; if its provider throws, both fields keep their old values.
    injectFaviconLoader(instance, faviconLoaderProvider.get());
    injectSpitemDrawables(instance, spitemDrawablesProvider.get());
  }

  /**
   * Assigns directly, so the field must be reachable from this package.
   */
  public static void injectFaviconLoader(SearchSPItemAdapter instance, IconToViewLoader faviconLoader) {
    instance.faviconLoader = faviconLoader;
  }

  public static void injectSpitemDrawables(SearchSPItemAdapter instance, SPItemsDrawables spitemDrawables) {
    instance.spitemDrawables = spitemDrawables;
  }
}
