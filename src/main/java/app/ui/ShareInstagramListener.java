/*
 * Click listener that passes the activity's current videoPath to AvatarImageUtils.shareVideo, with
 * the fixed package name below as the target.
 */
package app.ui;

import android.view.View;

import albetra.core.MainActivity;

public class ShareInstagramListener implements View.OnClickListener {
    public final MainActivity activity;

    public ShareInstagramListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = activity;
        AvatarImageUtils.shareVideo(mainActivity, mainActivity.videoPath, "com.instagram.android");
    }
}
