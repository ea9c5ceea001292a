/*
 * Click listener that runs the activity's static banner loading for the held activity and changes
 * nothing else.
 */
package app.ui;

import android.view.View;

import albetra.core.MainActivity;

public class LaunchClick implements View.OnClickListener {

    public final MainActivity activity;

    public LaunchClick(MainActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public void onClick(View v) {
        MainActivity.loadBanners(activity);
    }
}
