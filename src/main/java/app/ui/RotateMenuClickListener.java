/*
 * Switches the activity's inEditMode on each tap of the menu button. Entering spins the button to
 * 360 degrees over 400 ms and brings in seven action buttons. Leaving spins it back to 0 and fades
 * those buttons out.
 */
package app.ui;

import android.view.View;
import android.view.animation.LinearInterpolator;

import albetra.core.MainActivity;

import java.util.Locale;

public class RotateMenuClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RotateMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The flag is flipped before any animation starts, so a second tap during the 400 ms spin
        // already takes the other branch.
        if (!activity.inEditMode) {
            // Entering edit mode
            activity.inEditMode = true;
            // rotation() animates to an absolute angle, so the button alternates between 0 and 360
            // instead of adding turns. Both directions look like one full spin.
            activity.menuButton.animate()
                    .rotation(360.0f)
                    .setDuration(400)
                    .setInterpolator(new LinearInterpolator())
                    .start();

            // With a Russian locale, entering fades out the VK button, and the other buttons fade in
            // when that fade ends.
            if (Locale.getDefault().getLanguage().equals("ru")) {
                activity.fadeOutView(activity.vkButton, true, false);
            } else {
                // Hide VK button and show other action buttons
                activity.vkButton.setVisibility(View.GONE);
                // Outside a Russian locale, vkButton is hidden at once with no fade, and then the
                // seven buttons fade in.
                activity.fadeInView(activity.galleryButton);
                activity.fadeInView(activity.saveButton);
                activity.fadeInView(activity.settingsButton);
                activity.fadeInView(activity.rateButton);
                activity.fadeInView(activity.shareButton);
                activity.fadeInView(activity.appsButton);
                activity.fadeInView(activity.wallpaperButton);
            }

        } else {
            // Exiting edit mode
            activity.inEditMode = false;
            // Leaving never touches vkButton here. Only the gallery button's fade-out passes true
            // as the third argument; the other six pass false.
            activity.menuButton.animate()
                    .rotation(0.0f)
                    .setDuration(400)
                    .setInterpolator(new LinearInterpolator())
                    .start();

            // Fade out all action buttons
            activity.fadeOutView(activity.galleryButton, false, true);
            activity.fadeOutView(activity.saveButton, false, false);
            activity.fadeOutView(activity.settingsButton, false, false);
            activity.fadeOutView(activity.rateButton, false, false);
            activity.fadeOutView(activity.shareButton, false, false);
            activity.fadeOutView(activity.appsButton, false, false);
            activity.fadeOutView(activity.wallpaperButton, false, false);
        }
    }
}
