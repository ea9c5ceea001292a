package app.ui;

import android.graphics.Bitmap;

import lib.data.cache.CacheManager;
import lib.data.cache.ResourceHelper;

/**
 * Holds what an image download needs: its url, the executor owner it runs on, the main-thread
 * helper, and the callback that receives the bitmap.
 */
public class BitmapLoader {

    /**
     * The constructor leaves this null; assign it before handing this loader to a BitmapLoadTask.
     */
    public String url;
    public CacheManager cacheManager;
    public ResourceHelper resourceHelper;
    public Callback callback;

    public BitmapLoader(CacheManager cacheManager, ResourceHelper resourceHelper, Callback callback) {
        this.cacheManager = cacheManager;
        this.resourceHelper = resourceHelper;
        this.callback = callback;
    }

    /**
     * Called on the download thread with the bitmap, or null when the download failed.
     */
    public interface Callback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
