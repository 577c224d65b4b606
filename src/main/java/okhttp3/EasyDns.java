/*
 * Supplies OkHttp host lookups that try the platform resolver first and fall back to dnsjava's
 * default resolver. That default is rebuilt on a background computation task at construction and
 * whenever the connection listener reports a reconnect. Each candidate server is kept only if it
 * can resolve the configured server host, and the default becomes an ExtendedResolver over the
 * servers kept so far. On disconnect the dnsjava defaults are refreshed instead. host comes from
 * the server_name string resource, with a fixed fallback when that string is not a valid URL.
 */
package okhttp3;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.Connection;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

public class EasyDns implements Dns {
    public String host;

    /**
     * Built when the class is first initialised, so the app context must already be available
     * then, and the network listener is registered at that moment.
     */
    public static EasyDns INSTANCE = new EasyDns();

    public EasyDns() {
        try {
            URL url = new URL(CyvaTroApp.getAppContext().getString(R.string.server_name));
            // Only the host part of the server URL is kept; it is the name every candidate
            // resolver must answer for.
            host = url.getHost();
        } catch (MalformedURLException e) {
            host = "vault-server.example";
        }
        // Runs asynchronously, so lookups made right after construction can still fall back to
        // dnsjava's refreshed default rather than the tested list.
        initResolvers();
        CyvaTroApp.getAppContext().connection.addNetworkListener(new Connection.NetworkListener() {
            @Override
            public void networkChanged(boolean connected) {
                if (connected)
                    initResolvers();
                else
                    resetResolvers();
            }
        });
    }

    private void resetResolvers() {
        AsyncUtils.startOnComputation(() -> {
            try {
                // Discards the resolver list installed by checkAndAddResolver, so after a
                // disconnect the fallback uses dnsjava's defaults until the next reconnect.
                Lookup.refreshDefault();
            } catch (Throwable t) {
                SpLog.logException(t);
            }
        });
    }

    private void initResolvers() {
        AsyncUtils.startOnComputation(() -> {
            try {
                // Resets dnsjava first so resolvers from an earlier round are not mixed in; the
                // list below is then rebuilt from empty.
                Lookup.refreshDefault();

                ArrayList<Resolver> resolvers = new ArrayList<>();

                // Resolvers are tested in this order, and each accepted one is added behind those
                // already kept.
                // The system property "easydns.resolvers" replaces the list (tests point it at this machine).
                for (String ip : System.getProperty("easydns.resolvers", "1.1.1.1,1.0.0.1,8.8.8.8,8.8.4.4").split(","))
                    checkAndAddResolver(resolvers, ip);

                // The exception is only logged by the catch below, and the default resolver stays
                // as refreshDefault left it.
                if (resolvers.isEmpty())
                    throw new RuntimeException("Failed to initialize DefaultResolver");
            } catch (Throwable t) {
                SpLog.logException(t);
            }
        });
    }

    // A resolver is usable if it resolves the server host as A, or as AAAA when no A record exists
    private boolean validateResolver(Resolver resolver) {
        try {
            Lookup lookup = new Lookup(host, Type.A);
            lookup.setResolver(resolver);
            // With no cache, the answer must come from this resolver itself rather than from an
            // earlier lookup by another one.
            lookup.setCache(null);
            Record[] records = lookup.run();

            if (records == null) {
                // Any result other than TYPE_NOT_FOUND, such as an unknown host or a network
                // error, rejects the resolver at once; only a host with no A records earns the
                // AAAA retry.
                if (lookup.getResult() != Lookup.TYPE_NOT_FOUND)
                    return false;

                lookup = new Lookup(host, Type.AAAA);
                lookup.setResolver(resolver);
                lookup.setCache(null);
                records = lookup.run();
                if (records == null) {
                    return false;
                }
            }

            return true;
        } catch (Throwable t) {
            // An exception during either lookup also counts as an unusable resolver.
            return false;
        }
    }

    private void checkAndAddResolver(ArrayList<Resolver> resolvers, String ip) {
        try {
            // A bad address or socket error from SimpleResolver is swallowed by the empty catch,
            // so one failing candidate cannot stop the loop over the rest.
            SimpleResolver simpleResolver = new SimpleResolver(ip);

            if (validateResolver(simpleResolver)) {
                SpLog.logError("Added resolver " + ip);
                resolvers.add(simpleResolver);
                // The default is replaced after each accepted server, so lookups can use the first
                // working one before the others are tested; with two accepted, the
                // ExtendedResolver holds both in test order.
                Lookup.setDefaultResolver(new ExtendedResolver(resolvers.toArray(new Resolver[0])));
            }
        } catch (Throwable t) {
        }
    }

    // Falls back to the dnsjava resolvers when the system resolver fails
    public InetAddress getByName(String hostname) throws UnknownHostException {
        try {
            return InetAddress.getByName(hostname);
        } catch (Throwable t) {
            // With an empty resolver list the platform's exception is rethrown unchanged;
            // otherwise dnsjava resolves the name.
            if (((ExtendedResolver) Lookup.getDefaultResolver()).getResolvers().length < 1)
                throw t;

            return org.xbill.DNS.Address.getByName(hostname);
        }
    }

    public InetAddress[] getAllByName(String hostname) throws UnknownHostException {
        try {
            return InetAddress.getAllByName(hostname);
        } catch (Throwable t) {
            // Same fallback rule as getByName, but returning every address dnsjava finds.
            if (((ExtendedResolver) Lookup.getDefaultResolver()).getResolvers().length < 1)
                throw t;

            return org.xbill.DNS.Address.getAllByName(hostname);
        }
    }


    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // OkHttp calls this entry point; the list is a fixed-size view of the array, and an
        // unresolvable name surfaces as UnknownHostException from whichever resolver path failed.
        return Arrays.asList(getAllByName(hostname));
    }
}
