package app.ui;

import android.text.TextUtils;

/**
 * Hands the downloaded text to the request's callback, usually posted to run on another thread.
 */
public class CallbackDispatcher implements Runnable {
    public final BitmapRequest request;
    public final String result;

    public CallbackDispatcher(BitmapRequest request, String result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void run() {
        // Only dispatch if some text was downloaded and the request has a callback set
        if (result != null && !TextUtils.isEmpty(result)) {
            BitmapRequest.ResultCallback callback = request.callback;
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }
}
