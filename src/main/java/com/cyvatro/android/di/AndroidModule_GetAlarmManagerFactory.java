/*
 * Hands out the AlarmManager obtained from AndroidModule; create() binds a factory to one module,
 * and each get() goes through the static getAlarmManager rather than storing a result.
 */
package com.cyvatro.android.di;

import android.app.AlarmManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_GetAlarmManagerFactory implements Factory<AlarmManager> {
  public final AndroidModule module;

  public AndroidModule_GetAlarmManagerFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public AlarmManager get() {
    return getAlarmManager(module);
  }

  public static AndroidModule_GetAlarmManagerFactory create(AndroidModule module) {
    return new AndroidModule_GetAlarmManagerFactory(module);
  }

  public static AlarmManager getAlarmManager(AndroidModule instance) {
    // checkNotNull turns a null from the module into a NullPointerException here, at lookup,
    // instead of later inside the class that receives it.
    return Preconditions.checkNotNull(instance.getAlarmManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
