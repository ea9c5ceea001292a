// Stand-in for the image cropper's crop screen: cuts the largest centred region of the ratio, no handles.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    public static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String EXTRA_OUTPUT = "CROP_IMAGE_EXTRA_OUTPUT";
    public static final String EXTRA_FIXED_ASPECT = "CROP_IMAGE_EXTRA_FIXED_ASPECT";
    public static final String EXTRA_ASPECT = "CROP_IMAGE_EXTRA_ASPECT";
    public static final String EXTRA_SIZE = "CROP_IMAGE_EXTRA_SIZE";

    /**
     * Crops the source at once and finishes: RESULT_OK with the output Uri, or
     * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(EXTRA_SOURCE);
        Uri output = intent.getParcelableExtra(EXTRA_OUTPUT);
        // A null output overwrites the source in this stub. The cropper library writes to a
        // temporary file in the app's cache instead.
        if (output == null) {
            output = source;
        }
        Intent data = new Intent();
        try {
            Bitmap bitmap = crop(read(source), intent.getBooleanExtra(EXTRA_FIXED_ASPECT, false),
                    intent.getIntArrayExtra(EXTRA_ASPECT), intent.getIntArrayExtra(EXTRA_SIZE));
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                // This stub always writes PNG at quality 100, where the library defaults to JPEG
                // at quality 90.
                if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Cannot write " + output);
                }
            }
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(output, null));
            setResult(RESULT_OK, data);
        } catch (Exception ex) {
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null, ex));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        }
        finish();
    }

    public final Bitmap read(Uri source) throws IOException {
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            if (in != null) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        }
        if (bitmap == null) {
            throw new IOException("Cannot read image " + source);
        }
        return bitmap;
    }

    /**
     * The largest centred region of aspect[0]:aspect[1] (the whole image when the ratio is not
     * fixed), scaled to fit inside size[0] x size[1] when a size is given.
     */
    public static Bitmap crop(Bitmap bitmap, boolean fixed, int[] aspect, int[] size) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (fixed && aspect != null && aspect[0] > 0 && aspect[1] > 0) {
            if ((long) width * aspect[1] > (long) height * aspect[0]) {
                cropWidth = Math.max(1, (int) ((long) height * aspect[0] / aspect[1]));
            } else {
                cropHeight = Math.max(1, (int) ((long) width * aspect[1] / aspect[0]));
            }
        }
        Bitmap region = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        if (size != null && size[0] > 0 && size[1] > 0) {
            float scale = Math.min(size[0] / (float) cropWidth, size[1] / (float) cropHeight);
            region = Bitmap.createScaledBitmap(region, Math.max(1, Math.round(cropWidth * scale)),
                    Math.max(1, Math.round(cropHeight * scale)), true);
        }
        return region;
    }
}
