/*
 * App account whose URL field packs comma-separated parts, the first being a numeric OS type.
 * Helpers read the type and the link from it, and for Android entries a package name as well.
 */
package com.cyvatro.android.model.acc;

import android.text.TextUtils;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.CustomStringSplitter;

import java.io.File;

public class AccountApp extends AccountBase {

    public AccountApp() {
        super((byte) 2);
    }

    public void setAndroidApplicationId(final String androidApplicationId) {
        // Stores "3," in front of the id, which is the prefix isAndroid checks for and which
        // getOsType reads as 3.
        setUrl("3," + androidApplicationId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof AccountApp)) {
            return false;
        }
        AccountApp accountApp = (AccountApp) o;
        // Two app accounts are equal when their ids match, whatever their URLs hold.
        return getId() == accountApp.getId();
    }

    public String getLink() {
        if (getUrl() == null) {
            return "";
        }
        // The -1 limit keeps trailing empty parts. Types 1 and 2 join the second and third parts,
        // so "1,a,b" gives "ab". Other types return the second part only, so "3,a,b" gives "a".
        String[] split = getUrl().split(",", -1);
        if (getOsType() == 1
                || getOsType() == 2) {
            if (split.length >= 3)
                return split[1] + split[2];
            if (split.length >= 2)
                return split[1];
            return "";

        } else {
            return split.length >= 2 ? split[1] : "";

        }
    }

    /**
     * Returns 1 for null, empty or non-digit input, and for digit strings too large for an int,
     * whose exception is logged.
     */
    public final int parseInt(String stringInt) {
        try {
            if (!TextUtils.isEmpty(stringInt) && TextUtils.isDigitsOnly(stringInt))
                return Integer.parseInt(stringInt);
        } catch (Exception e) {
            SpLog.logException(e);
        }
        return 1;
    }

    public boolean isAndroid() {
        return getUrl() != null && getUrl().startsWith("3,");
    }

    public int getOsType() {
        String[] split = null;
        if (!TextUtils.isEmpty(getUrl())) {
            split = getUrl().split(",", -1);
        }
        // A null or empty URL gives 3, while a non-numeric first part gives 1 through parseInt.
        return (split != null && split.length > 0) ?
                parseInt(split[0]) : 3;
    }

    /**
     * Drops a trailing ".apk", splits on the platform path separator and returns the first segment
     * that contains a dot. A trailing "-" plus digits is cut off, so "dir/com.example.app-12.apk"
     * gives "com.example.app". Returns null for non-Android entries or when no segment has a dot.
     */
    public String getPackageName() {
        if (!isAndroid()) {
            return null;
        }
        String link = getLink();
        if (link.toLowerCase().endsWith(".apk")) {
            link = link.substring(0, link.length() - 4);
        }
        String[] split = link.split(File.separator);
        for (String packageName : split) {
            String[] split1 = packageName.split("\\.");
            if (split1.length > 1) {
                if (packageName.contains("-")) {
                    String[] split2 = CustomStringSplitter.splitString(packageName, "-");
                    if (TextUtils.isDigitsOnly(split2[split2.length - 1])) {
                        int i = ("-" + split2[split2.length - 1]).length();
                        packageName = packageName.substring(0, packageName.length() - i);
                    }
                }
                return packageName;
            }
        }
        return null;
    }

}
