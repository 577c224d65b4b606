/*
 * Fills SplashActivity's two injected fields. injectMembers reads each provider once per call and
 * writes the values through the static setters, which assign the fields directly without null
 * checks.
 */
package com.cyvatro.android.activity.frw;

import com.cyvatro.android.misc.ExportUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<DeveloperTools> developerToolsProvider;

  private final Provider<ExportUtils> exportUtilsProvider;

  public SplashActivity_MembersInjector(Provider<DeveloperTools> developerToolsProvider,
      Provider<ExportUtils> exportUtilsProvider) {
    this.developerToolsProvider = developerToolsProvider;
    this.exportUtilsProvider = exportUtilsProvider;
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // Developer tools are assigned before export utilities; both values overwrite whatever the
    // activity already held.
    injectDeveloperTools(instance, developerToolsProvider.get());
    injectExportUtils(instance, exportUtilsProvider.get());
  }

  public static void injectDeveloperTools(SplashActivity instance,
      DeveloperTools developerTools) {
    instance.developerTools = developerTools;
  }

  public static void injectExportUtils(SplashActivity instance, ExportUtils exportUtils) {
    instance.exportUtils = exportUtils;
  }
}
