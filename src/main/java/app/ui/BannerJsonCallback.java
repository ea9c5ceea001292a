/*
 * Parses the banner index JSON, whose items array holds one entry per language, and hands the
 * entry for the device language to BannerManager.handleBannerJson together with the stored
 * directory.
 */
package app.ui;

import android.content.Context;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerJsonCallback implements BitmapRequest.ResultCallback {
    public final BannerManager bannerManager;
    public final Context context;
    public final String dir;

    public BannerJsonCallback(BannerManager bannerManager, Context context, String dir) {
        this.bannerManager = bannerManager;
        this.context = context;
        this.dir = dir;
    }

    @Override
    public void onResult(String string) {
        BannerManager bannerManager = this.bannerManager;
        Context context = this.context;
        String str = this.dir;
        try {
            JSONArray bannersList = new JSONObject(string).getJSONArray("items");
            boolean isFound = false;
            for (int i2 = 0; i2 < bannersList.length(); i2++) {
                JSONObject banner = bannersList.getJSONObject(i2);
                String langCode = banner.getString("lang");
                // Language codes are compared ignoring case and the first match wins, so a later
                // entry for the same language is never used.
                if (langCode.equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                    bannerManager.handleBannerJson(context, banner, str);
                    isFound = true;
                    break;
                }
            }
            // Fall back to the first entry when no entry matches the device language
            if (!isFound) {
                // An empty items array makes this call throw. That JSONException, like a missing
                // key here or in handleBannerJson, lands in the catch below before any fetch or
                // cache load starts.
                JSONObject banner2 = bannersList.getJSONObject(0);
                bannerManager.handleBannerJson(context, banner2, str);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
