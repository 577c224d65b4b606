/*
 * Converts byte arrays to and from GZIP format entirely in memory. Both methods swallow
 * IOException and return null instead, so callers must check for null. Every stream is closed in
 * finally, each inside its own try so that one failing close does not skip the others.
 */
package com.cyvatro.android.misc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipTools {
    /**
     * uncompress byte array using GZIP
     * @param compressed compressed bytes
     * @return uncompressed bytes, or null on a read error
     */
    public static byte[] decompress(byte[] compressed) {
        ByteArrayInputStream in = null;
        ByteArrayOutputStream out = null;
        GZIPInputStream ginzip = null;
        byte[] decompressed = null;
        try {
            in = new ByteArrayInputStream(compressed);
            out = new ByteArrayOutputStream();
            // Both the stream's internal buffer and the copy buffer are 32 bytes, so a large
            // payload is read in many small steps; changing these sizes affects speed, not output.
            ginzip = new GZIPInputStream(in, 32);
            byte[] buffer = new byte[32];
            int offset;
            // read returns -1 at the end of the decompressed data, which ends the loop.
            while((offset = ginzip.read(buffer))>0) {
                out.write(buffer, 0, offset);
            }
            // Malformed or truncated input throws an IOException before this line, so decompressed
            // stays null; a null argument throws NullPointerException, which this catch does not
            // handle.
            decompressed = out.toByteArray();
        } catch (IOException e) {
            // returns null
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) { }
            try {
                if (ginzip != null) {
                    ginzip.close();
                }
            } catch (IOException ignored) { }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) { }
        }
        return decompressed;
    }

    /**
     * compress byte array using GZIP
     * @param data uncompressed byte array
     * @return compresessed byte array, or null on a write error
     */
    public static byte[] compress(byte[] data) {
        byte[] compressed = null;
        ByteArrayOutputStream out = null;
        GZIPOutputStream outzip = null;
        try {
            out = new ByteArrayOutputStream();
            outzip = new GZIPOutputStream(out);
            outzip.write(data);
            // finish writes the GZIP trailer into out, so the bytes taken next form a complete
            // stream.
            outzip.finish();
            // Even empty input yields a non-empty result holding just the GZIP header and trailer.
            compressed=out.toByteArray();
        } catch (IOException e) {
            // returns null
        } finally {
            try {
                if (out != null) {
                    // Closing out first does no harm because ByteArrayOutputStream.close has no
                    // effect, and outzip.close afterwards finds the stream already finished.
                    out.close();
                }
            } catch (IOException ignored) { }
            try {
                if (outzip != null) {
                    outzip.close();
                }
            } catch (IOException ignored) { }
        }
        return compressed;
    }
}
