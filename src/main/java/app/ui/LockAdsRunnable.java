/*
 * Clears both the ad-removed and unlocked-packs flags in the shared preferences, then calls
 * setupLayerAdapter so the activity rebuilds from that state; nothing happens once the activity is
 * finishing.
 */
package app.ui;

import android.content.SharedPreferences;

import albetra.core.BillingErrorHandler;
import albetra.core.MainActivity;

public class LockAdsRunnable implements Runnable {
    public final BillingErrorHandler outer;

    public LockAdsRunnable(BillingErrorHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (this.outer.activity.isFinishing()) {
            return;
        }
        // Each flag goes through its own editor; apply updates the in-memory values at once, so
        // setupLayerAdapter already reads false even before the disk write ends.
        SharedPreferences.Editor editor = PreferencesStore.instance.preferences.edit();
        editor.putBoolean("PREF_AD_REMOVED", false);
        editor.apply();
        SharedPreferences.Editor editor2 = PreferencesStore.instance.preferences.edit();
        editor2.putBoolean("PREF_UNLOCKED_PACKS", false);
        editor2.apply();
        MainActivity mainActivity = this.outer.activity;
        int height = MainActivity.screenHeight;
        mainActivity.setupLayerAdapter();
    }
}
