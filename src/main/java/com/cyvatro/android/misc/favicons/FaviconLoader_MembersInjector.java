/*
 * Sets the favicon repository and connection fields on an already built FaviconLoader, one field
 * per static method, so those fields must be visible within this package.
 */
package com.cyvatro.android.misc.favicons;

import com.cyvatro.android.misc.Connection;

import dagger.MembersInjector;

public final class FaviconLoader_MembersInjector {

  public static void injectFaviconRepository(
      FaviconLoader instance, FaviconRepository faviconRepository) {
    instance.faviconRepository = faviconRepository;
  }

  public static void injectConnection(FaviconLoader instance, Connection connection) {
    instance.connection = connection;
  }
}
