/*
 * Produces the avatar bitmap for an ImageRequest: it returns the cached bitmap for the key, or
 * composes the image parts at 160 by 160 dp and caches the result, then posts a
 * DeliverRequestRunnable unless the request was cancelled.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import albetra.core.MainActivity;

import app.ui.AvatarImageUtils;

public class LoadBitmapRunnable implements Runnable {

    public final ImageRequest request;

    public LoadBitmapRunnable(final ImageRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;

        bitmap = request.cache.getBitmap(request.key);
        final Context context = request.contextRef.get();
        // With no cached copy and the context collected, null is posted.
        if (bitmap == null && context != null) {
            bitmap = AvatarImageUtils.composeAvatar(context, request.parts, AvatarImageUtils.dpToPx(context, 160.0F), AvatarImageUtils.dpToPx(context, 160.0F), MainActivity.screenOrientation);
            if (bitmap != null) {
                request.cache.putBitmap(request.key, bitmap);
            }
        }

        if (!request.cancelled) {
            request.mainHandler.handler.post(new DeliverRequestRunnable(request, bitmap));
        }
    }

}
