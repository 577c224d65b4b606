/*
 * Probes connectivity with a short HTTP GET to the first resolvable host in a list and reports
 * success or failure to ConnectionStateListener.setState. Probes are debounced on the main thread:
 * updateConnectionCheckQuery removes any pending run and posts a new one 500 ms out, so a burst of
 * requests yields one probe. The posted run moves the network work onto a computation thread.
 * setState cancels pending probes, so a result from a real call supersedes a scheduled check.
 */
package okhttp3.connstate;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.MiscMethods;

import java.net.HttpURLConnection;
import java.net.URI;

import okhttp3.DummyAuth;
import okhttp3.OkUrlFactory;

public class SocketTool {
    public ConnectionStateListener connectionStateListener;
    /**
     * One shared Runnable instance is what lets removeCallbacks find and drop the pending post.
     */
    public Runnable runnable = () -> AsyncUtils.startOnComputation(SocketTool.this::startSocketTool);

    public SocketTool(ConnectionStateListener connectionStateListener) {
        this.connectionStateListener = connectionStateListener;
    }

    public void cancelConnectionCheckQuery() {
        MiscMethods.MAIN_THREAD.removeCallbacks(runnable);
    }

    public void updateConnectionCheckQuery() {
        cancelConnectionCheckQuery();
        MiscMethods.MAIN_THREAD.postDelayed(runnable, 500);
    }

    private String getHost() {
        // The first host that resolves is used, so the probe falls back when one resolver or
        // region fails.
        // The system property "sockettool.hosts" replaces the list (tests point it at this machine).
        for (String host : System.getProperty("sockettool.hosts", "1.1.1.1,google.com,www.baidu.com").split(",")) {
            try {
                // A host that throws or returns no addresses is skipped; if none resolve, the
                // exception below makes the probe report false.
                if (OkUrlFactory.getAllByName(host).length > 0)
                    return host;
            } catch (Throwable t) {
                SpLog.logException("SocketTool", t);
            }
        }

        throw new IllegalStateException("Unable to Resolve hostname");
    }

    private void startSocketTool() {
        SpLog.logError("SocketTool.startSocketTool()");

        HttpURLConnection connection = null;
        try {
            // Any exception here, including the resolution failure from getHost, is caught below
            // and reported as no connection.
            connection = MiscMethods.createConnection(new URI("http://" + getHost()).toString(), 1000);
            connection.setRequestMethod("GET");
            String[] headerPair = DummyAuth.getHeaderPair();
            // Carries the DummyAuth marker header, which skipAuth matches by exact name and value.
            connection.setRequestProperty(headerPair[0], headerPair[1]);
            // Success needs only connect to return; the response itself is never read.
            connection.connect();
            connectionStateListener.setState(true);
        } catch (Throwable t) {
            connectionStateListener.setState(false);
        } finally {
            // Errors from disconnect are ignored because the state has already been reported.
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Throwable t) {
            }
        }
    }
}
