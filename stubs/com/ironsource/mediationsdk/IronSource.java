// Stand-in for IronSource's ad SDK: holds no ads unless a test stocks one; loads without one fail.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers on the main thread, as the listeners expect: a load or show with nothing stocked gets
 * the failed callback; a stocked rewarded video plays as opened, rewarded, closed.
 */
public class IronSource {
    static String appKey;
    static final Map<String, String> metaData = new HashMap<>();
    static boolean resumed;
    /** How many interstitial loads were asked for (for tests). */
    public static int interstitialLoads;

    static InterstitialListener interstitialListener;
    static RewardedVideoListener rewardedVideoListener;
    static int rewardedVideos;
    static int banners;

    /** Test-facing: one rewarded video becomes available. */
    public static void stockRewardedVideo() {
        rewardedVideos++;
    }

    /** Test-facing: the next banner load succeeds. */
    public static void stockBanner() {
        banners++;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    /**
     * Only keeps the key, where IronSource starts its SDK.
     */
    public static void init(Activity activity, String key) {
        appKey = key;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideos > 0;
    }

    public static void showRewardedVideo() {
        final boolean stocked = rewardedVideos > 0;
        if (stocked) {
            rewardedVideos--;
        }
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener listener = rewardedVideoListener;
                if (listener == null) {
                    return;
                }
                if (!stocked) {
                    listener.onRewardedVideoAdShowFailed(noAd());
                    return;
                }
                listener.onRewardedVideoAdOpened();
                // The placement name is fixed here; IronSource passes the configured placement.
                listener.onRewardedVideoAdRewarded(new Placement("rewarded"));
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    /**
     * Every load fails here, whatever is stocked; IronSource can deliver a ready ad.
     */
    public static void loadInterstitial() {
        interstitialLoads++;
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdLoadFailed(noAd());
                }
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout layout) {
        post(new Runnable() {
            @Override
            public void run() {
                BannerListener listener = layout.listener;
                if (layout.destroyed || listener == null) {
                    return;
                }
                if (banners > 0) {
                    banners--;
                    listener.onBannerAdLoaded();
                } else {
                    listener.onBannerAdLoadFailed(noAd());
                }
            }
        });
    }

    /** The layout stops reporting and leaves its container. */
    public static void destroyBanner(IronSourceBannerLayout layout) {
        layout.destroyed = true;
        layout.removeBannerListener();
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }

    static IronSourceError noAd() {
        return new IronSourceError(1, "No ad available");
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
