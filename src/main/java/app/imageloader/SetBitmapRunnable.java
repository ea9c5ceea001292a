/*
 * Final step of ImageLoadRequest: sets the loaded bitmap on the still-live image view, and
 * rechecks cancelled so a cancel made after the worker posted still leaves the view unchanged.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class SetBitmapRunnable implements Runnable {
    public final ImageLoadRequest request;
    public final Bitmap bitmap;

    public SetBitmapRunnable(final ImageLoadRequest request, final Bitmap bitmap) {
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        final ImageView imageView = request.imageViewRef.get();
        if (imageView != null && bitmap != null && !request.cancelled) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
