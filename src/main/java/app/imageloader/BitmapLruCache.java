package app.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * LRU cache of bitmaps whose capacity is counted in kilobytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(final int size) {
        super(size);
    }

    public Bitmap getBitmap(final String key) {
        return get(key);
    }

    /**
     * The first bitmap stored under a key is kept, and later puts for that key are ignored.
     */
    public void putBitmap(final String key, final Bitmap bitmap) {
        Bitmap currentItem = get(key);
        if (currentItem == null) {
            put(key, bitmap);
        }
    }

    /**
     * Integer division means bitmaps under 1024 bytes count as zero and never push out other
     * entries.
     */
    @Override
    public int sizeOf(String key, Bitmap bitmap) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return bitmap.getByteCount() / 1024;
    }

}
