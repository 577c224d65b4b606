/*
 * Exposes the Resources object supplied by AndroidModule; get() forwards to the static
 * getResources with the module fixed at construction, so nothing is cached between calls.
 */
package com.cyvatro.android.di;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_GetResourcesFactory implements Factory<Resources> {
  public final AndroidModule module;

  public AndroidModule_GetResourcesFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Resources get() {
    return getResources(module);
  }

  public static AndroidModule_GetResourcesFactory create(AndroidModule module) {
    return new AndroidModule_GetResourcesFactory(module);
  }

  public static Resources getResources(AndroidModule instance) {
    // Null is not allowed here: checkNotNull throws with this message instead.
    return Preconditions.checkNotNull(instance.getResources(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
