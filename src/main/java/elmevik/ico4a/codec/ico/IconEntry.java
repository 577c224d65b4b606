package elmevik.ico4a.codec.ico;

import elmevik.ico4a.io.LittleEndianInputStream;

import java.io.IOException;

/**
 * One 16-byte entry of an ICO file's directory.
 */
public class IconEntry
{
    /** Width in pixels; 0 stands for 256. */
    public int bWidth;
    /** Height in pixels; 0 stands for 256. */
    public int bHeight;
    public int bColorCount;
    public byte bReserved;
    public short sPlanes;
    public short sBitCount;
    /** Size of the image data in bytes. */
    public int iSizeInBytes;
    /** Offset of the image data from the start of the file. */
    public int iFileOffset;

    public IconEntry(LittleEndianInputStream in) throws IOException
    {
        bWidth = in.readUnsignedByte();
        bHeight = in.readUnsignedByte();
        bColorCount = in.readUnsignedByte();
        bReserved = in.readByte();
        sPlanes = in.readShortLE();
        sBitCount = in.readShortLE();
        iSizeInBytes = in.readIntLE();
        iFileOffset = in.readIntLE();
    }

    public int getWidth()
    {
        return bWidth == 0 ? 256 : bWidth;
    }

    public int getHeight()
    {
        return bHeight == 0 ? 256 : bHeight;
    }

    @Override
    public String toString()
    {
        return "width=" + getWidth() + ",height=" + getHeight() + ",bitCount=" + sBitCount
                + ",colorCount=" + bColorCount + ",size=" + iSizeInBytes + ",offset=" + iFileOffset;
    }
}
