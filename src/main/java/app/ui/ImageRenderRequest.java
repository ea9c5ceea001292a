/*
 * Holds the inputs for one avatar render: weak refs to the target view and the context, the parts,
 * the cache, the size, the orientation and a cancelled flag. ImageComposeTask reads it while
 * drawing, and ImageResultPoster reads it after the handler post.
 */
package app.ui;

import android.content.Context;
import android.widget.ImageView;

import lib.data.cache.CacheManager;
import lib.data.cache.ResourceHelper;
import app.imageloader.BitmapLruCache;
import albetra.core.model.ImagePart;

import java.lang.ref.WeakReference;
import java.util.List;

public class ImageRenderRequest {

    /**
     * Weak references let the view and the context be collected while a render is pending. A
     * cleared view is simply not updated.
     */
    public WeakReference<ImageView> imageViewRef;
    public List<ImagePart> imageParts;
    public WeakReference<Context> contextRef;
    public BitmapLruCache bitmapCache;
    public int height;
    public int width;
    /**
     * ORIENTATION_PORTRAIT means the square side is width; any other value means height.
     */
    public int orientation;
    public CacheManager cacheManager;
    public DoneListener listener;
    public ResourceHelper resourceHelper;
    public boolean cancelled = false;

    public ImageRenderRequest(CacheManager cacheManager, ResourceHelper resourceHelper) {
        this.cacheManager = cacheManager;
        this.resourceHelper = resourceHelper;
    }

    /**
     * This interface has no methods. ImageResultPoster casts it to
     * MainActivity.RenderDoneListener, so any other implementation fails there.
     */
    public interface DoneListener {}
}
