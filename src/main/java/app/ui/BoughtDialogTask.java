package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.StringUtils;
import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

import java.util.List;

/**
 * Shows the "you bought" dialog for the pending part, then records the part as unlocked.
 */
public class BoughtDialogTask implements Runnable {
    public final MainActivity activity;

    public BoughtDialogTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only proceed if the adapter is set on the slave recycler and pendingPath is not null
        if (activity.slaveRecycler.getAdapter() != null && activity.pendingPathValue != null) {
            // A finishing activity skips the dialog but still records the purchase.
            if (!activity.isFinishing()) {
                previewDialog:
                {
                    Bitmap scaledBitmap;
                    try {
                        // Load the bitmap for the pending path
                        Bitmap loadedBitmap = AvatarImageUtils.decodeBitmap(
                                activity,
                                activity.pendingPathValue,
                                MainActivity.screenWidth,
                                MainActivity.screenHeight,
                                MainActivity.screenOrientation,
                                true,
                                true
                        );

                        // If path starts with "1." or contains ".0.png", scale to 400x400; otherwise crop to content
                        if (activity.pendingPathValue.indexOf("1.") == 0 || activity.pendingPathValue.contains(".0.png")) {
                            // Names starting with "1." or containing ".0.png" are scaled to
                            // 400x400; the others are cropped to their content.
                            scaledBitmap = Bitmap.createScaledBitmap(loadedBitmap, 400, 400, true);
                        } else {
                            scaledBitmap = AvatarImageUtils.cropToContent(loadedBitmap);
                        }
                    } catch (OutOfMemoryError e) {
                        // Not enough memory for the preview, so the dialog is skipped
                        break previewDialog;
                    }

                    // Build the “you bought” dialog view
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View dialogView = LayoutInflater.from(activity)
                            .inflate(R.layout.dialog_bought_item, null, false);
                    builder.setView(dialogView);

                    ImageView boughtBg = dialogView.findViewById(R.id.iv_bought_background);
                    ImageView boughtFg = dialogView.findViewById(R.id.iv_bought_foreground);
                    TextView boughtText = dialogView.findViewById(R.id.tv_bought_got);
                    TextView closeButtonText = dialogView.findViewById(R.id.tv_bought_close);

                    // Set background sun-rays drawable
                    StringUtils.setDrawable(activity, activity.getResources(), R.drawable.ic_synrays, boughtBg);
                    // Display the scaled/cropped preview
                    if (scaledBitmap != null) {
                        boughtFg.setImageBitmap(scaledBitmap);
                    }
                    // Apply app font
                    closeButtonText.setTypeface(MainActivity.font);
                    boughtText.setTypeface(MainActivity.font);

                    AlertDialog dialog = builder.create();

                    // Play a sound if enabled
                    MediaPlayer boughtSound = null;
                    // The sound plays unless the preference is set to false.
                    if (PreferencesStore.instance.preferences.getBoolean("PREF_PLAY_SOUNDS", true)) {
                        boughtSound = MediaPlayer.create(activity, R.raw.bought_sound);
                    }

                    // Load rotation animation
                    Animation rotateAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_bought);

                    // Make dialog background transparent
                    if (dialog.getWindow() != null) {
                        // Transparent window so only the rotating rays and the preview show.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }

                    // Show dialog, start sound & animation
                    dialog.show();
                    if (boughtSound != null) {
                        boughtSound.start();
                    }
                    boughtBg.startAnimation(rotateAnim);

                    // Handle dismissal with the animated background and the sound player
                    dialog.setOnDismissListener(new BoughtDismissListener(boughtBg, boughtSound));

                    // Set up the close button to dismiss the dialog
                    LinearLayout closeBtnLayout = dialog.findViewById(R.id.btn_bought_close);
                    if (closeBtnLayout != null) {
                        closeBtnLayout.setOnClickListener(new DismissDialogClick(dialog));
                    }
                }
            }

            // Now mark this item as “bought unlocked” and save it:
            List<String> boughtUnlocked = PreferencesStore.instance.getBoughtUnlockedParts();
            // Duplicate paths are not added again, so each part is stored once.
            if (!boughtUnlocked.contains(activity.pendingPathValue)) {
                boughtUnlocked.add(activity.pendingPathValue);
                PreferencesStore.instance.saveBoughtUnlockedParts(boughtUnlocked);
            }

            // Notify the grid adapter that one item has been bought
            ((ItemAdapter) activity.slaveRecycler.getAdapter()).onItemBought(false, activity.pendingPathValue);

            // Clear pendingPath so we don’t repeat processing
            activity.pendingPathValue = null;
        }
    }
}
