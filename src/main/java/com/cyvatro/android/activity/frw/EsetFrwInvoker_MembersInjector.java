/*
 * Sets only the brandSyncDetails field of the invoker subclass from its provider. The inherited
 * fields are left to FrwInvoker_MembersInjector, which the factory calls before
 * injectBrandSyncDetails.
 */
package com.cyvatro.android.activity.frw;

import com.cyvatro.android.sync.BrandSyncDetails;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EsetFrwInvoker_MembersInjector implements MembersInjector<EsetFrwInvoker> {
  private final Provider<BrandSyncDetails> brandSyncDetailsProvider;

  public EsetFrwInvoker_MembersInjector(Provider<BrandSyncDetails> brandSyncDetailsProvider) {
    this.brandSyncDetailsProvider = brandSyncDetailsProvider;
  }

  @Override
  public void injectMembers(EsetFrwInvoker instance) {
    injectBrandSyncDetails(instance, brandSyncDetailsProvider.get());
  }

  public static void injectBrandSyncDetails(EsetFrwInvoker instance,
      BrandSyncDetails brandSyncDetails) {
    instance.brandSyncDetails = brandSyncDetails;
  }
}
