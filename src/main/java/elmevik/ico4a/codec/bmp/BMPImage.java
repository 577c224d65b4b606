package elmevik.ico4a.codec.bmp;

import android.graphics.Bitmap;

/**
 * Holds a decoded BMP image.
 */
public class BMPImage
{
    /**
     * The image
     */
    public Bitmap image;

    /**
     * Creates a new instance wrapping the given bitmap; the header is not kept.
     */
    public BMPImage(Bitmap image, InfoHeader header)
    {
        this.image = image;
    }

    /**
     * @return the image
     */
    public Bitmap getImage()
    {
        // Returns the same Bitmap object that the public field holds.
        return image;
    }
}
