// Stand-in for com.crashlytics.android.ndk.CrashlyticsNdk (native crash reporting kit, not served
// by any registry this project reaches). Registering it does nothing beyond being accepted.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
