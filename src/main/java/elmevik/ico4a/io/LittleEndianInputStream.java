/*
 * Reads little-endian shorts and ints on top of DataInputStream's big-endian methods, over a
 * CountingInputStream whose byte count it exposes. The constructor accepts only a
 * CountingInputStream, which is what the cast in getCount relies on.
 */
package elmevik.ico4a.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class LittleEndianInputStream extends DataInputStream implements CountingDataInput {

    public LittleEndianInputStream(CountingInputStream in) {
        super(in);
    }

    public int getCount() {
        return ((CountingInputStream) in).getCount();
    }

    public int skip(int n, boolean endianReversal) throws IOException {
        return IOUtils.skip(this, n, endianReversal);
    }

    public short readShortLE() throws IOException {
        int ch1 = read();
        int ch2 = read();
        if (ch1 < 0 || ch2 < 0) {
            throw new EOFException();
        }
        // The low byte comes first, so the bytes 0x34 then 0x12 give 0x1234.
        return (short) ((ch2 << 8) + (ch1 << 0));
    }

    public int readIntLE() throws IOException {
        int ch1 = read();
        int ch2 = read();
        int ch3 = read();
        int ch4 = read();
        // read returns -1 at end of stream, so any missing byte ends with EOFException instead of
        // a partial value.
        if (ch1 <= -1 || ch2 <= -1 || ch3 <= -1 || ch4 <= -1) {
            throw new EOFException();
        }
        // The bytes 0x01, 0x00, 0x00, 0x80 give 0x80000001; a fourth byte above 0x7F makes the
        // result negative, as for any signed int.
        return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0);
    }
}
