package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ads.AdBannerListener;
import app.ads.AdManager;
import albetra.core.MainActivity;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

/**
 * Rebuilds the banner ad inside the activity's container unless ads were removed.
 */
public class BannerLoader implements Runnable {
    public final MainActivity activity;

    public BannerLoader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FrameLayout adContainer = activity.adViewContainer;
        // If the user hasn't removed ads, load the ad
        if (!PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false)) {
            // Clearing first keeps old and new banners from stacking in the container.
            adContainer.removeAllViews();

            // Destroy the current banner if it exists
            AdManager adManager = AdManager.instance;
            IronSourceBannerLayout bannerLayout = adManager.bannerLayout;
            // The old banner is detached from its listener before being destroyed so it sends no
            // late events to the manager.
            if (bannerLayout != null) {
                bannerLayout.removeBannerListener();
                IronSource.destroyBanner(adManager.bannerLayout);
                adManager.bannerLayout = null;
            }

            // Create a new banner and configure it
            adManager.bannerLayout = IronSource.createBanner(activity, ISBannerSize.SMART);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Starts hidden; the container shows nothing until the banner becomes visible.
            adManager.bannerLayout.setVisibility(View.GONE);
            adManager.bannerLayout.setLayoutParams(layoutParams);
            adContainer.addView(adManager.bannerLayout);

            // Attach the listener for banner events
            adManager.bannerLayout.setBannerListener(new AdBannerListener(adManager));

            // Load the ad banner and preload an interstitial ad
            IronSource.loadBanner(adManager.bannerLayout);
            // An interstitial is preloaded on every rebuild, alongside the banner.
            IronSource.loadInterstitial();
        }
    }
}
