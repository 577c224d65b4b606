/*
 * Defines one marker header name and value, and tests whether a request's header list carries that
 * exact pair.
 */
package okhttp3;

import java.util.Arrays;
import java.util.Collection;

public class DummyAuth {

    public static String[] getHeaderPair() {
        return new String[]{"X-DummyAuth-Option", "true"};
    }

    public static boolean skipAuth(Collection<String[]> requestHeaders) {
        String[] headerPair = DummyAuth.getHeaderPair();
        for (String[] strs : requestHeaders) {
            // Arrays.equals compares element by element, so both name and value must match with
            // exact case, and an array of another length never matches.
            if (Arrays.equals(strs, headerPair)) {
                return true;
            }
        }
        return false;
    }
}
