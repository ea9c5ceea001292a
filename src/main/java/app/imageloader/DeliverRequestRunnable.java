/*
 * Puts a bitmap from LoadBitmapRunnable on the request's image view; a null bitmap or a collected
 * view changes nothing, and unlike SetBitmapRunnable the cancelled flag is not rechecked.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class DeliverRequestRunnable implements Runnable {
    public final ImageRequest request;
    public final Bitmap bitmap;

    public DeliverRequestRunnable(final ImageRequest request, final Bitmap bitmap) {
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        final ImageView imageView = request.imageViewRef.get();
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
