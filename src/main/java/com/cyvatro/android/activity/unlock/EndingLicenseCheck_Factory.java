/*
 * Dagger factory for EndingLicenseCheck: create always returns one shared INSTANCE, while get
 * builds a new object on every call.
 */
package com.cyvatro.android.activity.unlock;

import dagger.internal.Factory;

public final class EndingLicenseCheck_Factory implements Factory<EndingLicenseCheck> {
  public static final EndingLicenseCheck_Factory INSTANCE = new EndingLicenseCheck_Factory();

  @Override
  public EndingLicenseCheck get() {
    return new EndingLicenseCheck();
  }

  public static EndingLicenseCheck_Factory create() {
    return INSTANCE;
  }
}
