/*
 * Keeps the parts layout clear of the ad container: in landscape its bottom margin is set to the
 * ad container's current height, in portrait it is set to zero.
 */
package app.ui;

import android.content.res.Configuration;
import android.widget.FrameLayout;

import albetra.core.MainActivity;

public class BottomMarginUpdater implements Runnable {

    public final MainActivity activity;

    public BottomMarginUpdater(MainActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public void run() {
        // The existing params are cast to FrameLayout params, so partsLayout must sit in a
        // FrameLayout-style parent.
        FrameLayout.LayoutParams partParams = (FrameLayout.LayoutParams) activity.partsLayout.getLayoutParams();
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            partParams.bottomMargin = activity.adViewContainer.getHeight();
        else partParams.bottomMargin = 0;
        // The edited params are set again so that the new margin triggers a new layout.
        activity.partsLayout.setLayoutParams(partParams);
    }
}
