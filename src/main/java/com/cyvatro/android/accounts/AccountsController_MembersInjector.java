/*
 * Static helpers that set AccountsController's injected public fields directly, one field per
 * method. The factory calls both right after construction.
 */
package com.cyvatro.android.accounts;

import android.app.Application;

import com.cyvatro.android.core.data.SpItemManager;

import dagger.MembersInjector;

public final class AccountsController_MembersInjector {
  public static void injectContext(AccountsController instance, Application context) {
    instance.context = context;
  }

  public static void injectSpItemManager(AccountsController instance, SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }
}
