/*
 * Stands in for android.webkit.WebIconDatabase.getInstance(), which asks the device's WebView
 * package for its icon database; Robolectric has no WebView package, so the call throws. This
 * gives an icon database that keeps no icons (the browser only opens it; favicons come from the
 * app's own loader).
 */
package com.cyvatro.stubs.shadows;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

    @Implementation
    protected static WebIconDatabase getInstance() {
        return new WebIconDatabase() {
            @Override
            public void open(String path) {
            }

            @Override
            public void close() {
            }

            @Override
            public void removeAllIcons() {
            }

            @Override
            public void requestIconForPageUrl(String url, IconListener listener) {
            }

            @Override
            public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
            }

            @Override
            public void retainIconForPageUrl(String url) {
            }

            @Override
            public void releaseIconForPageUrl(String url) {
            }
        };
    }
}
