/*
 * Supplies FaviconRepository instances to Dagger: get() takes the Application from the provider
 * and builds a new repository on every call, and create() just wraps the provider.
 */
package com.cyvatro.android.misc.favicons;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FaviconRepository_Factory implements Factory<FaviconRepository> {
  public final Provider<Application> contextProvider;

  public FaviconRepository_Factory(
      Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FaviconRepository get() {
    return new FaviconRepository(contextProvider.get());
  }

  public static FaviconRepository_Factory create(
      Provider<Application> contextProvider) {
    return new FaviconRepository_Factory(contextProvider);
  }
}
