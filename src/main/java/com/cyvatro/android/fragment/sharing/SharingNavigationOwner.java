package com.cyvatro.android.fragment.sharing;

/**
 * Implemented by the activity that hosts the sharing screens, so fragments can reach its
 * SharingNavigation.
 */
public interface SharingNavigationOwner {

    SharingNavigation getSharingNavigation();
}
