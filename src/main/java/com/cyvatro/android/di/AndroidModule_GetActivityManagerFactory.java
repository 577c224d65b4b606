/*
 * Supplies an ActivityManager to the dependency graph: get() passes the held AndroidModule to the
 * static getActivityManager, which asks the module again on every call and keeps no result between
 * calls.
 */
package com.cyvatro.android.di;

import android.app.ActivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_GetActivityManagerFactory implements Factory<ActivityManager> {
  public final AndroidModule module;

  public AndroidModule_GetActivityManagerFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public ActivityManager get() {
    return getActivityManager(module);
  }

  public static AndroidModule_GetActivityManagerFactory create(AndroidModule module) {
    return new AndroidModule_GetActivityManagerFactory(module);
  }

  public static ActivityManager getActivityManager(AndroidModule instance) {
    // A null from the module is rejected with a NullPointerException carrying this message, so
    // callers of this method never receive null.
    return Preconditions.checkNotNull(instance.getActivityManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
