/*
 * Runs on mainHandler to finish an ImageHandlerThread request: a bitmap is applied only while the
 * token still maps to the same Entry captured when the job was posted, so results of cancelled or
 * superseded requests are dropped. The entry is removed first, then the bitmap goes to the image
 * view of an ItemHolder or CategoryHolder.
 */
package app.imageloader;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ItemAdapter;

public class DeliverBitmapRunnable implements Runnable {
    public final ImageHandlerThread handlerThread;
    public final Object token;
    public final ImageHandlerThread.Entry entry;
    public final Bitmap bitmap;

    public DeliverBitmapRunnable(final ImageHandlerThread handlerThread, final Object token, final ImageHandlerThread.Entry entry, final Bitmap bitmap) {
        this.handlerThread = handlerThread;
        this.token = token;
        this.entry = entry;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Entry does not override equals, so this is an identity check; after cancelAll() clears
        // the map, get returns null and the job does nothing.
        if (handlerThread.pendingRequests.get(token) != null && handlerThread.pendingRequests.get(token).equals(entry)) {
            handlerThread.pendingRequests.remove(token);
            if (handlerThread.listener != null) {
                // The token is the view holder that requested the image
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) token;
                // The bitmap is set only when holder.getAdapterPosition() is 0.
                if (holder.getAdapterPosition() == 0) {
                    if (holder instanceof ItemAdapter.ItemHolder) {
                        ((ItemAdapter.ItemHolder) holder).imageView.setImageBitmap(bitmap);
                    } else if (holder instanceof ItemAdapter.CategoryHolder) {
                        ((ItemAdapter.CategoryHolder) holder).imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }
}
