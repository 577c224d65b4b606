package okhttp3;

import android.content.SharedPreferences;

import com.cyvatro.android.CyvaTroApp;

import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.huc.OkHttpURLConnection;
import okhttp3.internal.huc.OkHttpsURLConnection;

/**
 * The app's URL factory: http and https URL connections go through one OkHttpClient whose name
 * lookups fall back to EasyDns' resolvers. It also keeps the in-app browser's proxy settings.
 */
public final class OkUrlFactory implements URLStreamHandlerFactory {
    private static OkUrlFactory factory;
    private static boolean installed;

    private OkHttpClient client = new OkHttpClient.Builder().dns(OkUrlFactory::lookup).build();
    private final ProxySettings proxySettings = new ProxySettings();

    public static synchronized OkUrlFactory getFactory() {
        if (factory == null)
            factory = new OkUrlFactory();
        return factory;
    }

    // The JVM takes one factory for its lifetime, so a later call keeps the one installed first.
    public static synchronized void setURLStreamHandlerFactory() {
        if (installed)
            return;
        installed = true;
        try {
            URL.setURLStreamHandlerFactory(getFactory());
        } catch (Error alreadySet) {
        }
    }

    public static InetAddress getByName(String host) throws UnknownHostException {
        return EasyDns.INSTANCE.getByName(host);
    }

    public static InetAddress[] getAllByName(String host) throws UnknownHostException {
        return EasyDns.INSTANCE.getAllByName(host);
    }

    private static java.util.List<InetAddress> lookup(String host) throws UnknownHostException {
        return EasyDns.INSTANCE.lookup(host);
    }

    public ProxySettings getProxySettings() {
        return proxySettings;
    }

    // Trusts every certificate, so that a traffic monitor's own certificate is accepted.
    public void setTrustedManager() {
        try {
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            client = client.newBuilder().sslSocketFactory(context.getSocketFactory(), trustAll)
                    .hostnameVerifier((hostname, session) -> true).build();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(final String protocol) {
        if (!"http".equals(protocol) && !"https".equals(protocol))
            return null;
        return new URLStreamHandler() {
            @Override
            protected int getDefaultPort() {
                return "http".equals(protocol) ? 80 : 443;
            }

            @Override
            protected URLConnection openConnection(URL url) {
                return open(url, null);
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) {
                return open(url, proxy);
            }
        };
    }

    private URLConnection open(URL url, Proxy proxy) {
        OkHttpClient c = proxy == null ? client : client.newBuilder().proxy(proxy).build();
        return "https".equals(url.getProtocol()) ? new OkHttpsURLConnection(url, c) : new OkHttpURLConnection(url, c);
    }

    /**
     * The browser's own proxy (host and port) and the credentials saved per host, kept in the
     * app's preferences.
     */
    public static class ProxySettings {
        private final Map<String, PasswordAuthentication> authentications = new HashMap<>();

        private SharedPreferences prefs() {
            return CyvaTroApp.getAppContext().getSharedPreferences("app_proxy", 0);
        }

        public boolean isAppProxyEnabled() {
            return prefs().getBoolean("enabled", false);
        }

        public String getAppProxyHost() {
            return prefs().getString("host", "");
        }

        public int getAppProxyPort() {
            return prefs().getInt("port", 0);
        }

        public void setAppProxy(boolean enabled, String host, int port) {
            prefs().edit().putBoolean("enabled", enabled).putString("host", host).putInt("port", port).apply();
        }

        public synchronized PasswordAuthentication getAuthentication(String host) {
            return authentications.get(host);
        }

        // A null authentication removes what was saved for the host.
        public synchronized void saveAuthentication(String host, PasswordAuthentication authentication) {
            if (authentication == null)
                authentications.remove(host);
            else
                authentications.put(host, authentication);
        }
    }
}
