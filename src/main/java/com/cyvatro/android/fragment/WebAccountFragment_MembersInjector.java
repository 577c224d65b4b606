/*
 * Static helper that sets the injected favicon loader directly on a WebAccountFragment.
 */
package com.cyvatro.android.fragment;

import com.cyvatro.android.misc.favicons.IconToViewLoader;

import dagger.MembersInjector;

public final class WebAccountFragment_MembersInjector {
    public static void injectFaviconLoader(WebAccountFragment instance, IconToViewLoader faviconLoader) {
        instance.faviconLoader = faviconLoader;
    }
}
