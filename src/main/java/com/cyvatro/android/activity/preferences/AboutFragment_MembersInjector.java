/*
 * Static setters that store each dependency directly in the matching public field of an
 * AboutFragment. Each call overwrites whatever the field held, and nothing checks for null.
 */
package com.cyvatro.android.activity.preferences;

import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.misc.AppLinkFactory;

import dagger.MembersInjector;

public final class AboutFragment_MembersInjector {
  public static void injectDefaultPref(AboutFragment instance, DefaultPref defaultPref) {
    instance.defaultPref = defaultPref;
  }

  public static void injectAppLinkFactory(AboutFragment instance, AppLinkFactory appLinkFactory) {
    instance.appLinkFactory = appLinkFactory;
  }

  public static void injectAndroidAppUtils(AboutFragment instance, AndroidAppUtils androidAppUtils) {
    instance.androidAppUtils = androidAppUtils;
  }
}
