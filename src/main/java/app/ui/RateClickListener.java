package app.ui;

import android.view.View;

import albetra.core.MainActivity;

/**
 * Opens the app's store page, from the menu's rate button and the settings row.
 */
public class RateClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The menu button and the settings row share this listener, so both open the same page.
        AvatarImageUtils.openMarketPage(activity);
    }
}
