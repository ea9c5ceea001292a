/*
 * Shows an already loaded bitmap in a banner holder's image view; WallpaperSaveCallback posts it
 * through runOnUiThread so the view is touched on the UI thread.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapImageRunnable implements Runnable {
    public final BannerAdapter.BannerHolder holder;
    public final Bitmap bitmap;

    public BitmapImageRunnable(BannerAdapter.BannerHolder holder, Bitmap bitmap) {
        this.holder = holder;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // A holder without an image view is left alone.
        if (this.holder.bannerImage != null) {
            this.holder.bannerImage.setImageBitmap(this.bitmap);
            this.holder.bannerImage.setVisibility(View.VISIBLE);
        }
    }
}
