/*
 * Injects the PublicValueManager field into an existing Device; injectMembers takes the value from
 * the stored provider, while the static injectPublicValueManager lets callers such as
 * Device_Factory pass one in directly.
 */
package com.cyvatro.android.core.data;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Device_MembersInjector implements MembersInjector<Device> {
  public final Provider<PublicValueManager> publicValueManagerProvider;

  public Device_MembersInjector(Provider<PublicValueManager> publicValueManagerProvider) {
    this.publicValueManagerProvider = publicValueManagerProvider;
  }

  public static MembersInjector<Device> create(
      Provider<PublicValueManager> publicValueManagerProvider) {
    return new Device_MembersInjector(publicValueManagerProvider);
  }

  @Override
  public void injectMembers(Device instance) {
    injectPublicValueManager(instance, publicValueManagerProvider.get());
  }

  public static void injectPublicValueManager(Device instance,
      PublicValueManager publicValueManager) {
    // Plain assignment, so a second call overwrites the earlier manager.
    instance.publicValueManager = publicValueManager;
  }
}
