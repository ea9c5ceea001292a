/*
 * Click listener that returns the activity to screen 1, refreshes which views are visible, and
 * shows the stored PREF_SPAN_COUNT value, or 4 when none is saved.
 */
package app.ui;

import android.view.View;

import albetra.core.MainActivity;

public class SpanResetListener implements View.OnClickListener {
    public final MainActivity activity;

    public SpanResetListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.currentScreen = 1;
        activity.updateScreenVisibility();
        activity.spanCountText.setText(String.valueOf(PreferencesStore.instance.preferences.getInt("PREF_SPAN_COUNT", 4)));
    }
}
