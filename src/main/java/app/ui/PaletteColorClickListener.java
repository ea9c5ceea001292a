package app.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import albetra.core.MainActivity;

/**
 * A tap on a recent-palette entry applies that entry's colour to the layer again.
 */
public class PaletteColorClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public PaletteColorClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The cast fails for a view whose background is not a ColorDrawable, so attach this listener
     * only to palette entries.
     */
    @Override
    public void onClick(View view) {
        // The entry's colour is its background, set when RecentColorListener added it.
        MainActivity.changeColor(activity, ((ColorDrawable) view.getBackground()).getColor());
    }
}
