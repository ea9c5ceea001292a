/*
 * Resets the avatar to its default parts and redraws it on click; loading comes first so that
 * renderImage draws the new parts.
 */
package app.ui;

import android.view.View;

import albetra.core.MainActivity;

public class RefreshClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RefreshClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity mainActivity = this.activity;
        mainActivity.loadDefaultParts();
        this.activity.renderImage();
    }
}
