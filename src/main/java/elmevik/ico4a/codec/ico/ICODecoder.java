package elmevik.ico4a.codec.ico;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import elmevik.ico4a.codec.bmp.ColorEntry;
import elmevik.ico4a.codec.bmp.InfoHeader;
import elmevik.ico4a.io.CountingInputStream;
import elmevik.ico4a.io.LittleEndianInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes ICO (and CUR) files: every image in the directory, whether stored as a bitmap (1, 4, 8,
 * 16, 24 or 32 bits per pixel, with its AND transparency mask) or as embedded PNG data.
 */
public class ICODecoder
{
    private static final int ICO_TYPE = 1;
    private static final int CUR_TYPE = 2;
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A};

    /**
     * Reads all images of the file, in directory order. Images that cannot be decoded are left
     * out.
     *
     * @throws IOException when the data is not an ICO file or holds no image that decodes
     */
    public static List<Bitmap> read(InputStream is) throws IOException
    {
        List<ICOImage> images = readExt(is);
        List<Bitmap> bitmaps = new ArrayList<>(images.size());
        for (ICOImage image : images)
        {
            bitmaps.add(image.getImage());
        }
        return bitmaps;
    }

    public static List<ICOImage> readExt(InputStream is) throws IOException
    {
        // Entries may point anywhere in the file, so the whole file is read first.
        byte[] data = readAll(is);

        LittleEndianInputStream in = new LittleEndianInputStream(new CountingInputStream(new ByteArrayInputStream(data)));
        int reserved = in.readShortLE();
        int type = in.readShortLE();
        int count = in.readShortLE() & 0xFFFF;
        if (reserved != 0 || (type != ICO_TYPE && type != CUR_TYPE))
        {
            throw new IOException("Not an ICO file: reserved=" + reserved + ", type=" + type);
        }
        if (count == 0)
        {
            throw new IOException("ICO file holds no images");
        }

        IconEntry[] entries = new IconEntry[count];
        for (int i = 0; i < count; i++)
        {
            entries[i] = new IconEntry(in);
        }

        List<ICOImage> images = new ArrayList<>(count);
        IOException lastError = null;
        for (int i = 0; i < count; i++)
        {
            IconEntry entry = entries[i];
            try
            {
                int offset = entry.iFileOffset;
                if (offset < in.getCount() || offset >= data.length)
                {
                    throw new IOException("Image " + i + " lies outside the file: " + entry);
                }
                // A size running past the end is cut to the data there is.
                int size = entry.iSizeInBytes;
                if (size <= 0 || size > data.length - offset)
                {
                    size = data.length - offset;
                }

                ICOImage image;
                if (isPng(data, offset, size))
                {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, size);
                    if (bitmap == null)
                    {
                        throw new IOException("Image " + i + ": PNG data does not decode");
                    }
                    image = new ICOImage(bitmap, null, entry);
                    image.setPngCompressed(true);
                } else
                {
                    LittleEndianInputStream din = new LittleEndianInputStream(
                            new CountingInputStream(new ByteArrayInputStream(data, offset, size)));
                    InfoHeader header = new InfoHeader(din);
                    Bitmap bitmap = readBitmap(header, din, size);
                    image = new ICOImage(bitmap, header, entry);
                    image.setPngCompressed(false);
                }
                image.setIconIndex(i);
                images.add(image);
            } catch (IOException | RuntimeException e)
            {
                lastError = e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }

        if (images.isEmpty())
        {
            throw lastError != null ? lastError : new IOException("ICO file holds no images");
        }
        return images;
    }

    private static byte[] readAll(InputStream is) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int r;
        while ((r = is.read(buffer)) != -1)
        {
            out.write(buffer, 0, r);
        }
        return out.toByteArray();
    }

    private static boolean isPng(byte[] data, int offset, int size)
    {
        if (size < PNG_SIGNATURE.length)
        {
            return false;
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++)
        {
            if (data[offset + i] != PNG_SIGNATURE[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the colour map, the colour (XOR) rows and the transparency (AND) rows that follow the
     * header. In an ICO file the header's height counts both, so the image is half as high.
     */
    private static Bitmap readBitmap(InfoHeader header, LittleEndianInputStream in, int size) throws IOException
    {
        final int width = header.iWidth;
        final boolean bottomUp = header.iHeight > 0;
        final int height = Math.abs(header.iHeight) / 2;
        final int bits = header.sBitCount;
        if (width <= 0 || height <= 0)
        {
            throw new IOException("Bad bitmap size " + width + "x" + height);
        }
        if (bits != 1 && bits != 4 && bits != 8 && bits != 16 && bits != 24 && bits != 32)
        {
            throw new IOException("Unsupported bit count " + bits);
        }
        final boolean bitFields = header.iCompression == InfoHeader.BI_BITFIELDS && (bits == 16 || bits == 32);
        if (header.iCompression != InfoHeader.BI_RGB && !bitFields)
        {
            throw new IOException("Unsupported compression " + header.iCompression);
        }

        // Colour masks for BI_BITFIELDS; the defaults are 5-5-5 for 16 bits and 8-8-8(-8) for 32.
        int redMask = bits == 16 ? 0x7C00 : 0x00FF0000;
        int greenMask = bits == 16 ? 0x03E0 : 0x0000FF00;
        int blueMask = bits == 16 ? 0x001F : 0x000000FF;
        if (bitFields)
        {
            redMask = in.readIntLE();
            greenMask = in.readIntLE();
            blueMask = in.readIntLE();
        }

        int[] palette = null;
        if (bits <= 8)
        {
            palette = new int[1 << bits];
            for (int i = 0; i < header.iNumColors; i++)
            {
                ColorEntry c = new ColorEntry(in);
                palette[i] = 0xFF000000 | (c.bRed << 16) | (c.bGreen << 8) | c.bBlue;
            }
            for (int i = header.iNumColors; i < palette.length; i++)
            {
                palette[i] = 0xFF000000;
            }
        }

        final int xorStride = ((width * bits + 31) / 32) * 4;
        final int andStride = ((width + 31) / 32) * 4;
        final int remaining = size - in.getCount();
        if ((long) xorStride * height > remaining)
        {
            throw new IOException("Bitmap data is cut short");
        }
        byte[] xor = new byte[xorStride * height];
        in.readFully(xor);
        // Some files leave the AND mask out; every pixel is then opaque.
        byte[] and = null;
        if ((long) andStride * height <= size - in.getCount())
        {
            and = new byte[andStride * height];
            in.readFully(and);
        }

        int[] pixels = new int[width * height];
        boolean anyAlpha = false;
        for (int row = 0; row < height; row++)
        {
            final int y = bottomUp ? height - 1 - row : row;
            final int base = row * xorStride;
            for (int x = 0; x < width; x++)
            {
                int argb;
                switch (bits)
                {
                    case 1:
                        argb = palette[(xor[base + (x >> 3)] >> (7 - (x & 7))) & 0x01];
                        break;
                    case 4:
                        argb = palette[(xor[base + (x >> 1)] >> ((x & 1) == 0 ? 4 : 0)) & 0x0F];
                        break;
                    case 8:
                        argb = palette[xor[base + x] & 0xFF];
                        break;
                    case 16:
                    {
                        int p = (xor[base + x * 2] & 0xFF) | ((xor[base + x * 2 + 1] & 0xFF) << 8);
                        argb = 0xFF000000 | (scale(p, redMask) << 16) | (scale(p, greenMask) << 8) | scale(p, blueMask);
                        break;
                    }
                    case 24:
                    {
                        int i = base + x * 3;
                        argb = 0xFF000000 | ((xor[i + 2] & 0xFF) << 16) | ((xor[i + 1] & 0xFF) << 8) | (xor[i] & 0xFF);
                        break;
                    }
                    default:
                    {
                        int i = base + x * 4;
                        int p = (xor[i] & 0xFF) | ((xor[i + 1] & 0xFF) << 8) | ((xor[i + 2] & 0xFF) << 16) | ((xor[i + 3] & 0xFF) << 24);
                        int alpha = (p >>> 24) & 0xFF;
                        if (alpha != 0)
                        {
                            anyAlpha = true;
                        }
                        argb = (alpha << 24) | (scale(p, redMask) << 16) | (scale(p, greenMask) << 8) | scale(p, blueMask);
                        break;
                    }
                }
                pixels[y * width + x] = argb;
            }
        }

        // 32-bit images carry their own alpha; the AND mask decides only when that alpha is all
        // zero (and for every other depth).
        final boolean useMask = bits != 32 || !anyAlpha;
        for (int row = 0; row < height; row++)
        {
            final int y = bottomUp ? height - 1 - row : row;
            for (int x = 0; x < width; x++)
            {
                final int i = y * width + x;
                if (bits == 32 && useMask)
                {
                    pixels[i] |= 0xFF000000;
                }
                if (useMask && and != null
                        && ((and[row * andStride + (x >> 3)] >> (7 - (x & 7))) & 0x01) != 0)
                {
                    pixels[i] = 0;
                }
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The value of the bits under the mask, stretched to 0..255.
     */
    private static int scale(int pixel, int mask)
    {
        if (mask == 0)
        {
            return 0;
        }
        int shift = Integer.numberOfTrailingZeros(mask);
        int max = mask >>> shift;
        int value = (pixel & mask) >>> shift;
        return max == 0xFF ? value : (value * 255 + max / 2) / max;
    }
}
