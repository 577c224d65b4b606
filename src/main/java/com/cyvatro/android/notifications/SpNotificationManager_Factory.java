/*
 * Creates SpNotificationManager instances for dependency injection. get builds one with the
 * Application from contextProvider, then sets its context and resources fields through
 * SpNotificationManager_MembersInjector, asking contextProvider a second time. The providers are
 * held and resolved only inside get, and each get call builds a new instance.
 */
package com.cyvatro.android.notifications;

import android.app.Application;
import android.content.res.Resources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SpNotificationManager_Factory implements Factory<SpNotificationManager> {
  public final Provider<Application> contextProvider;

  public final Provider<Resources> resourcesProvider;

  public SpNotificationManager_Factory(Provider<Application> contextProvider,
      Provider<Resources> resourcesProvider) {
    this.contextProvider = contextProvider;
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public SpNotificationManager get() {
    SpNotificationManager instance = new SpNotificationManager(contextProvider.get());
    SpNotificationManager_MembersInjector.injectContext(instance, contextProvider.get());
    SpNotificationManager_MembersInjector.injectResources(instance, resourcesProvider.get());
    return instance;
  }

  public static SpNotificationManager_Factory create(Provider<Application> contextProvider,
      Provider<Resources> resourcesProvider) {
    return new SpNotificationManager_Factory(contextProvider, resourcesProvider);
  }
}
