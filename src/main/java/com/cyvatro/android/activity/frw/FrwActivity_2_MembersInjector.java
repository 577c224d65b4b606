/*
 * Sets the single frwInvoker field of the connect screen from its Dagger provider; the base
 * activity fields are injected separately.
 */
package com.cyvatro.android.activity.frw;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FrwActivity_2_MembersInjector implements MembersInjector<FrwActivity_2> {
  private final Provider<FrwInvoker> frwInvokerProvider;

  public FrwActivity_2_MembersInjector(Provider<FrwInvoker> frwInvokerProvider) {
    this.frwInvokerProvider = frwInvokerProvider;
  }

  @Override
  public void injectMembers(FrwActivity_2 instance) {
    injectFrwInvoker(instance, frwInvokerProvider.get());
  }

  public static void injectFrwInvoker(
      FrwActivity_2 instance, FrwInvoker frwInvoker) {
    instance.frwInvoker = frwInvoker;
  }
}
