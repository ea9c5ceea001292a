/*
 * Decides which promotional banner to show, keeping a per-language banner list on disk and
 * downloading it again when the server reports a higher version. handleBannerJson compares the
 * remote version with the one in preferences and either fetches the list (fetchBanners, then
 * saveBannerJson) or reads the cached file. Both routes end in loadBannersFromCache, which filters
 * the entries, picks one at random and shows or downloads its image. showBanner forwards the pick
 * to the registered listener on the UI thread, then blocks further shows for five seconds.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;

import app.ads.AdManager;
import albetra.core.ActivityCallback;
import albetra.core.App;
import albetra.core.model.BannerItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerManager {

    public static BannerManager instance;
    public BannerListener bannerListener = null;
    
    /**
     * Gate shared by showBanner and resetRunnable; it is false while a recently shown banner is
     * still in its five-second cooldown.
     */
    public boolean showAllowed = true;
    public final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            showAllowed = true;
        }
    };
    /**
     * This Handler is created with no looper argument, so it posts to the looper of the thread
     * that constructs this object, and resetRunnable runs there.
     */
    public final Handler handler = new Handler();

    /**
     * Persists a freshly downloaded banner list and makes it active. The JSON is parsed first, so
     * an unparsable download writes nothing, keeps the old version number and leaves the cached
     * images untouched. The re-serialized JSON goes to jsonFile; after that the version is stored
     * and the cached images are deleted before reloading.
     */
    public static void saveBannerJson(BannerManager bannerManager, Context context, String jsonString, File jsonFile, String dir, int lastVersion) throws IOException {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Writer writer = new BufferedWriter(new FileWriter(jsonFile));
            try {
                writer.write(jsonObject.toString());
            } finally {
                writer.close();
            }
            // The version is recorded only after the file is written. An IOException from the
            // write escapes this method, so the old version stays and the next check fetches
            // again.
            SharedPreferences.Editor editor = PreferencesStore.instance.preferences.edit();
            editor.putInt("BANNERS_LAST_VERSION", lastVersion);
            editor.apply();
            // A new banner version invalidates the cached banner images
            File dirFile = new File(dir, "images_banners");
            if (dirFile.exists()) {
                File[] files = dirFile.listFiles();
                if (files != null) {
                    for (File image : files) {
                        image.delete();
                    }
                }
            }
            // The reload reads back the file fetchBanners named jsonFile, because both build
            // dir/items- plus the device language.
            bannerManager.loadBannersFromCache(context, dir);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads version and url from one language entry. With a stored version of 3, a remote 4
     * fetches the list. A remote 3 reuses the cached file when it is present and fetches only if
     * it is missing. A remote version below the stored one is handled like an equal one.
     */
    public final void handleBannerJson(Context context, JSONObject jsonObject, String dir) throws JSONException {
        int lastVersion = jsonObject.getInt("version");
        String jsonPath = jsonObject.getString("url");
        if (lastVersion > PreferencesStore.instance.preferences.getInt("BANNERS_LAST_VERSION", 0)) {
            fetchBanners(context, lastVersion, dir, jsonPath);
        } else {
            File jsonFile = new File(dir, "items-" + Locale.getDefault().getLanguage());
            if (jsonFile.exists()) {
                loadBannersFromCache(context, dir);
            } else {
                fetchBanners(context, lastVersion, dir, jsonPath);
            }
        }
    }

    /**
     * Downloads the list at jsonPath through a BannerCheckTask on the cache manager's executor.
     * The callback captures the version and the target file, so saveBannerJson can persist them
     * once the text arrives.
     */
    public final void fetchBanners(Context context, int lastVersion, String dir, String jsonPath) {
        File jsonFile = new File(dir, "items-" + Locale.getDefault().getLanguage());
        lib.data.cache.CacheManager cacheManager = App.cacheManager;
        BitmapRequest jsonRequest = new BitmapRequest(cacheManager, App.resourceHelper, new BitmapRequest.ResultCallback() {
            @Override
            public void onResult(String jsonString) {
                try {
                    saveBannerJson(BannerManager.this, context, jsonString, jsonFile, dir, lastVersion);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        jsonRequest.name = jsonPath;
        BannerCheckTask jsonDownloadRunnable = new BannerCheckTask(jsonRequest);
        cacheManager.executor.execute(jsonDownloadRunnable);
    }

    /**
     * Downloads one small banner image. When a non-null bitmap arrives, it is written to file as
     * PNG and only then shown, so a null result or a failed write neither saves nor shows
     * anything.
     */
    public final void downloadBanner(String bannerPath, final File file, final BannerItem bannerItem) {
        BitmapLoader.Callback callback = new BitmapLoader.Callback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    try {
                        FileOutputStream stream = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            stream.flush();
                        } finally {
                            stream.close();
                        }
                        showBanner(bannerItem);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        lib.data.cache.CacheManager cacheManager = App.cacheManager;
        BitmapLoader bitmapRequest = new BitmapLoader(cacheManager, App.resourceHelper, callback);
        bitmapRequest.url = bannerPath;
        BitmapLoadTask loadBitmapRunnable = new BitmapLoadTask(bitmapRequest);
        cacheManager.executor.execute(loadBitmapRunnable);
    }

    /**
     * Builds the candidate list from the cached JSON for the device language. A missing or
     * unreadable file returns before any parsing starts.
     */
    public final void loadBannersFromCache(Context context, String dir) {
        File file = new File(dir + File.separator + "items-" + Locale.getDefault().getLanguage());
        FileInputStream inputStream = null;
        String json;
        try {
            inputStream = new FileInputStream(file);
            FileChannel channel = inputStream.getChannel();
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            json = Charset.defaultCharset().decode(buffer).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            List<BannerItem> items = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJson = jsonArray.getJSONObject(i);
                String banner = itemJson.getString("banner");
                String bigbar = itemJson.getString("bigbar");
                String packageName = itemJson.getString("id");
                // Each item must carry banner, bigbar, id and weight; one missing key throws, and
                // the catch below drops the whole list.
                int weight = itemJson.getInt("weight");
                BannerItem item = new BannerItem(banner, bigbar, packageName, weight);
                items.add(item);
            }
            // Keep only banners of other apps that are not installed and have an image
            for (Iterator<BannerItem> iter = items.iterator(); iter.hasNext(); ) {
                BannerItem item = iter.next();
                String packageName = item.getPackageName();
                if (!packageName.equals("albetra.rabbit_bunny.avatarsmaker")) {
                    boolean isInstalled;
                    PackageManager pm = context.getPackageManager();
                    try {
                        // An uninstalled package is detected by getPackageInfo throwing
                        // NameNotFoundException.
                        pm.getPackageInfo(packageName, 0);
                        isInstalled = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        isInstalled = false;
                    }
                    if (!isInstalled && !item.getBanner().equals("null")) {
                        continue;
                    }
                }
                iter.remove();
            }
            File dirFile = new File(dir, "images_banners");
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            if (items.size() == 0) {
                return;
            }
            // One remaining entry is picked uniformly at random; with three candidates, nextInt(3)
            // yields 0, 1 or 2. If its image is already cached it shows at once; otherwise it is
            // shown after its download is saved.
            BannerItem bannerItem = items.get(new Random().nextInt(items.size()));
            String bannerPath = bannerItem.getBanner();
            String fileName = bannerItem.getPackageName() + "-" + Locale.getDefault().getLanguage() + "_banner";
            File bannerFile = new File(dirFile, fileName);
            if (bannerFile.exists()) {
                showBanner(bannerItem);
            }
            else if (!bannerPath.equals("null")) {
                downloadBanner(bannerPath, bannerFile, bannerItem);
            }
            // Next, every remaining candidate without a cached image is downloaded so later loads
            // can show it from disk. downloadBanner's callback also tries to show each one,
            // subject to showBanner's gate.
            for (Iterator<BannerItem> iter = items.iterator(); iter.hasNext(); ) {
                BannerItem item = iter.next();
                bannerPath = item.getBanner();
                fileName = item.getPackageName() + "-" + Locale.getDefault().getLanguage() + "_banner";
                bannerFile = new File(dirFile, fileName);
                if (!bannerFile.exists() && !bannerPath.equals("null")) {
                    downloadBanner(bannerPath, bannerFile, item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows nothing when ads have been removed or no listener is registered. Otherwise it shows
     * only when the ad manager reports no banner shown, the cooldown gate is open and the entry's
     * banner value is not the string null.
     */
    public final void showBanner(final BannerItem bannerItem) {
        BannerListener activity = this.bannerListener;
        boolean adRemoved = PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false);
        boolean canShow = false;
        if (adRemoved || activity == null) {
            return;
        }
        if (PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false) || !AdManager.instance.bannerShown) {
            canShow = true;
        }
        if (canShow && showAllowed && !bannerItem.getBanner().equals("null")) {
            // The registered listener must also be an ActivityCallback, or this cast throws. Its
            // activity runs AppBannerLoader on the UI thread.
            ActivityCallback callback = (ActivityCallback) activity;
            callback.activity.runOnUiThread(new AppBannerLoader(callback, bannerItem));
            showAllowed = false;
            // showAllowed blocks further banners until the runnable posted here lifts the block five
            // seconds later.
            handler.postDelayed(resetRunnable, 5000L);
        }
    }

    /**
     * Marker type with no methods; showBanner casts the registered instance to ActivityCallback to
     * reach the activity.
     */
    public interface BannerListener { }
}
