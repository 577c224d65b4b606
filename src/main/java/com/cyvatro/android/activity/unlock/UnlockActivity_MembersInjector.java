/*
 * Dagger members injector that sets UnlockActivity's unlockController field from a provider.
 * UnlockActivity's onCreate triggers this injection, and it must happen before onStart subscribes
 * to the controller.
 */
package com.cyvatro.android.activity.unlock;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UnlockActivity_MembersInjector implements MembersInjector<UnlockActivity> {
  private final Provider<UnlockController> unlockControllerProvider;

  public UnlockActivity_MembersInjector(Provider<UnlockController> unlockControllerProvider) {
    this.unlockControllerProvider = unlockControllerProvider;
  }

  /**
   * Asks the provider for a controller on each call, so whether the controller is shared depends
   * on the provider.
   */
  @Override
  public void injectMembers(UnlockActivity instance) {
    injectUnlockController(instance, unlockControllerProvider.get());
  }

  public static void injectUnlockController(UnlockActivity instance,
      UnlockController unlockController) {
    instance.unlockController = unlockController;
  }
}
