/*
 * Shows saved compositions in a RecyclerView, each slot holding a list of image parts, and draws
 * an empty list as an add slot. For a filled slot, onBindViewHolder builds an ImageRequest over
 * the parts with the shared bitmap cache and runs it on the cache manager's executor. The request
 * is stored on the holder so that onViewRecycled can flag it cancelled. updateItem replaces one
 * slot and rebinds only that row.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.imageloader.BitmapLruCache;
import app.imageloader.ImageRequest;
import app.imageloader.LoadBitmapRunnable;
import albetra.core.App;
import albetra.core.model.ImagePart;
import albetra.rabbit_bunny.avatarsmaker.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SavedAdapter extends RecyclerView.Adapter<SavedAdapter.SavedHolder> {

    public SavedCallback holderCallback;
    public List<List<ImagePart>> items;
    public BitmapLruCache bitmapCache;

    public SavedAdapter(List<List<ImagePart>> items, BitmapLruCache bitmapCache, SavedCallback holderCallback) {
        // Only the outer list is copied; the inner lists stay shared until updateItem replaces a
        // slot with a copy.
        this.items = new ArrayList<>(items);
        this.holderCallback = holderCallback;
        this.bitmapCache = bitmapCache;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final SavedHolder holder, final int position) {
        final List<ImagePart> imageParts = items.get(position);
        Context context = holder.savedImage.getContext();
        // An empty part list marks a free slot: it gets the add icon and hides the delete button,
        // though the delete listener below is still attached.
        if (imageParts.size() == 0) {
            holder.savedImage.setBackgroundResource(R.drawable.saved_bg);
            holder.savedImage.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_add, context.getTheme()));
            holder.deleteButton.setVisibility(View.GONE);
            holder.savedImage.setOnClickListener(new SaveImagesClick(holder));
        } else {
            // Background and bitmap are cleared first, so a recycled row does not keep showing the
            // previous slot's image while the new one loads.
            holder.savedImage.setBackground(null);
            holder.savedImage.setImageBitmap(null);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_saved_delete, context.getTheme()));
            StringBuilder savedName = new StringBuilder();
            // Names are appended with no separator; parts named a and b at adapter position 2 give
            // the key ab_2.
            for (ImagePart imagePart : imageParts) {
                savedName.append(imagePart.getImageName());
            }
            ImageRequest imageRequest = new ImageRequest(App.cacheManager, App.resourceHelper);
            holder.loadTask = imageRequest;
            // The key joins the part image names with the holder's adapter position, so the
            // same parts in two slots are cached separately.
            String key = savedName.toString() + "_" + holder.getAdapterPosition();
            ImageView savedImage = holder.savedImage;
            // Weak references let the request run without keeping a recycled view or its context
            // reachable.
            imageRequest.imageViewRef = new WeakReference<>(savedImage);
            imageRequest.contextRef = new WeakReference<>(savedImage.getContext());
            imageRequest.cache = bitmapCache;
            // The request gets its own copy of the parts, so changes to the slot's list after this
            // point do not reach the running load.
            imageRequest.parts = new ArrayList<>(imageParts);
            imageRequest.key = key;
            lib.data.cache.CacheManager cacheManager = imageRequest.executor;
            LoadBitmapRunnable loadBitmapRunnable = new LoadBitmapRunnable(imageRequest);
            cacheManager.executor.execute(loadBitmapRunnable);
            holder.savedImage.setOnClickListener(new RestoreStateClick(holder, imageParts));
        }
        holder.deleteButton.setOnClickListener(new ClearImageClick(holder, imageParts));
    }

    @Override
    public SavedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_item, parent, false);
        return new SavedHolder(v);
    }

    @Override
    public void onViewRecycled(SavedHolder savedHolder) {
        // Flags the holder's last request as cancelled when the row is recycled; a holder never
        // bound to a filled slot has no request.
        if (savedHolder.loadTask != null) {
            savedHolder.loadTask.cancelled = true;
        }
    }
    
    /**
     * Replaces the slot with a copy of the parts and rebinds just that row; a position outside the
     * list throws IndexOutOfBoundsException.
     */
    public void updateItem(int position, List<ImagePart> imageParts) {
        items.set(position, new ArrayList<>(imageParts));
        notifyItemRangeChanged(position, 1, null);
    }

    public class SavedHolder extends RecyclerView.ViewHolder {

        /**
         * Reference to the owning adapter, reachable from listeners that are given only the
         * holder.
         */
        public final SavedAdapter adapter = SavedAdapter.this;
        public ImageRequest loadTask;
        public ImageView deleteButton;
        public ImageView savedImage;

        public SavedHolder(View v) {
            super(v);
            deleteButton = v.findViewById(R.id.iv_saved_delete);
            savedImage = v.findViewById(R.id.iv_saved_image);
        }
    }

    public interface SavedCallback {}
}
