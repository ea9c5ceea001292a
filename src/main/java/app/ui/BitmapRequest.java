package app.ui;

import app.concurrent.HandlerHolder;
import app.concurrent.ImageHost;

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
    public ImageHost loader;
    public HandlerHolder handler;

    public BitmapRequest(ImageHost loader, HandlerHolder handler, ResultCallback callback) {
        this.callback = callback;
        this.loader = loader;
        this.handler = handler;
    }

    public interface ResultCallback {
        void onResult(String name);
    }
}
