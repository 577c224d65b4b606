/*
 * Builds Device instances for dependency injection: get() calls the empty constructor, then sets
 * publicValueManager from the provider through Device_MembersInjector, because Device takes that
 * dependency as a field.
 */
package com.cyvatro.android.core.data;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Device_Factory implements Factory<Device> {
  public final Provider<PublicValueManager> publicValueManagerProvider;

  public Device_Factory(Provider<PublicValueManager> publicValueManagerProvider) {
    this.publicValueManagerProvider = publicValueManagerProvider;
  }

  @Override
  public Device get() {
    Device instance = newInstance();
    Device_MembersInjector.injectPublicValueManager(instance, publicValueManagerProvider.get());
    return instance;
  }

  public static Device_Factory create(Provider<PublicValueManager> publicValueManagerProvider) {
    return new Device_Factory(publicValueManagerProvider);
  }

  /**
   * The returned Device still has a null publicValueManager.
   */
  public static Device newInstance() {
    return new Device();
  }
}
