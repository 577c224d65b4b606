/*
 * Creates SpItemManager without dependencies, so one shared factory instance serves every caller
 * and each get() returns a new manager.
 */
package com.cyvatro.android.core.data;

import dagger.internal.Factory;

public final class SpItemManager_Factory implements Factory<SpItemManager> {
  public static final SpItemManager_Factory INSTANCE = new SpItemManager_Factory();

  @Override
  public SpItemManager get() {
    return newInstance();
  }

  public static SpItemManager_Factory create() {
    return INSTANCE;
  }

  public static SpItemManager newInstance() {
    return new SpItemManager();
  }
}
