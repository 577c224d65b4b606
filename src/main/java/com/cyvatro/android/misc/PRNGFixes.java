package com.cyvatro.android.misc;

import android.os.Build;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Android 4.1 to 4.3 seed SecureRandom weakly. There, a SecureRandom backed by /dev/urandom is
 * installed as the highest-priority provider; newer versions need nothing.
 */
public final class PRNGFixes {
    private PRNGFixes() {
    }

    public static void apply() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
            return;
        Provider[] providers = Security.getProviders("SecureRandom.SHA1PRNG");
        if (providers == null || providers.length == 0 || !UrandomProvider.NAME.equals(providers[0].getName()))
            Security.insertProviderAt(new UrandomProvider(), 1);
    }

    private static class UrandomProvider extends Provider {
        static final String NAME = "LinuxPRNG";

        UrandomProvider() {
            super(NAME, 1.0, "SecureRandom reading /dev/urandom");
            put("SecureRandom.SHA1PRNG", UrandomSpi.class.getName());
            put("SecureRandom.SHA1PRNG ImplementationType", "Software");
        }
    }

    public static class UrandomSpi extends SecureRandomSpi {
        private static final File URANDOM = new File("/dev/urandom");

        @Override
        protected void engineSetSeed(byte[] seed) {
            // /dev/urandom mixes in its own entropy; a caller's seed is not needed.
        }

        @Override
        protected synchronized void engineNextBytes(byte[] bytes) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(URANDOM))) {
                in.readFully(bytes);
            } catch (IOException e) {
                throw new SecurityException("Failed to read " + URANDOM, e);
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            byte[] seed = new byte[numBytes];
            engineNextBytes(seed);
            return seed;
        }
    }
}
