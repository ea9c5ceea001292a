/*
 * Dismisses the activity's open dialog, clears activity.dialog and then calls
 * MainActivity.showRewardedIfConnected. Only on API level 23 is that call delayed.
 */
package app.ui;

import android.os.Build;
import android.os.Handler;
import android.view.View;

import albetra.core.MainActivity;

public class DialogDismissListener implements View.OnClickListener {
    public final MainActivity activity;

    public DialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dialog.dismiss();
        activity.dialog = null;
        // Build.VERSION_CODES.M is API 23. On that level the call is posted 500 ms later on a
        // Handler for the current thread's looper; every other level calls it at once.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            // Delay displaying the ad using a Handler
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.showRewardedIfConnected(activity);
                }
            }, 500);
        } else {
            MainActivity.showRewardedIfConnected(activity);
        }
    }
}
