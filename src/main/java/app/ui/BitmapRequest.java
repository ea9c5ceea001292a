package app.ui;

import lib.data.cache.CacheManager;
import lib.data.cache.ResourceHelper;

/**
 * Holds what an image load needs to report back: the loader, the handler to post on, and the
 * callback that receives the name.
 */
public class BitmapRequest {

    public String name;
    /**
     * May be set to null to stop a pending CallbackDispatcher from delivering.
     */
    public ResultCallback callback;
    public CacheManager loader;
    public ResourceHelper handler;

    public BitmapRequest(CacheManager loader, ResourceHelper handler, ResultCallback callback) {
        this.callback = callback;
        this.loader = loader;
        this.handler = handler;
    }

    public interface ResultCallback {
        void onResult(String name);
    }
}
