/*
 * Dagger factory that builds a Connection by calling its constructor with the application and then
 * setting the context and connectionStateListener fields through Connection_MembersInjector.
 */
package com.cyvatro.android.misc;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.connstate.ConnectionStateListener;

public final class Connection_Factory implements Factory<Connection> {
  public final Provider<Application> contextProvider;

  public final Provider<ConnectionStateListener> connectionStateListenerProvider;

  public Connection_Factory(Provider<Application> contextProvider,
      Provider<ConnectionStateListener> connectionStateListenerProvider) {
    this.contextProvider = contextProvider;
    this.connectionStateListenerProvider = connectionStateListenerProvider;
  }

  @Override
  public Connection get() {
    // contextProvider.get() is called twice, once for the constructor argument and once for the
    // injected field.
    Connection instance = new Connection(contextProvider.get());
    Connection_MembersInjector.injectContext(instance, contextProvider.get());
    // The listener is set only after construction, so Connection's constructor cannot use it.
    Connection_MembersInjector.injectConnectionStateListener(instance, connectionStateListenerProvider.get());
    return instance;
  }

  public static Connection_Factory create(Provider<Application> contextProvider,
      Provider<ConnectionStateListener> connectionStateListenerProvider) {
    return new Connection_Factory(contextProvider, connectionStateListenerProvider);
  }
}
