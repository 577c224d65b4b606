/*
 * Fills the three @Inject fields of SpcSyncCallbackImplNoUnlockLib from providers supplied at
 * creation. injectMembers calls get() on each provider on every call and assigns context, then
 * brandSyncDetails, then spAppManager. The static inject methods let a caller set a single field
 * directly.
 */
package com.cyvatro.android.spc.api.impl;

import android.app.Application;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.sync.BrandSyncDetails;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SpcSyncCallbackImplNoUnlockLib_MembersInjector implements MembersInjector<SpcSyncCallbackImplNoUnlockLib> {
  public final Provider<Application> contextProvider;

  public final Provider<BrandSyncDetails> brandSyncDetailsProvider;

  public final Provider<SpAppManager> spAppManagerProvider;

  public SpcSyncCallbackImplNoUnlockLib_MembersInjector(Provider<Application> contextProvider,
      Provider<BrandSyncDetails> brandSyncDetailsProvider,
      Provider<SpAppManager> spAppManagerProvider) {
    this.contextProvider = contextProvider;
    this.brandSyncDetailsProvider = brandSyncDetailsProvider;
    this.spAppManagerProvider = spAppManagerProvider;
  }

  /**
   * Equivalent to the constructor; the providers are stored and not called until injectMembers
   * runs.
   */
  public static MembersInjector<SpcSyncCallbackImplNoUnlockLib> create(
      Provider<Application> contextProvider, Provider<BrandSyncDetails> brandSyncDetailsProvider,
      Provider<SpAppManager> spAppManagerProvider) {
    return new SpcSyncCallbackImplNoUnlockLib_MembersInjector(contextProvider, brandSyncDetailsProvider, spAppManagerProvider);
  }

  @Override
  public void injectMembers(SpcSyncCallbackImplNoUnlockLib instance) {
    // Whatever each provider returns, null included, is assigned without checks, and the
    // constructor of the target relies on this to complete its fields.
    injectContext(instance, contextProvider.get());
    injectBrandSyncDetails(instance, brandSyncDetailsProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
  }

  public static void injectContext(SpcSyncCallbackImplNoUnlockLib instance,
      Application context) {
    instance.context = context;
  }

  public static void injectBrandSyncDetails(SpcSyncCallbackImplNoUnlockLib instance,
      BrandSyncDetails brandSyncDetails) {
    instance.brandSyncDetails = brandSyncDetails;
  }

  public static void injectSpAppManager(SpcSyncCallbackImplNoUnlockLib instance,
      SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }
}
