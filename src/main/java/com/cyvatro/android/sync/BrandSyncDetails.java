package com.cyvatro.android.sync;

/**
 * Brand-specific sync settings: the sync method in use (0 none, 1 cloud, 2 local) and whether the
 * user may change it in the settings.
 */
public interface BrandSyncDetails {

    int getSyncMethod();

    boolean getSyncMethodSettingEnabled();
}
