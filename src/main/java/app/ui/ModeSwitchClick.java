/*
 * Switches to the saved-images gallery: it sets screen number 2, updates visibility, then attaches
 * a fresh SavedAdapter built from the current saved list and bitmap cache.
 */
package app.ui;

import android.view.View;

import albetra.core.ActivityCallback;
import albetra.core.MainActivity;

public class ModeSwitchClick implements View.OnClickListener {

    public final MainActivity activity;

    public ModeSwitchClick(MainActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public void onClick(View v) {
        activity.currentScreen = 2;
        activity.updateScreenVisibility();
        // A new adapter on each click makes the gallery show the latest savedImages list, not an
        // older snapshot.
        activity.galleryRecycler.setAdapter(new SavedAdapter(activity.savedImages, activity.bitmapCache, new ActivityCallback(activity)));
    }
}
