/*
 * Dagger factory for DefaultPref: get asks the provider for the Application on each call and
 * passes it to newInstance, which builds a new DefaultPref every time. create just wraps the
 * provider.
 */
package com.cyvatro.android.core.preferences;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DefaultPref_Factory implements Factory<DefaultPref> {
  public final Provider<Application> contextProvider;

  public DefaultPref_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DefaultPref get() {
    return newInstance(contextProvider.get());
  }

  public static DefaultPref_Factory create(Provider<Application> contextProvider) {
    return new DefaultPref_Factory(contextProvider);
  }

  public static DefaultPref newInstance(Application context) {
    return new DefaultPref(context);
  }
}
