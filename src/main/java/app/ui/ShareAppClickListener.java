package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

/**
 * Sends the share text, the same text ShareClickListener puts beside the image, without an image.
 */
public class ShareAppClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ShareAppClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The placeholders are filled in order with the app tag, the developer tag and the
        // application id.
        shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                activity.getString(
                        R.string.share_text,
                        activity.getString(R.string.app_tag),
                        activity.getString(R.string.developer_tag),
                        activity.getString(R.string.application_id)));
        try {
            activity.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
