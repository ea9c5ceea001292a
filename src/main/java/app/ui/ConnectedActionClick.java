/*
 * Starts the rewarded video on click only when a network connection is reported; offline, it shows
 * a long toast asking the user to connect instead.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

public class ConnectedActionClick implements View.OnClickListener {

    public final MainActivity activity;

    public ConnectedActionClick(MainActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public void onClick(View v) {
        if (AvatarImageUtils.isConnectedToNetwork(activity))
            activity.showRewardedVideo();
        else Toast.makeText(activity, R.string.error_saved_connect_internet, Toast.LENGTH_LONG).show();
    }
}
