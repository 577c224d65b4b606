/*
 * Dagger factory whose get and newInstance each construct a new ConnectionStateListener from an
 * Application; reuse of one instance depends on the component that calls it.
 */
package okhttp3.connstate;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectionStateListener_Factory implements Factory<ConnectionStateListener> {
  public final Provider<Application> contextProvider;

  public ConnectionStateListener_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectionStateListener get() {
    // The provider is read at each get call, not when the factory is created.
    return new ConnectionStateListener(contextProvider.get());
  }

  public static ConnectionStateListener_Factory create(Provider<Application> contextProvider) {
    return new ConnectionStateListener_Factory(contextProvider);
  }

  public static ConnectionStateListener newInstance(Application context) {
    return new ConnectionStateListener(context);
  }
}
