/*
 * Plain holder for one avatar job read by LoadBitmapRunnable and DeliverRequestRunnable; fields
 * are set by the caller after construction, and the view and context are held only through weak
 * references.
 */
package app.imageloader;

import android.content.Context;
import android.widget.ImageView;

import albetra.core.model.ImagePart;

import java.lang.ref.WeakReference;
import java.util.List;

public class ImageRequest {

    public BitmapLruCache cache;
    public String key;
    public List<ImagePart> parts;
    public WeakReference<ImageView> imageViewRef;
    public WeakReference<Context> contextRef;
    public boolean cancelled = false;

    public lib.data.cache.CacheManager executor;
    public lib.data.cache.ResourceHelper mainHandler;

    public ImageRequest(final lib.data.cache.CacheManager executor, final lib.data.cache.ResourceHelper mainHandler) {
        this.executor = executor;
        this.mainHandler = mainHandler;
    }

}
