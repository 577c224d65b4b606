/*
 * Declares member-injection entry points for three sharing fragments; each inject call fills that
 * fragment's injected fields.
 */
package com.cyvatro.android.fragment.sharing;

public interface SharingComponent {

    void inject(SharingCenterFragment sharingCenterFragment);

    void inject(SharingCenterPendingFragment sharingCenterPendingFragment);

    void inject(SharingCenterListByItemFragment sharingCenterFragmentByItem);
}
