/*
 * Provides the Application from AndroidModule to injected classes; the factory keeps only the
 * module reference, and get() asks the module again on each call through the static
 * getApplication.
 */
package com.cyvatro.android.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_GetApplicationFactory implements Factory<Application> {
  public final AndroidModule module;

  public AndroidModule_GetApplicationFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return getApplication(module);
  }

  public static AndroidModule_GetApplicationFactory create(AndroidModule module) {
    return new AndroidModule_GetApplicationFactory(module);
  }

  public static Application getApplication(AndroidModule instance) {
    // Being static, this can be called with just a module and no factory; a null return raises a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(instance.getApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
