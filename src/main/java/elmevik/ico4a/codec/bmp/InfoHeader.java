package elmevik.ico4a.codec.bmp;

import elmevik.ico4a.io.LittleEndianInputStream;

import java.io.IOException;

/**
 * The BITMAPINFOHEADER of a BMP image (also the header of each bitmap inside an ICO file).
 */
public class InfoHeader
{
    /** BI_RGB: uncompressed pixels. */
    public static final int BI_RGB = 0;
    /** BI_BITFIELDS: uncompressed pixels with colour masks after the header. */
    public static final int BI_BITFIELDS = 3;

    /** Size of this header in bytes; 40 for BITMAPINFOHEADER, more for the later versions. */
    public int iSize;
    public int iWidth;
    /** Height in pixels; positive for bottom-up rows. In an ICO file it counts the AND mask too. */
    public int iHeight;
    public short sPlanes;
    public short sBitCount;
    public int iCompression;
    public int iImageSize;
    public int iXpixelsPerM;
    public int iYpixelsPerM;
    public int iColorsUsed;
    public int iColorsImportant;
    /** Number of colour-map entries that follow the header: 2^bits for paletted images unless iColorsUsed says otherwise. */
    public int iNumColors;

    /**
     * Reads the header from the stream; any bytes of a longer header version are skipped, so the
     * stream ends up at the colour map.
     */
    public InfoHeader(LittleEndianInputStream in) throws IOException
    {
        iSize = in.readIntLE();
        if (iSize < 40)
        {
            throw new IOException("Unsupported bitmap header size " + iSize);
        }
        iWidth = in.readIntLE();
        iHeight = in.readIntLE();
        sPlanes = in.readShortLE();
        sBitCount = in.readShortLE();
        iCompression = in.readIntLE();
        iImageSize = in.readIntLE();
        iXpixelsPerM = in.readIntLE();
        iYpixelsPerM = in.readIntLE();
        iColorsUsed = in.readIntLE();
        iColorsImportant = in.readIntLE();
        if (iSize > 40)
        {
            in.skip(iSize - 40, true);
        }

        if (sBitCount <= 8)
        {
            iNumColors = iColorsUsed > 0 ? Math.min(iColorsUsed, 1 << sBitCount) : 1 << sBitCount;
        } else
        {
            iNumColors = 0;
        }
    }
}
