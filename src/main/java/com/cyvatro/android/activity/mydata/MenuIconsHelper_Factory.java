/*
 * Dagger factory for MenuIconsHelper: create wraps the Application provider, and each get call
 * builds a new MenuIconsHelper from the Application the provider returns.
 */
package com.cyvatro.android.activity.mydata;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MenuIconsHelper_Factory implements Factory<MenuIconsHelper> {
  public final Provider<Application> contextProvider;

  public MenuIconsHelper_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MenuIconsHelper get() {
    return new MenuIconsHelper(contextProvider.get());
  }

  public static MenuIconsHelper_Factory create(Provider<Application> contextProvider) {
    return new MenuIconsHelper_Factory(contextProvider);
  }
}
