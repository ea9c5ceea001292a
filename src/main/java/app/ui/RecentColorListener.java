/*
 * Reacts to colors the user picks in a color picker. It applies the color to the activity and
 * prepends a clickable swatch of that color to the activity's palette, which is then trimmed back
 * to ten views.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;

import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

import com.skydoves.colorpickerview.listeners.ColorListener;

public class RecentColorListener implements ColorListener {
    public final MainActivity activity;

    public RecentColorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorSelected(int color, boolean fromUser) {
        // Selections not made by the user are ignored, so setting the picker's color from code
        // neither applies the color nor adds a swatch.
        if (fromUser) {
            MainActivity.changeColor(activity, color);
            MainActivity mainActivity = activity;
            ImageView newColor = new ImageView(mainActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    AvatarImageUtils.scaleForDensity(mainActivity, 36));
            params.setMargins(0, AvatarImageUtils.scaleForDensity(mainActivity, 2), 0, AvatarImageUtils.scaleForDensity(mainActivity, 2));
            newColor.setLayoutParams(params);
            newColor.setImageResource(R.drawable.palette_bg);
            newColor.setBackgroundColor(color);
            newColor.setOnClickListener(new PaletteColorClickListener(mainActivity));
            // Inserting at index 0 puts the newest swatch first, so removing the last child drops
            // the oldest; with eleven children after the insert, index 10 is removed.
            mainActivity.paletteLayout.addView(newColor, 0);

            // Keep at most ten recent colors
            if (mainActivity.paletteLayout.getChildCount() > 10) {
                mainActivity.paletteLayout.removeViewAt(mainActivity.paletteLayout.getChildCount() - 1);
            }
        }
    }
}
