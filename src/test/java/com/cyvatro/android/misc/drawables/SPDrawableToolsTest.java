/*
 * Checks that SPDrawableTools.createBitmap turns ICO favicons into bitmaps, using files built byte
 * by byte. frame() writes one BMP-style image, ico() puts frames behind an icon directory, and
 * overstated() inflates the directory's size fields. The tests expect the largest frame to be
 * picked and drawn upright. When the platform decoder returns null for the inflated file,
 * createBitmap must still give the same pixels. This includes the transparency that an AND mask
 * gives an 8-bit palette icon.
 */
package com.cyvatro.android.misc.drawables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Native graphics: the platform's own image decoders run, as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SPDrawableToolsTest {

    private static final int BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, RED = 0xFFFF0000;

    /** A bitmap ICO frame: info header, palette, colour rows bottom-up, AND mask rows. */
    private static byte[] frame(int size, int bits, int[] palette, int[] argbTopDown, boolean firstPixelMasked) {
        // Rows are padded to whole 32-bit words. A 16-pixel 8-bit frame has (128+31)/32*4 = 16
        // colour bytes and (16+31)/32*4 = 4 mask bytes per row; a 32-pixel 32-bit frame has 128
        // and 4.
        int xorStride = ((size * bits + 31) / 32) * 4, andStride = ((size + 31) / 32) * 4;
        ByteBuffer b = ByteBuffer.allocate(40 + palette.length * 4 + (xorStride + andStride) * size)
                .order(ByteOrder.LITTLE_ENDIAN);
        // A 40-byte info header with the height doubled, because an ICO frame stacks the colour
        // image and the AND mask. Then come 1 plane, the bit count, no compression, zero image
        // size and resolutions, the palette length as colours used, and zero important colours.
        b.putInt(40).putInt(size).putInt(size * 2).putShort((short) 1).putShort((short) bits)
                .putInt(0).putInt(0).putInt(0).putInt(0).putInt(palette.length).putInt(0);
        // Each palette entry is written as a little-endian int of the RGB value, so it lands as
        // blue, green, red and a zero byte.
        for (int c : palette)
            b.putInt(c & 0xFFFFFF);
        for (int row = size - 1; row >= 0; row--) {
            int start = b.position();
            for (int x = 0; x < size; x++) {
                int argb = argbTopDown[row * size + x];
                // 32-bit pixels written little-endian land as blue, green, red, alpha. Lower
                // depths store one palette index byte per pixel, so every colour used must be in
                // the palette.
                if (bits == 32) {
                    b.putInt(argb);
                } else {
                    int index = 0;
                    while (palette[index] != argb) index++;
                    b.put((byte) index);
                }
            }
            // Moves to the next row start, leaving any padding as the buffer's zero bytes.
            b.position(start + xorStride);
        }
        // Mask rows also go bottom-up and are all zero, meaning opaque, apart from the optional
        // masked pixel.
        for (int row = size - 1; row >= 0; row--) {
            int start = b.position();
            // Row 0 is the top row, written last; 0x80 sets the bit of its leftmost pixel, so the
            // top-left pixel becomes transparent.
            if (row == 0 && firstPixelMasked)
                b.put((byte) 0x80);
            b.position(start + andStride);
        }
        return b.array();
    }

    private static byte[] ico(int[] sizes, byte[]... frames) {
        ByteBuffer dir = ByteBuffer.allocate(6 + 16 * frames.length).order(ByteOrder.LITTLE_ENDIAN);
        // Directory header: reserved 0, type 1 for an icon, then the frame count.
        dir.putShort((short) 0).putShort((short) 1).putShort((short) frames.length);
        // Image data starts right after the 6-byte header and the 16-byte entries, at 38 for two
        // frames.
        int offset = dir.capacity();
        for (int i = 0; i < frames.length; i++) {
            // Each entry holds the width and height, zero colour count, reserved 0, 1 plane, bit
            // count 0, the data length and the offset. Each frame's offset follows the previous
            // frame's data.
            dir.put((byte) sizes[i]).put((byte) sizes[i]).put((byte) 0).put((byte) 0)
                    .putShort((short) 1).putShort((short) 0).putInt(frames[i].length).putInt(offset);
            offset += frames[i].length;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(dir.array(), 0, dir.capacity());
        for (byte[] f : frames)
            out.write(f, 0, f.length);
        return out.toByteArray();
    }

    private static int[] halves(int size, int top, int bottom) {
        int[] px = new int[size * size];
        // The first half of the array is the top half of the rows, so for size 32 the pixels
        // 0..511 (rows 0 to 15) take the top colour.
        for (int i = 0; i < px.length; i++)
            px[i] = i < px.length / 2 ? top : bottom;
        return px;
    }

    /** The directory claims more bytes per image than the file holds, as truncated favicons do. */
    private static byte[] overstated(byte[] ico) {
        ByteBuffer b = ByteBuffer.wrap(ico).order(ByteOrder.LITTLE_ENDIAN);
        // The count read from byte 4 bounds the loop. The data-length field, at byte 8 of each
        // entry, is set to the whole file's length.
        for (int i = 0; i < b.getShort(4); i++)
            b.putInt(6 + 16 * i + 8, ico.length);
        return ico;
    }

    @Test
    public void icoFaviconDecodesToItsLargestFrameUpright() {
        byte[] small = frame(16, 8, new int[]{RED, GREEN}, halves(16, RED, RED), false);
        byte[] large = frame(32, 32, new int[0], halves(32, BLUE, GREEN), false);
        Bitmap bm = SPDrawableTools.createBitmap(ico(new int[]{16, 32}, small, large));
        // Of the 16- and 32-pixel frames, the 32-pixel one is the one decoded.
        assertEquals(32, bm.getWidth());
        assertEquals(32, bm.getHeight());
        // Blue in row 0 and green in row 31 show that the bottom-up rows come out upright.
        assertEquals(BLUE, bm.getPixel(5, 0));
        assertEquals(GREEN, bm.getPixel(5, 31));
    }

    @Test
    public void icoThePlatformRefusesDecodesThroughTheIcoDecoder() {
        byte[] small = frame(16, 8, new int[]{RED, GREEN}, halves(16, RED, RED), false);
        byte[] large = frame(32, 32, new int[0], halves(32, BLUE, GREEN), false);
        byte[] twoFrames = overstated(ico(new int[]{16, 32}, small, large));
        // The platform decoder returns null for the inflated file, so createBitmap has to reach
        // its result some other way.
        assertNull(AndroidPDecoder.getBitmap(twoFrames));
        Bitmap bm = SPDrawableTools.createBitmap(twoFrames);
        assertEquals(32, bm.getWidth());
        assertEquals(32, bm.getHeight());
        assertEquals(BLUE, bm.getPixel(5, 0));
        assertEquals(GREEN, bm.getPixel(5, 31));

        // An old-style palette icon: the AND mask makes the top-left pixel transparent.
        byte[] paletted = frame(16, 8, new int[]{RED, GREEN}, halves(16, RED, GREEN), true);
        Bitmap old = SPDrawableTools.createBitmap(overstated(ico(new int[]{16}, paletted)));
        assertEquals(16, old.getWidth());
        assertEquals(16, old.getHeight());
        // The masked pixel has alpha 0, while its neighbour keeps its palette colour.
        assertEquals(0, old.getPixel(0, 0) >>> 24);
        assertEquals(RED, old.getPixel(1, 0));
        assertEquals(GREEN, old.getPixel(1, 15));
    }
}
