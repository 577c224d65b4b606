/*
 * Dagger factory that assembles AppUtils. get creates a fresh instance through the no-argument
 * constructor, then fills its four injected fields through AppUtils_MembersInjector. The context,
 * ActivityManager and AlarmManager are resolved on each get call. The SpAppManager provider itself
 * is stored, so the manager is resolved only when AppUtils asks for it. create and newInstance are
 * static entry points for the wiring code.
 */
package com.cyvatro.android.misc;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;

import com.cyvatro.android.core.SpAppManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppUtils_Factory implements Factory<AppUtils> {
  public final Provider<Application> contextProvider;

  public final Provider<SpAppManager> appManagerProvider;

  public final Provider<ActivityManager> activityManagerProvider;

  public final Provider<AlarmManager> alarmManagerProvider;

  public AppUtils_Factory(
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
  public AppUtils get() {
    // The object must exist before injection because all dependencies go into fields; the
    // constructor takes none.
    AppUtils instance = newInstance();
    AppUtils_MembersInjector.injectContext(instance, contextProvider.get());
    AppUtils_MembersInjector.injectAppManagerProvider(instance, appManagerProvider);
    AppUtils_MembersInjector.injectActivityManager(instance, activityManagerProvider.get());
    AppUtils_MembersInjector.injectAlarmManager(instance, alarmManagerProvider.get());
    return instance;
  }

  public static AppUtils_Factory create(
      Provider<Application> contextProvider,
      Provider<SpAppManager> appManagerProvider,
      Provider<ActivityManager> activityManagerProvider,
      Provider<AlarmManager> alarmManagerProvider) {
    return new AppUtils_Factory(
        contextProvider, appManagerProvider, activityManagerProvider, alarmManagerProvider);
  }

  public static AppUtils newInstance() {
    return new AppUtils();
  }
}
