package elmevik.ico4a.io;

import java.io.DataInput;
import java.io.IOException;

/**
 * A DataInput that knows how many bytes it has read and can read little-endian values.
 */
public interface CountingDataInput extends DataInput, CountingInput {

    /**
     * @return the number of bytes read so far
     */
    int getCount();

    /**
     * Skips n bytes; the flag is passed to {@link IOUtils#skip} as its strict argument.
     */
    int skip(int n, boolean endianReversal) throws IOException;

    short readShortLE() throws IOException;

    int readIntLE() throws IOException;
}
