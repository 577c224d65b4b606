/*
 * Dagger member-injection helper that writes the FrwInvoker directly into FrwActivity_3_1's public
 * field.
 */
package com.cyvatro.android.activity.frw;

import dagger.MembersInjector;

public final class FrwActivity_3_1_MembersInjector {

  public static void injectFrwInvoker(FrwActivity_3_1 instance, FrwInvoker frwInvoker) {
    instance.frwInvoker = frwInvoker;
  }
}
