package app.ui;

import android.view.View;

import albetra.core.MainActivity;

import java.util.Locale;

/**
 * Runs after the first layout of the menu: outside edit mode the action buttons end GONE, as
 * fadeOutView leaves them, and the VK button shows only for the Russian locale.
 */
public class MenuLayoutRunnable implements Runnable {
    public final MainActivity activity;

    public MenuLayoutRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // In edit mode the buttons are left as the layout made them.
        if (!activity.inEditMode) {
            activity.galleryButton.setVisibility(View.GONE);
            activity.saveButton.setVisibility(View.GONE);
            activity.settingsButton.setVisibility(View.GONE);
            activity.rateButton.setVisibility(View.GONE);
            activity.shareButton.setVisibility(View.GONE);
            activity.appsButton.setVisibility(View.GONE);
            activity.wallpaperButton.setVisibility(View.GONE);
            // Only the language code is compared, so any Russian-language locale shows the button,
            // whatever its country.
            activity.vkButton.setVisibility(Locale.getDefault().getLanguage().equals("ru") ? View.VISIBLE : View.GONE);
        }
    }
}
