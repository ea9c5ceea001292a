/*
 * On click, hides the activity's share panel and shows its parts panel, doing for the share panel
 * what HideViewClickListener does for the color panel.
 */
package app.ui;

import android.view.View;

import albetra.core.MainActivity;

public class ToggleViewClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ToggleViewClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.shareView.setVisibility(View.GONE);
        this.activity.partsLayout.setVisibility(View.VISIBLE);
    }
}
