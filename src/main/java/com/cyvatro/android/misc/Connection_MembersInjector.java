/*
 * Dagger members injector for Connection: injectMembers takes one value from each provider and
 * writes it into the public context and connectionStateListener fields. Its static inject methods
 * are also called directly by Connection_Factory right after construction, so both paths share the
 * same field writes.
 */
package com.cyvatro.android.misc;

import android.app.Application;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.connstate.ConnectionStateListener;

public final class Connection_MembersInjector implements MembersInjector<Connection> {
  private final Provider<Application> contextProvider;

  private final Provider<ConnectionStateListener> connectionStateListenerProvider;

  public Connection_MembersInjector(Provider<Application> contextProvider,
      Provider<ConnectionStateListener> connectionStateListenerProvider) {
    this.contextProvider = contextProvider;
    this.connectionStateListenerProvider = connectionStateListenerProvider;
  }

  public static MembersInjector<Connection> create(Provider<Application> contextProvider,
      Provider<ConnectionStateListener> connectionStateListenerProvider) {
    return new Connection_MembersInjector(contextProvider, connectionStateListenerProvider);
  }

  @Override
  public void injectMembers(Connection instance) {
    // Each call asks the providers again; whether that yields new objects depends on how the
    // providers are bound.
    injectContext(instance, contextProvider.get());
    injectConnectionStateListener(instance, connectionStateListenerProvider.get());
  }

  /**
   * A plain field assignment with no null check, so whatever the provider returns is stored as is.
   */
  public static void injectContext(Connection instance, Application context) {
    instance.context = context;
  }

  public static void injectConnectionStateListener(Connection instance,
      ConnectionStateListener connectionStateListener) {
    instance.connectionStateListener = connectionStateListener;
  }
}
