/*
 * Static setters that assign the two injected fields of WebAccountChooserDialogHelper. Each takes
 * the target as Object and casts it, so passing any other type throws ClassCastException, and null
 * arguments are stored unchanged.
 */
package com.cyvatro.android.fragment;

import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.misc.favicons.IconToViewLoader;

import dagger.MembersInjector;

@SuppressWarnings("KotlinInternalInJava") // A generated class.
public final class WebAccountChooserDialogHelper_MembersInjector {
  public WebAccountChooserDialogHelper_MembersInjector() {
  }

  public static void injectSpItemsDrawables(Object instance, SPItemsDrawables spItemsDrawables) {
    ((WebAccountChooserDialogHelper) instance).spItemsDrawables = spItemsDrawables;
  }

  public static void injectFaviconLoader(Object instance, IconToViewLoader faviconLoader) {
    ((WebAccountChooserDialogHelper) instance).faviconLoader = faviconLoader;
  }
}
