package app.ui;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.widget.ImageView;

/**
 * When the "you bought" dialog closes, stops the rotating rays and releases the sound player.
 */
public class BoughtDismissListener implements DialogInterface.OnDismissListener {
    public final ImageView rays;
    public final MediaPlayer sound;

    public BoughtDismissListener(ImageView rays, MediaPlayer sound) {
        this.rays = rays;
        this.sound = sound;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the animation stops the rays once the dialog has gone.
        rays.clearAnimation();
        // The player is null when sounds are off.
        if (sound != null) {
            // After this the player must not be used again.
            sound.release();
        }
    }
}
