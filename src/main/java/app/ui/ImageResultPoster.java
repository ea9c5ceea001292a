package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import albetra.core.MainActivity;

/**
 * Runs on the UI thread with the composed bitmap, or null.
 */
public class ImageResultPoster implements Runnable {
    public final ImageRenderRequest request;
    public final Bitmap result;

    public ImageResultPoster(ImageRenderRequest request, Bitmap result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void run() {
        // Update the ImageView if we've got a valid bitmap
        ImageView imageView = request.imageViewRef.get();
        // A null result leaves the previous image; a collected view is skipped.
        if (imageView != null && result != null) {
            imageView.setImageBitmap(result);
        }

        // Notify the host activity via the done listener (if set)
        ImageRenderRequest.DoneListener listener = request.listener;
        if (listener != null) {
            // Assumes the listener is always MainActivity.RenderDoneListener; any other type
            // throws ClassCastException.
            MainActivity activity = ((MainActivity.RenderDoneListener) listener).activity;
            ImageRenderRequest pending = activity.renderRequest;
            if (pending != null) {
                // Clear out the listener and pending request
                pending.listener = null;
                activity.renderRequest = null;
            }
            // Re-enable the randomize button
            activity.randomButton.setEnabled(true);
        }
    }
}
