/*
 * Dagger factory that builds a DataConsistencyChecker from five providers. get resolves the
 * Application, SettingsPref, SpItemManager and SharedItemManager when it is called, but hands over
 * ExportUtils as its Provider, so the checker decides when, or whether, to obtain it. create wraps
 * the providers; newInstance builds a checker from values the caller has already resolved.
 */
package com.cyvatro.android.core;

import android.app.Application;

import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.ExportUtils;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataConsistencyChecker_Factory implements Factory<DataConsistencyChecker> {
  public final Provider<Application> contextProvider;

  public final Provider<ExportUtils> exportUtilsProvider;

  public final Provider<SettingsPref> settingsPrefProvider;

  public final Provider<SpItemManager> spItemManagerProvider;

  public final Provider<SharedItemManager> sharedItemManagerProvider;

  public DataConsistencyChecker_Factory(Provider<Application> contextProvider,
      Provider<ExportUtils> exportUtilsProvider, Provider<SettingsPref> settingsPrefProvider,
      Provider<SpItemManager> spItemManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    this.contextProvider = contextProvider;
    this.exportUtilsProvider = exportUtilsProvider;
    this.settingsPrefProvider = settingsPrefProvider;
    this.spItemManagerProvider = spItemManagerProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
  }

  @Override
  public DataConsistencyChecker get() {
    // Each call builds a new checker; the four resolved dependencies are shared only as far as
    // their providers' scoping makes them, and exportUtilsProvider is not called here.
    return new DataConsistencyChecker(contextProvider.get(), exportUtilsProvider, settingsPrefProvider.get(), spItemManagerProvider.get(), sharedItemManagerProvider.get());
  }

  public static DataConsistencyChecker_Factory create(Provider<Application> contextProvider,
      Provider<ExportUtils> exportUtilsProvider, Provider<SettingsPref> settingsPrefProvider,
      Provider<SpItemManager> spItemManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    return new DataConsistencyChecker_Factory(contextProvider, exportUtilsProvider, settingsPrefProvider, spItemManagerProvider, sharedItemManagerProvider);
  }

  /**
   * Still takes a Provider for ExportUtils, matching the constructor's parameter type, so callers
   * cannot pass an ExportUtils directly.
   */
  public static DataConsistencyChecker newInstance(Application context,
      Provider<ExportUtils> exportUtilsProvider, SettingsPref settingsPref,
      SpItemManager spItemManager, SharedItemManager sharedItemManager) {
    return new DataConsistencyChecker(context, exportUtilsProvider, settingsPref, spItemManager, sharedItemManager);
  }
}
