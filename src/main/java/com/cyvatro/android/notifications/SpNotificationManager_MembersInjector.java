/*
 * Sets the Application and Resources fields of an existing SpNotificationManager;
 * SpNotificationManager_Factory calls both right after constructing one.
 */
package com.cyvatro.android.notifications;

import android.app.Application;
import android.content.res.Resources;

import dagger.MembersInjector;

public final class SpNotificationManager_MembersInjector {
  public static void injectContext(SpNotificationManager instance, Application context) {
    instance.context = context;
  }

  public static void injectResources(SpNotificationManager instance, Resources resources) {
    instance.resources = resources;
  }
}
