/*
 * Dagger factory whose get() constructs a new SPItemsDrawables on each call; create() always
 * returns the single stateless INSTANCE.
 */
package com.cyvatro.android.misc.drawables;

import dagger.internal.Factory;

public final class SPItemsDrawables_Factory implements Factory<SPItemsDrawables> {
  public static final SPItemsDrawables_Factory INSTANCE = new SPItemsDrawables_Factory();

  @Override
  public SPItemsDrawables get() {
    return new SPItemsDrawables();
  }

  public static SPItemsDrawables_Factory create() {
    return INSTANCE;
  }
}
