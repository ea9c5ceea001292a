/*
 * Handles the confirm button of an unlock-code dialog by parsing the typed text as an integer. For
 * code 103 the unlock and the ad shutdown are posted to run half a second later on the main
 * looper. Empty input, non-digit input and any other number each show the incorrect-code toast.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

import app.ads.AdCleanup;

public class UnlockCodeClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText input;

    public UnlockCodeClickListener(MainActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (TextUtils.isEmpty(this.input.getText().toString())) {
            // The duration 0 is Toast.LENGTH_SHORT; the 1 used further down is Toast.LENGTH_LONG.
            Toast.makeText(this.activity, R.string.incorrect_code, 0).show();
        } else if (TextUtils.isDigitsOnly(this.input.getText().toString())) {
            // parseInt throws NumberFormatException for digit strings beyond int range, such as
            // 99999999999.
            int code = Integer.parseInt(this.input.getText().toString());
            // 103 unlocks all packs, 255 reveals the hidden panel
            if (code == 103) {
                // Runs only when neither isEditable nor the ad-removed flag is set; isEditable is
                // set right away, so a second 103, before or after the delay, does nothing.
                if (!(this.activity.isEditable || PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false))) {
                    this.activity.isEditable = true;
                    // Posting to the main looper runs the unlock on the UI thread 500 ms after the
                    // click.
                    new Handler(this.activity.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // When the recycler has no adapter yet, both the item unlock and the
                            // ad shutdown are skipped, but the toast below is still shown.
                            if (UnlockCodeClickListener.this.activity.slaveRecycler.getAdapter() != null) {
                                ((ItemAdapter) UnlockCodeClickListener.this.activity.slaveRecycler.getAdapter()).onItemBought(true, null);
                                BannerManager.instance.showAllowed = false;
                                AdCleanup.stopInterstitialReloads();
                                AdCleanup.pause(UnlockCodeClickListener.this.activity);
                                AdCleanup.destroyBanner();
                            }
                            Toast.makeText(UnlockCodeClickListener.this.activity.getApplicationContext(), "All packs unlocked", 1).show();
                        }
                    }, 500);
                }
            } else if (code == 255) {
                // 0 is View.VISIBLE.
                this.activity.debugModeButton.setVisibility(0);
            } else {
                Toast.makeText(this.activity, R.string.incorrect_code, 0).show();
            }
        } else {
            Toast.makeText(this.activity, R.string.incorrect_code, 0).show();
        }
    }
}
