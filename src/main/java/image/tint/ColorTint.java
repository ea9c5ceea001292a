package image.tint;

import android.graphics.Bitmap;

/**
 * Paints a part in one colour.
 */
public class ColorTint {

    /**
     * Returns a copy of the bitmap whose pixels all take the colour, each keeping its own alpha,
     * so transparent pixels stay transparent.
     */
    public static Bitmap tint(Bitmap bitmap, int color) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // All width*height pixels are held at once; a 1000x1000 part needs 4,000,000 bytes here,
        // plus the result bitmap.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int rgb = color & 0xFFFFFF;
        for (int i = 0; i < pixels.length; i++) {
            // For example, pixel 0x80123456 with colour 0xFFFF0000 becomes 0x80FF0000.
            pixels[i] = (pixels[i] & 0xFF000000) | rgb;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
