/*
 * Loads one asset into an ImageView off the main thread. load() stores its arguments in fields and
 * queues a task on the CacheManager's executor; the task reuses a cached bitmap or decodes, trims
 * or scales and caches a new one, then posts a SetBitmapRunnable to the main handler. The task
 * reads the fields when it runs, so calling load() again on the same object before then changes
 * what the earlier task loads.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import albetra.core.MainActivity;

import app.ui.AvatarImageUtils;

import java.lang.ref.WeakReference;

public class ImageLoadRequest {

    public BitmapLruCache cache;
    public String assetName;
    public boolean scaleToThumbnail;
    public int width = 0;
    public int height = 0;
    public WeakReference<ImageView> imageViewRef;
    /**
     * Checked before posting and again in SetBitmapRunnable.
     */
    public boolean cancelled = false;

    public final lib.data.cache.CacheManager executor;
    public final lib.data.cache.ResourceHelper mainHandler;

    public ImageLoadRequest(final lib.data.cache.CacheManager executor, final lib.data.cache.ResourceHelper mainHandler) {
        this.executor = executor;
        this.mainHandler = mainHandler;
    }

    public void load(String assetName, ImageView imageView, BitmapLruCache cache, boolean scaleToThumbnail, int width, int height) {
        imageViewRef = new WeakReference<>(imageView);
        this.scaleToThumbnail = scaleToThumbnail;
        this.assetName = assetName;
        this.cache = cache;
        this.height = height;
        this.width = width;

        executor.executor.execute(new Runnable() {
            @Override
            public void run() {
                ImageLoadRequest request = ImageLoadRequest.this;
                Bitmap result = null;
                try {
                    Bitmap bitmap = request.cache.getBitmap(request.assetName);
                    if (bitmap == null) {
                        Bitmap originalBitmap = null;
                        ImageView imageView = request.imageViewRef.get();
                        if (imageView != null) {
                            originalBitmap = AvatarImageUtils.decodeBitmap(imageView.getContext(), request.assetName, request.width, request.height, MainActivity.screenOrientation, true, true);
                        }
                        if (originalBitmap != null) {
                            // Thumbnails become 200 by 200 pixels, others are cropped to content;
                            // a 0 by 0 decode gives null, which caches nothing.
                            bitmap = request.scaleToThumbnail ? Bitmap.createScaledBitmap(originalBitmap, 200, 200, true) : (originalBitmap.getWidth() > 0 || originalBitmap.getHeight() > 0 ? AvatarImageUtils.cropToContent(originalBitmap) : null);
                            if (bitmap != null) {
                                // The original is recycled only when the result is a different
                                // object, since recycling a returned source would break the cached
                                // bitmap.
                                if (bitmap != originalBitmap) originalBitmap.recycle();
                                request.cache.putBitmap(request.assetName, bitmap);
                                result = bitmap;
                            }
                        }
                    } else {
                        result = bitmap;
                    }
                } catch (OutOfMemoryError e) {
                }

                // After an OutOfMemoryError the result is null but is still posted;
                // SetBitmapRunnable ignores null.
                if (!request.cancelled) {
                    request.mainHandler.handler.post(new SetBitmapRunnable(request, result));
                }
            }
        });
    }

}
