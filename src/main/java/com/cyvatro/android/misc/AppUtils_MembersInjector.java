/*
 * Sets the injected fields of an existing AppUtils instance. injectMembers resolves context,
 * ActivityManager and AlarmManager from their providers on each call, and assigns the SpAppManager
 * provider as it is, which defers that lookup. AppUtils_Factory uses the same static inject
 * methods, so both paths write the same fields in the same order.
 */
package com.cyvatro.android.misc;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;

import com.cyvatro.android.core.SpAppManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppUtils_MembersInjector implements MembersInjector<AppUtils> {
  private final Provider<Application> contextProvider;

  private final Provider<SpAppManager> appManagerProvider;

  private final Provider<ActivityManager> activityManagerProvider;

  private final Provider<AlarmManager> alarmManagerProvider;

  public AppUtils_MembersInjector(
      Provider<Application> contextProvider,
      Provider<SpAppManager> appManagerProvider,
      Provider<ActivityManager> activityManagerProvider,
      Provider<AlarmManager> alarmManagerProvider) {
    this.contextProvider = contextProvider;
    this.appManagerProvider = appManagerProvider;
    this.activityManagerProvider = activityManagerProvider;
    this.alarmManagerProvider = alarmManagerProvider;
  }

  @Override
  public void injectMembers(AppUtils instance) {
    injectContext(instance, contextProvider.get());
    // The provider, not its value, is assigned, to match the Provider<SpAppManager> field in
    // AppUtils.
    injectAppManagerProvider(instance, appManagerProvider);
    injectActivityManager(instance, activityManagerProvider.get());
    injectAlarmManager(instance, alarmManagerProvider.get());
  }

  /**
   * Each static injector overwrites its field unconditionally, so a second call replaces the
   * earlier value.
   */
  public static void injectContext(AppUtils instance, Application context) {
    instance.context = context;
  }

  public static void injectAppManagerProvider(
      AppUtils instance, Provider<SpAppManager> appManagerProvider) {
    instance.appManagerProvider = appManagerProvider;
  }

  public static void injectActivityManager(AppUtils instance, ActivityManager activityManager) {
    instance.activityManager = activityManager;
  }

  public static void injectAlarmManager(AppUtils instance, AlarmManager alarmManager) {
    instance.alarmManager = alarmManager;
  }
}
