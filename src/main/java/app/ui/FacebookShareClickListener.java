/*
 * Shares the activity's current video with the app whose package is com.facebook.katana, reading
 * videoPath when the click happens rather than at construction.
 */
package app.ui;

import android.view.View;

import albetra.core.MainActivity;

public class FacebookShareClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public FacebookShareClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = this.activity;
        AvatarImageUtils.shareVideo(mainActivity, mainActivity.videoPath, "com.facebook.katana");
    }
}
