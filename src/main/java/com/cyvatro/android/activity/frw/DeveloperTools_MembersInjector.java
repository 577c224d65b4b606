/*
 * Fills the five @Inject fields of a DeveloperTools instance from Dagger providers. The
 * constructor stores one provider per dependency. injectMembers calls get on each provider and
 * passes the result to a static setter, which writes the public field directly. The static setters
 * let other injection code assign one field without building this injector.
 */
package com.cyvatro.android.activity.frw;

import android.app.Application;

import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.AppUtils;
import com.cyvatro.android.misc.ExportUtils;
import com.cyvatro.android.spc.SpcManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeveloperTools_MembersInjector implements MembersInjector<DeveloperTools> {
  private final Provider<Application> contextProvider;

  private final Provider<AppUtils> appUtilsProvider;

  private final Provider<ExportUtils> exportUtilsProvider;

  private final Provider<SettingsPref> settingsPrefProvider;

  private final Provider<SpcManager> spcManagerProvider;

  public DeveloperTools_MembersInjector(
      Provider<Application> contextProvider,
      Provider<AppUtils> appUtilsProvider,
      Provider<ExportUtils> exportUtilsProvider,
      Provider<SettingsPref> settingsPrefProvider,
      Provider<SpcManager> spcManagerProvider) {
    this.contextProvider = contextProvider;
    this.appUtilsProvider = appUtilsProvider;
    this.exportUtilsProvider = exportUtilsProvider;
    this.settingsPrefProvider = settingsPrefProvider;
    this.spcManagerProvider = spcManagerProvider;
  }

  @Override
  public void injectMembers(DeveloperTools instance) {
    // The providers are asked again on every injectMembers call, so whether instances share an
    // object depends on how each provider is scoped.
    injectContext(instance, contextProvider.get());
    injectAppUtils(instance, appUtilsProvider.get());
    injectExportUtils(instance, exportUtilsProvider.get());
    injectSettingsPref(instance, settingsPrefProvider.get());
    injectSpcManager(instance, spcManagerProvider.get());
  }

  /**
   * The setters assign without checks, so a provider that returns null leaves that field null
   * until processDeveloperIntent uses it.
   */
  public static void injectContext(DeveloperTools instance, Application context) {
    instance.context = context;
  }

  public static void injectAppUtils(DeveloperTools instance, AppUtils appUtils) {
    instance.appUtils = appUtils;
  }

  public static void injectExportUtils(DeveloperTools instance, ExportUtils exportUtils) {
    instance.exportUtils = exportUtils;
  }

  public static void injectSettingsPref(DeveloperTools instance, SettingsPref settingsPref) {
    instance.settingsPref = settingsPref;
  }

  public static void injectSpcManager(DeveloperTools instance, SpcManager spcManager) {
    instance.spcManager = spcManager;
  }
}
