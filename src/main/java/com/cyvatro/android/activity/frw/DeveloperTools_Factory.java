/*
 * Dagger factory for DeveloperTools: get and newInstance only call the empty constructor and leave
 * the @Inject fields for the members injector.
 */
package com.cyvatro.android.activity.frw;

import dagger.internal.Factory;

public final class DeveloperTools_Factory implements Factory<DeveloperTools> {
  @Override
  public DeveloperTools get() {
    return newInstance();
  }

  public static DeveloperTools newInstance() {
    return new DeveloperTools();
  }
}
