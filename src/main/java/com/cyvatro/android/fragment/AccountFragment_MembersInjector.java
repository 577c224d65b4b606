/*
 * Static helpers that each set one injected field of an AccountFragment. Each takes the target as
 * Object and casts it to AccountFragment, so passing any other type fails with a
 * ClassCastException. The cast to AccountFragment<T> is unchecked, and T plays no part in the
 * assignment.
 */
package com.cyvatro.android.fragment;

import com.cyvatro.android.accounts.AccountsController;
import com.cyvatro.android.apps.AndroidAppLauncher;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.model.acc.AccountBase;

import dagger.MembersInjector;

public final class AccountFragment_MembersInjector <T extends AccountBase> {

  public static <T extends AccountBase> void injectAndroidAppLauncher(
      Object instance, AndroidAppLauncher androidAppLauncher) {
    ((AccountFragment<T>) instance).androidAppLauncher = androidAppLauncher;
  }

  public static <T extends AccountBase> void injectAccountsController(
      Object instance, AccountsController accountsController) {
    ((AccountFragment<T>) instance).accountsController = accountsController;
  }

  public static <T extends AccountBase> void injectFaviconLoader(
      Object instance, IconToViewLoader faviconLoader) {
    ((AccountFragment<T>) instance).faviconLoader = faviconLoader;
  }
}
