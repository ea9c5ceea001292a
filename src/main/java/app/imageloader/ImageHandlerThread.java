/*
 * Worker thread that serves image requests keyed by a token, a view holder. A MESSAGE_REQUEST
 * message carrying the token reaches handleRequest, which acts only if pendingRequests holds an
 * Entry for it, looks the bitmap up in the LRU cache under String.valueOf(token) and posts a
 * DeliverBitmapRunnable to mainHandler, where the entry is checked again. workerHandler is created
 * in onLooperPrepared, so start() must run before messages are sent or cancelAll() is called.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class ImageHandlerThread<T> extends HandlerThread {

    public interface Listener<T> {
    }

    public static class Entry {
    }

    // Message code of an image request
    private static final int MESSAGE_REQUEST = 0;

    // Pending requests keyed by the view holder they load into
    public final ConcurrentHashMap<T, Entry> pendingRequests =
            new ConcurrentHashMap<T, Entry>();

    public final BitmapLruCache memoryCache;

    public Handler workerHandler;
    public WeakReference<Context> contextRef;

    public Handler mainHandler;
    public Listener<T> listener;

    public final int width;
    public final int height;

    public ImageHandlerThread(Context context, Handler mainHandler, BitmapLruCache memoryCache, int width, int height) {
        super("ImageHandlerThread");
        this.mainHandler = mainHandler;
        this.memoryCache = memoryCache;
        this.width = width;
        this.height = height;
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Dropping queued messages and clearing the map also makes already-posted deliveries find no
     * entry and skip.
     */
    public void cancelAll() {
        workerHandler.removeMessages(MESSAGE_REQUEST);
        pendingRequests.clear();
    }

    @Override
    public void onLooperPrepared() {
        workerHandler = new Handler(new RequestHandlerCallback());
    }

    public class RequestHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_REQUEST) {
                final T target = (T) msg.obj;
                handleRequest(target);
            }
            return true;
        }
    };

    private void handleRequest(final T token) {
        try {
            final Entry entry = pendingRequests.get(token);

            if (entry == null) {
                return;
            }

            // The bitmap is cached under the token.
            Bitmap bitmap = memoryCache.getBitmap(String.valueOf(token));
            // A hit is delivered, and so is a miss once the context is collected, then with a null
            // bitmap.
            if (bitmap != null || contextRef.get() == null) {
                mainHandler.post(new DeliverBitmapRunnable(ImageHandlerThread.this, token, entry, bitmap));
                return;
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError drops the request quietly and leaves its entry in
            // pendingRequests.
            return;
        }
        // An uncached request with a live context cannot be composed here
        throw null;
    }

}
