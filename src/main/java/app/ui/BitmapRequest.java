package app.ui;

import lib.data.cache.CacheManager;
import lib.data.cache.ResourceHelper;

/**
 * Holds what a text download needs to report back: the executor holder, the handler to post on,
 * and the callback that receives the downloaded text.
 */
public class BitmapRequest {

    public String name;
    /**
     * May be set to null to stop a pending CallbackDispatcher from delivering.
     */
    public ResultCallback callback;
    public CacheManager cacheManager;
    public ResourceHelper resourceHelper;

    public BitmapRequest(CacheManager cacheManager, ResourceHelper resourceHelper, ResultCallback callback) {
        this.callback = callback;
        this.cacheManager = cacheManager;
        this.resourceHelper = resourceHelper;
    }

    public interface ResultCallback {
        void onResult(String result);
    }
}
