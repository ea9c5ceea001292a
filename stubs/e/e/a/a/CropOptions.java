// Stand-in for the image cropper's options: what the crop request carries to the crop activity.
package e.e.a.a;

import android.net.Uri;

public class CropOptions {
    /**
     * True when the crop keeps the aspect ratio aspectX:aspectY.
     */
    public boolean l;
    /**
     * Where the cropped PNG goes; null writes it over the source image.
     */
    public Uri F;
    public int aspectX;
    public int aspectY;
    /**
     * The size the crop is scaled to fit inside; 0 keeps the cropped size.
     */
    public int outputWidth;
    public int outputHeight;
}
