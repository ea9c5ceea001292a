/*
 * Receives a bitmap from BitmapLoader, writes it as a PNG to the given path, and posts a
 * BitmapImageRunnable to show it in the banner holder. A null bitmap is ignored. If the file
 * cannot be opened, the error is printed and the bitmap is neither saved nor shown.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperSaveCallback implements BitmapLoader.Callback {
    public final BannerAdapter.BannerHolder holder;
    public final Activity activity;
    public final String path;

    public WallpaperSaveCallback(BannerAdapter.BannerHolder holder, Activity activity, String path) {
        this.holder = holder;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            FileOutputStream out = null;
            try {
                FileOutputStream fileOut = new FileOutputStream(path);
                try {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                    // Posting is skipped for a null or finishing activity, while the file is still
                    // written.
                    if (!(activity == null || activity.isFinishing())) {
                        activity.runOnUiThread(new BitmapImageRunnable(holder, bitmap));
                    }
                    try {
                        fileOut.flush();
                        fileOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Throwable th) {
                    // Closes the stream before rethrowing, so the file handle is released even
                    // when compress or posting throws.
                    out = fileOut;
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                    // A rethrown IOException is caught by the outer handler below; any other
                    // throwable leaves onBitmapLoaded.
                    throw th;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // out is set only in the inner handler, so when opening the file fails it is still
                // null and nothing is closed here.
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
            }
        }
    }
}
