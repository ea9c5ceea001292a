package app.ui;

import android.view.View;

import albetra.core.MainActivity;

/**
 * Turns the sounds on or off, from the settings row and from its checkbox.
 */
public class PlaySoundsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public PlaySoundsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The row and the checkbox share this listener, so each tap flips the setting exactly
        // once.
        MainActivity.togglePlaySounds(activity);
    }
}
