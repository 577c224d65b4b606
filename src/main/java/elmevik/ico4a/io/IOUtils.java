package elmevik.ico4a.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /**
     * Skips n bytes by reading them, so a counting stream counts them.
     *
     * @param strict when true, running out of data before n bytes throws an EOFException; when
     *               false, the skip stops at the end of the data
     * @return the number of bytes skipped
     */
    public static int skip(InputStream in, int n, boolean strict) throws IOException {
        int skipped = 0;
        byte[] buffer = new byte[Math.max(1, Math.min(n, 4096))];
        while (skipped < n) {
            int r = in.read(buffer, 0, Math.min(buffer.length, n - skipped));
            if (r < 0) {
                if (strict) {
                    throw new EOFException("Skipped " + skipped + " of " + n + " bytes");
                }
                break;
            }
            skipped += r;
        }
        return skipped;
    }
}
