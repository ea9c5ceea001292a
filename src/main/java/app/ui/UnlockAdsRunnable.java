/*
 * Applies the ad-free purchase by stopping interstitial reloads, pausing ads and destroying the
 * banner, then setting both the ad-removed and unlocked-packs flags and calling setupLayerAdapter.
 * It is the counterpart of LockAdsRunnable and likewise does nothing once the activity is
 * finishing.
 */
package app.ui;

import android.content.SharedPreferences;

import albetra.core.BillingErrorHandler;
import albetra.core.MainActivity;

import app.ads.AdCleanup;

public class UnlockAdsRunnable implements Runnable {
    public final BillingErrorHandler outer;

    public UnlockAdsRunnable(BillingErrorHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Returning early for a finishing activity also skips the preference writes, so neither
        // flag is recorded on this run.
        if (outer.activity.isFinishing()) {
            return;
        }
        AdCleanup.stopInterstitialReloads();
        AdCleanup.pause(outer.activity);
        AdCleanup.destroyBanner();
        SharedPreferences.Editor editor = PreferencesStore.instance.preferences.edit();
        editor.putBoolean("PREF_AD_REMOVED", true);
        editor.apply();
        SharedPreferences.Editor editor2 = PreferencesStore.instance.preferences.edit();
        editor2.putBoolean("PREF_UNLOCKED_PACKS", true);
        editor2.apply();
        MainActivity activity = outer.activity;
        int height = MainActivity.screenHeight;
        activity.setupLayerAdapter();
    }
}
