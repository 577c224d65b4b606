// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served by any registry this project
// reaches): the base type of what Fabric.Builder.kits() accepts. Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /**
     * Called once by {@link Fabric#with(Fabric)} when the kit is registered.
     */
    protected void onStart(Context context) {
    }
}
