// Stand-in for io.fabric.sdk.android.services.common.CommonUtils (Fabric SDK, not served by any
// registry this project reaches): only the helper the project calls.
package io.fabric.sdk.android.services.common;

public class CommonUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
