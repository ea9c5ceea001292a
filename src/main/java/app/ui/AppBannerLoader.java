/*
 * Shows a banner image for another app if a bitmap for that app's package and the device language
 * is already saved under the app's files directory, and makes the banner open the app's store
 * listing when tapped. Nothing changes on screen when no such file can be decoded.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import albetra.core.ActivityCallback;
import albetra.core.model.BannerItem;

import java.io.File;
import java.util.Locale;

public class AppBannerLoader implements Runnable {
  public final ActivityCallback callback;
  public final BannerItem item;

  public AppBannerLoader(ActivityCallback callback, BannerItem item) {
    this.callback = callback;
    this.item = item;
  }

  @Override
  public void run() {
    String language = Locale.getDefault().getLanguage();
    // With package "com.example.game" and language "en", the name becomes
    // "com.example.game-en_banner", looked up inside the "images_banners" folder.
    String fileName = item.getPackageName() + "-" + language + "_banner";
    File bannerFile =
      new File(
        callback.activity.getFilesDir().getAbsolutePath() + File.separator + "images_banners",
        fileName);
    String url =
        "https://play.google.com/store/apps/details?id="
            + item.getPackageName()
            + "&referrer=utm_source%3D"
            + "rabbit_bunny"
            + "%26utm_medium%3Dbanner";

    // decodeFile yields null when the file is absent or unreadable, so the banner is only shown
    // for a saved image.
    Bitmap bitmap = BitmapFactory.decodeFile(bannerFile.getAbsolutePath());

    if (bitmap != null) {

      // Clears the previous bitmap before the container is made visible and the new image is set.
      callback.activity.bannerImage.setImageBitmap(null);

      callback.activity.appAdBanner.setVisibility(View.VISIBLE);

      callback.activity.bannerImage.setImageBitmap(bitmap);

      callback.activity.appAdBanner.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              AvatarImageUtils.openInBrowser(callback.activity, url);
            }
          });

      // Posted to the ad container's queue, so the margin update runs after the banner has become
      // visible.
      callback.activity.adViewContainer.post(new BottomMarginUpdater(callback.activity));
    }
  }
}
