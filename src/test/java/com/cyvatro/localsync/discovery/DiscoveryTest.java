/*
 * Checks that local sync stays dormant after a first run, even when the discovery watch started
 * with the app reports a network change. Dormant here means sync method 0, not responding, no UDP
 * server and an empty ss, with no error reaching RxJava's global handler. That handler is
 * installed once for the class and removed after it.
 */
package com.cyvatro.localsync.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvatro.android.Flow;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /** Errors of background work (restartServers runs on the io scheduler) */
    static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void catchBackgroundErrors() {
        // Background failures are collected here instead of going to RxJava's default handling,
        // which passes them to the thread's uncaught-exception handler; the collection lets the
        // test assert on them.
        RxJavaPlugins.setErrorHandler(errors::add);
    }

    @AfterClass
    public static void reset() {
        RxJavaPlugins.setErrorHandler(null);
    }

    @Test
    public void localSyncStaysDormantWhileItsWatchRunsFromAppStart() throws Exception {
        Flow.firstRun();
        Discovery discovery = Flow.app().discovery;
        // The watch started with the app restarts the servers on a network change
        discovery.netListener.networkChanged(false);
        Flow.idle(500);

        assertEquals(0, discovery.brandSyncDetails.getSyncMethod());
        assertFalse(discovery.isShouldRespond());
        assertNull(discovery.udpserver);
        assertTrue(discovery.ss.isEmpty());
        assertEquals(Collections.emptyList(), errors);
    }
}
