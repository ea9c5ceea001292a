/*
 * Records a packs purchase by setting only the unlocked-packs flag, leaving the ad-removed flag
 * untouched, then calls setupLayerAdapter; nothing happens once the activity is finishing.
 */
package app.ui;

import android.content.SharedPreferences;

import albetra.core.BillingErrorHandler;
import albetra.core.MainActivity;

public class UnlockPacksRunnable implements Runnable {
    public final BillingErrorHandler outer;

    public UnlockPacksRunnable(BillingErrorHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (this.outer.activity.isFinishing()) {
            return;
        }
        SharedPreferences.Editor editor = PreferencesStore.instance.preferences.edit();
        editor.putBoolean("PREF_UNLOCKED_PACKS", true);
        editor.apply();
        MainActivity mainActivity = this.outer.activity;
        int height = MainActivity.screenHeight;
        mainActivity.setupLayerAdapter();
    }
}
