package app.ads;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

/**
 * The app's ad helper: stops and releases what AdManager holds when the activity pauses, is
 * destroyed or ads are removed.
 */
public class AdCleanup {
    /**
     * Stops the interstitial reload retries and detaches the activity callback, so ad events that
     * arrive meanwhile wait in AdManager's pending flags until onResume.
     */
    public static void stopInterstitialReloads() {
        AdManager manager = AdManager.instance;
        if (manager != null) {
            manager.handler.removeCallbacks(manager.reloadInterstitialTask);
            manager.callback = null;
        }
    }

    /** Pauses IronSource; onResume resumes it. */
    public static void pause(Activity activity) {
        IronSource.onPause(activity);
    }

    /** Destroys the banner, detached from its listener first, as BannerLoader does. */
    public static void destroyBanner() {
        AdManager manager = AdManager.instance;
        // AdManager or its banner may be absent, for example after ads were removed, so both are
        // checked.
        IronSourceBannerLayout bannerLayout = manager != null ? manager.bannerLayout : null;
        if (bannerLayout != null) {
            // The listener is removed first so no banner event reaches AdManager for a layout
            // being destroyed.
            bannerLayout.removeBannerListener();
            IronSource.destroyBanner(bannerLayout);
            // Cleared so a second call does nothing.
            manager.bannerLayout = null;
        }
    }
}
