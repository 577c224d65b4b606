/*
 * Static setters that write injected values straight into AppsList's public fields;
 * AppsList_Factory calls them after construction.
 */
package com.cyvatro.android.autofill.apptools;

import android.app.Application;
import android.content.pm.PackageManager;

import dagger.MembersInjector;

public final class AppsList_MembersInjector implements MembersInjector<AppsList> {

  /**
   * Empty body: calling injectMembers sets neither field.
   */
  @Override
  public void injectMembers(AppsList instance) {}

  public static void injectContext(AppsList instance, Application context) {
    instance.context = context;
  }

  public static void injectPackageManager(AppsList instance, PackageManager packageManager) {
    instance.packageManager = packageManager;
  }
}
