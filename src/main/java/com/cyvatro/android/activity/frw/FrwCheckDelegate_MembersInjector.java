/*
 * Dagger member-injection helpers for FrwCheckDelegate. Each static method writes one dependency,
 * either the app manager or the invoker, straight into its public field.
 */
package com.cyvatro.android.activity.frw;

import com.cyvatro.android.core.SpAppManager;

import dagger.MembersInjector;

@SuppressWarnings({
    "deprecation",
    "RedundantSuppression"
})
public final class FrwCheckDelegate_MembersInjector {

  public static void injectSpAppManager(FrwCheckDelegate instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectFrwInvoker(FrwCheckDelegate instance, FrwInvoker frwInvoker) {
    instance.frwInvoker = frwInvoker;
  }
}
