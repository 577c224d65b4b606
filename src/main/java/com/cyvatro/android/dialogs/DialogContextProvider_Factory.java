/*
 * Dagger factory: one shared stateless instance whose get() builds a new DialogContextProvider
 * each time.
 */
package com.cyvatro.android.dialogs;

import dagger.internal.Factory;

public final class DialogContextProvider_Factory implements Factory<DialogContextProvider> {
  public static final DialogContextProvider_Factory INSTANCE = new DialogContextProvider_Factory();

  @Override
  public DialogContextProvider get() {
    return new DialogContextProvider();
  }

  public static DialogContextProvider_Factory create() {
    return INSTANCE;
  }
}
