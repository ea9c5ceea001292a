/*
 * On click, hides the activity's color panel and shows its parts panel in its place, swapping
 * which of the two layouts is visible.
 */
package app.ui;

import android.view.View;

import albetra.core.MainActivity;

public class HideViewClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public HideViewClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.colorLayout.setVisibility(View.GONE);
        this.activity.partsLayout.setVisibility(View.VISIBLE);
    }
}
