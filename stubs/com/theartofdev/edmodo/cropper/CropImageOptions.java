// Stand-in for the image cropper's options: what the crop request carries to the crop activity.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageOptions {
    /**
     * True when the crop keeps the aspect ratio aspectRatioX:aspectRatioY.
     */
    public boolean fixAspectRatio;
    /**
     * Where the cropped PNG goes; null writes it over the source image.
     */
    public Uri outputUri;
    public int aspectRatioX;
    public int aspectRatioY;
    /**
     * The size the crop is scaled to fit inside; 0 keeps the cropped size.
     */
    public int outputRequestWidth;
    public int outputRequestHeight;
}
