/*
 * Checks DeepLinkParser on two kinds of intent. A VIEW intent for the sharing-invitation path,
 * given either as an https URL or as a custom-scheme host, yields a DeepLink carrying the stickyId
 * query value. A VIEW intent for another path, and a MAIN intent for the invitation URL, both
 * yield null.
 */
package com.cyvatro.android.activity.mydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkParserTest {

    /**
     * JUnit creates a new test object for each test method, so each test gets its own parser.
     */
    private final DeepLinkParser parser = new DeepLinkParser();

    @Test
    public void invitationLinkInBothShapesCarriesTheStickyId() {
        DeepLink web = parser.parseDeepLink(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://example.org/sharing-invitation?stickyId=SH:abc")));
        DeepLink custom = parser.parseDeepLink(new Intent(Intent.ACTION_VIEW,
                Uri.parse("app://sharing-invitation?stickyId=SH:def")));
        assertEquals("SH:abc", web.getStickyIdHash());
        assertEquals("SH:def", custom.getStickyIdHash());
    }

    @Test
    public void otherIntentsAreNoDeepLink() {
        // Both the path and the action must match: the wrong path and the MAIN action each give
        // null.
        assertNull(parser.parseDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/other"))));
        assertNull(parser.parseDeepLink(new Intent(Intent.ACTION_MAIN, Uri.parse("https://example.org/sharing-invitation"))));
    }
}
