/*
 * Holds the backend and AWS endpoints in a process-wide singleton and answers whether a host
 * belongs to either of them. Answers are cached in a synchronized LRU map of up to 100 hosts. Each
 * setter clears that cache, so no answer outlives an endpoint change.
 */
package com.cyvatro.android.core;

import com.selvalix.spdb.iface.constants.LinkCompare;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.misc.LRUMap;

import java.util.Collections;
import java.util.Map;

public class SpEndpoints {
    public static SpEndpoints spEndpoints = new SpEndpoints();

    public static SpEndpoints getInstance() {
        return spEndpoints;
    }

    public String BackendEndpoint = null;
    public String AWSEndpoint = null;

    public Map<String, Boolean> checkedHosts = Collections.synchronizedMap(new LRUMap<String, Boolean>(100));

    public String getAWSEndpoint() {
        return AWSEndpoint;
    }

    public void setAWSEndpoint(String customer) {
        StringBuilder end = new StringBuilder();
        if(customer.startsWith("http://") || customer.startsWith("https://")) {
            end.append(customer);
        } else {
            end.append("https://");
            end.append(customer);
            end.append(".");
            end.append("s3.amazonaws.com");
        }

        AWSEndpoint = end.toString();
        checkedHosts.clear();
    }

    public String getBackendEndpoint() {
        return BackendEndpoint;
    }

    public void setBackendEndpoint(String server) {
        BackendEndpoint = server;
        checkedHosts.clear();
    }

    public boolean isEndpoint(String host) {
        if(!CyvaTroApp.isAllLibsLoaded()) {
            // Returns false without caching, so the host is checked again once the libraries are
            // loaded.
            return false;
        }

        Boolean cached = checkedHosts.get(host);
        if(cached != null) {
            return cached;
        }

        // A host that matches either endpoint counts, and the result, true or false, is cached
        // under the exact host string.
        boolean val = LinkCompare.matchesUrl(getBackendEndpoint(), host) ||
                      LinkCompare.matchesUrl(getAWSEndpoint(), host);
        checkedHosts.put(host, val);
        return val;
    }
}
