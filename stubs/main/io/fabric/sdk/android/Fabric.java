// Stand-in for io.fabric.sdk.android.Fabric and Fabric.Builder (Fabric SDK, not served by any
// registry this project reaches). It keeps the registered kits for the life of the process and
// starts them locally; it reports nothing remote.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static volatile Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = Collections.unmodifiableList(kits);
    }

    /**
     * Registers the kits of the given instance and starts them. Only the first call takes effect,
     * as with the real SDK; later calls return the instance already in place.
     */
    public static Fabric with(Fabric fabric) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = fabric;
                for (Kit kit : fabric.kits) {
                    kit.onStart(fabric.context);
                }
            }
            return singleton;
        }
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public static class Builder {
        private final Context context;
        private final List<Kit> kits = new ArrayList<>();

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /**
         * Sets the kits to register; a later call replaces the earlier set.
         */
        public Builder kits(Kit... kits) {
            this.kits.clear();
            this.kits.addAll(Arrays.asList(kits));
            return this;
        }

        public Fabric build() {
            return new Fabric(context, new ArrayList<>(kits));
        }
    }
}
