/*
 * Binds a list of banner entries to RecyclerView rows. Each row shows a large banner image kept on
 * disk in images_banners under the app's files directory. The constructor copies the list and
 * creates that directory. onBindViewHolder resets the recycled row and shows the cached image file
 * if it exists; otherwise it starts a background download whose callback receives the holder and
 * the target path. Every bound row then gets a click listener built from the holder and its entry.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import albetra.core.App;
import albetra.core.model.BannerItem;
import albetra.rabbit_bunny.avatarsmaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {
    
    public Activity activity;
    public List<BannerItem> items;

    public BannerAdapter(List<BannerItem> items, Activity activity) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        this.items = new ArrayList<>(items);
        this.activity = activity;
        File dirFile = new File(activity.getFilesDir() + File.separator + "images_banners");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        final BannerItem bannerItem = items.get(position);
        final Activity activity = this.activity;
        // Rows are recycled, so the previous row's bitmap, visibility and click listener are
        // cleared before anything new is set.
        holder.bannerImage.setImageBitmap(null);
        holder.bannerImage.setVisibility(View.GONE);
        holder.bannerImage.setOnClickListener(null);
        // The file name joins package name, device language and a fixed suffix; package
        // com.example.app under English gives com.example.app-en_bigbar, so each language caches
        // its own image.
        File file = new File(activity.getFilesDir() + File.separator + "images_banners" + File.separator + bannerItem.getPackageName() + "-" + Locale.getDefault().getLanguage() + "_bigbar");
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            holder.bannerImage.setImageBitmap(bitmap);
            holder.bannerImage.setVisibility(View.VISIBLE);
        } else {
            // Download the big banner; the callback stores it at the given path
            WallpaperSaveCallback cb = new WallpaperSaveCallback(holder, activity, file.getAbsolutePath());
            // Nothing in this branch makes the view visible, so the row stays hidden for this bind
            // while the download runs on the cache manager's executor.
            BitmapLoader bitmapRequest = new BitmapLoader(App.cacheManager, App.resourceHelper, cb);
            bitmapRequest.url = bannerItem.getBigbar();
            lib.data.cache.CacheManager cacheManager = bitmapRequest.cacheManager;
            BitmapLoadTask loadBitmapRunnable = new BitmapLoadTask(bitmapRequest);
            cacheManager.executor.execute(loadBitmapRunnable);
        }
        holder.bannerImage.setOnClickListener(new BannerShareClickListener(holder, bannerItem));
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item, parent, false);
        return new BannerHolder(v);
    }

    public static class BannerHolder extends RecyclerView.ViewHolder {

        public ImageView bannerImage;

        public BannerHolder(View v) {
            super(v);
            bannerImage = v.findViewById(R.id.iv_banner);
        }
    }
}
