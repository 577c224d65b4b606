package com.cyvatro.android.fragment;

import com.cyvatro.android.apps.AndroidAppLauncher;
import com.cyvatro.android.misc.favicons.IconToViewLoader;

import dagger.MembersInjector;

// Do not edit generated code.

public final class BookmarkFragment_MembersInjector {

  public static void injectAndroidAppLauncher(BookmarkFragment instance,
      AndroidAppLauncher androidAppLauncher) {
    ((BookmarkFragment) instance).androidAppLauncher = androidAppLauncher;
  }

  public static void injectFaviconLoader(BookmarkFragment instance,
      IconToViewLoader faviconLoader) {
    ((BookmarkFragment) instance).faviconLoader = faviconLoader;
  }

}
