// Stand-in for the image cropper's request builder: collects the options and starts the crop activity.
package e.e.a.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImageActivity;

public class e_2 {
    public final Uri source;
    public final CropOptions b = new CropOptions();

    public e_2(Uri source) {
        this.source = source;
    }

    /**
     * Crops to the aspect ratio x:y, which is then fixed.
     */
    public e_2 a(int x, int y) {
        b.aspectX = x;
        b.aspectY = y;
        b.l = true;
        return this;
    }

    /**
     * Scales the crop to fit inside width x height.
     */
    public e_2 b(int width, int height) {
        b.outputWidth = width;
        b.outputHeight = height;
        return this;
    }

    /**
     * Starts the crop; its result comes back to the activity under request code 203.
     */
    public void c(Activity activity) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(CropImageActivity.EXTRA_SOURCE, source);
        intent.putExtra(CropImageActivity.EXTRA_OUTPUT, b.F);
        intent.putExtra(CropImageActivity.EXTRA_FIXED_ASPECT, b.l);
        intent.putExtra(CropImageActivity.EXTRA_ASPECT, new int[]{b.aspectX, b.aspectY});
        intent.putExtra(CropImageActivity.EXTRA_SIZE, new int[]{b.outputWidth, b.outputHeight});
        activity.startActivityForResult(intent, 203);
    }
}
