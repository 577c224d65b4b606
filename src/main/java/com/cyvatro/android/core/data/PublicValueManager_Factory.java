/*
 * Creates PublicValueManager for dependency injection by passing the Application from the provider
 * to its constructor; each get() builds a new instance.
 */
package com.cyvatro.android.core.data;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PublicValueManager_Factory implements Factory<PublicValueManager> {
  public final Provider<Application> contextProvider;

  public PublicValueManager_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PublicValueManager get() {
    return newInstance(contextProvider.get());
  }

  public static PublicValueManager_Factory create(Provider<Application> contextProvider) {
    return new PublicValueManager_Factory(contextProvider);
  }

  public static PublicValueManager newInstance(Application context) {
    return new PublicValueManager(context);
  }
}
