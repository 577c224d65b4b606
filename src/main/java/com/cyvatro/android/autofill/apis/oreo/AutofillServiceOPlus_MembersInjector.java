/*
 * Fills four dependency fields of an AutofillServiceOPlus. The constructor keeps one Provider for
 * each dependency. injectMembers asks each provider for a value and hands it to a static setter,
 * which writes it straight into the matching field of the instance. The static setters can also be
 * called on their own with a value already in hand, without going through a provider.
 */
package com.cyvatro.android.autofill.apis.oreo;

import com.cyvatro.android.autofill.AutofillData;
import com.cyvatro.android.autofill.apptools.PkgInfoManager;
import com.cyvatro.android.autofill.legacy.AutofillAPICompetitiveManager;
import com.cyvatro.android.core.SpAppManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds no state besides the four providers, so one injector can serve any number of service
 * instances.
 */
public final class AutofillServiceOPlus_MembersInjector implements MembersInjector<AutofillServiceOPlus> {
  private final Provider<AutofillAPICompetitiveManager> autofillAPICompetitiveManagerProvider;

  private final Provider<AutofillData> autofillDataProvider;

  private final Provider<PkgInfoManager> pkgInfoManagerProvider;

  private final Provider<SpAppManager> spAppManagerProvider;

  public AutofillServiceOPlus_MembersInjector(
      Provider<AutofillAPICompetitiveManager> autofillAPICompetitiveManagerProvider,
      Provider<AutofillData> autofillDataProvider,
      Provider<PkgInfoManager> pkgInfoManagerProvider,
      Provider<SpAppManager> spAppManagerProvider) {
    this.autofillAPICompetitiveManagerProvider = autofillAPICompetitiveManagerProvider;
    this.autofillDataProvider = autofillDataProvider;
    this.pkgInfoManagerProvider = pkgInfoManagerProvider;
    this.spAppManagerProvider = spAppManagerProvider;
  }

  @Override
  public void injectMembers(AutofillServiceOPlus instance) {
    // get() is called anew on every injection, so whether two services end up sharing an object
    // depends on each provider. The fields are set in this order: AutofillAPICompetitiveManager,
    // AutofillData, PkgInfoManager, SpAppManager.
    injectAutofillAPICompetitiveManager(instance, autofillAPICompetitiveManagerProvider.get());
    injectAutofillData(instance, autofillDataProvider.get());
    injectPkgInfoManager(instance, pkgInfoManagerProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
  }

  public static void injectAutofillAPICompetitiveManager(AutofillServiceOPlus instance,
      AutofillAPICompetitiveManager autofillAPICompetitiveManager) {
    // Assigns the field directly, so the field on AutofillServiceOPlus must not be private. The
    // value is stored as given, null included.
    instance.autofillAPICompetitiveManager = autofillAPICompetitiveManager;
  }

  public static void injectAutofillData(AutofillServiceOPlus instance, AutofillData autofillData) {
    instance.autofillData = autofillData;
  }

  public static void injectPkgInfoManager(AutofillServiceOPlus instance,
      PkgInfoManager pkgInfoManager) {
    instance.pkgInfoManager = pkgInfoManager;
  }

  public static void injectSpAppManager(AutofillServiceOPlus instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }
}
