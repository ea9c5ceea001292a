package app.ui;

import android.text.TextUtils;

/**
 * Hands a result name to the owner's callback, usually posted to run on another thread.
 */
public class CallbackDispatcher implements Runnable {
    public final BitmapRequest owner;
    public final String url;

    public CallbackDispatcher(BitmapRequest owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        // Only dispatch if a valid url was provided and the owner has a callback set
        if (url != null && !TextUtils.isEmpty(url)) {
            BitmapRequest.ResultCallback callback = owner.callback;
            if (callback != null) {
                callback.onResult(url);
            }
        }
    }
}
