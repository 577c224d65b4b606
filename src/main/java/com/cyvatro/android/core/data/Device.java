/*
 * Supplies device identity strings: a persistent random id, the model name, a hyphenated language
 * tag and an OS tag. Each getter reruns its init step first, so name, language and OS tag are
 * recomputed per call, while the id comes back through PublicValueManager.
 */
package com.cyvatro.android.core.data;

import android.os.Build;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.misc.DeviceName;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Device {
    public static final boolean EMULATE_NEW_DEVICE = false;

    public static final String KEY_UUID = "uuid";
    /**
     * Set by field injection after the empty constructor runs, so it stays null until then and
     * getDeviceId needs it.
     */
    @Inject
    public PublicValueManager publicValueManager;

    public String deviceId;
    public String deviceName;
    public String language;
    public String osType;

    @Inject
    public Device() {
    }

    private void initDeviceId() {
        deviceId = publicValueManager.getPublicValue(KEY_UUID);
        // The first call on a device finds nothing stored, creates a random UUID and saves it
        // under "uuid", so later calls return that same id.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            publicValueManager.setPublicValue(KEY_UUID, deviceId);
        }
    }

    private void initDeviceName() {
        deviceName = DeviceName.getDeviceName();
    }

    private void initLanguage() {
        String language = CyvaTroApp.getLocale().toString();
        // Short locales are doubled into a region form, e.g. "de" becomes "de-DE"; a longer one
        // such as "en_US" skips this and becomes "en-US" below.
        if (language.length() <= 3) {
            language = language + "-" + language.toUpperCase(CyvaTroApp.getLocale());
        }
        if (language.contains("_")) {
            language = language.replaceAll("_", "-");
        }
        this.language = language;
    }

    private void initOsType() {
        osType = "Android" + '/' + Build.VERSION.RELEASE;
        osType = osType.replace(' ', '_'); // Can't contain spaces!
    }

    public String getDeviceId() {
        initDeviceId();
        return deviceId;
    }

    public String getDeviceName() {
        initDeviceName();
        return deviceName;
    }

    public String getLanguage() {
        initLanguage();
        return language;
    }

    public String getOsType() {
        initOsType();
        return osType;
    }
}
