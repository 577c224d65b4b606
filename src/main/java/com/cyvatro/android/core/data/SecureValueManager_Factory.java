/*
 * Creates SecureValueManager for dependency injection; get() fetches the Application from the
 * provider and constructs a new manager from it on every call.
 */
package com.cyvatro.android.core.data;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecureValueManager_Factory implements Factory<SecureValueManager> {
  public final Provider<Application> contextProvider;

  public SecureValueManager_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SecureValueManager get() {
    return newInstance(contextProvider.get());
  }

  public static SecureValueManager_Factory create(Provider<Application> contextProvider) {
    return new SecureValueManager_Factory(contextProvider);
  }

  public static SecureValueManager newInstance(Application context) {
    return new SecureValueManager(context);
  }
}
