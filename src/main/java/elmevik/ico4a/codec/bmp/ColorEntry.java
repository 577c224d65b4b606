package elmevik.ico4a.codec.bmp;

import elmevik.ico4a.io.LittleEndianInputStream;

import java.io.IOException;

/**
 * Describes an entry in a color map.
 */
public class ColorEntry
{
    public int bBlue;
    public int bGreen;
    public int bRed;

    /**
     * Creates a new instance.
     */
    public ColorEntry()
    {
        this.bBlue = 0;
        this.bGreen = 0;
        this.bRed = 0;
    }
    
    /**
     * Creates a new instance.
     *
     * @param in the input stream to read from
     */
    public ColorEntry(LittleEndianInputStream in) throws IOException
    {
        // Each color-map entry is four bytes: blue, green, red, then padding. All four are read so
        // the stream stays aligned on the next entry.
        bBlue = in.readUnsignedByte();
        bGreen = in.readUnsignedByte();
        bRed = in.readUnsignedByte();
        in.readUnsignedByte(); //ignore padding byte
    }

    /**
     * Creates a new instance.
     * 
     * @param red - Red value in the range (0 - 255)
     * @param green - Green value in the range (0 - 255)
     * @param blue - Blue value in the range (0 - 255)
     * @param alpha - ignored
     */
    public ColorEntry(int red, int green, int blue, int alpha)
    {
        // The alpha argument is discarded, and the values are stored without checking their range.
        this.bBlue = blue;
        this.bGreen = green;
        this.bRed = red;
    }
}
