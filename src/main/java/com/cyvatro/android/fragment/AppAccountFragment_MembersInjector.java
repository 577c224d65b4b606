package com.cyvatro.android.fragment;

import com.cyvatro.android.apps.AndroidAppUtils;

import dagger.MembersInjector;

// Do not edit generated code.

public final class AppAccountFragment_MembersInjector {

  public static void injectAndroidAppUtils(AppAccountFragment instance, AndroidAppUtils androidAppUtils) {
    ((AppAccountFragment) instance).androidAppUtils = androidAppUtils;
  }

  public static void injectWebAccountChooserDialogHelper(AppAccountFragment instance,
      Object webAccountChooserDialogHelper) {
    ((AppAccountFragment) instance).webAccountChooserDialogHelper = (WebAccountChooserDialogHelper)webAccountChooserDialogHelper;
  }

}
