package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import albetra.core.MainActivity;

/**
 * Steps the stored column count of the parts grid through 3 to 6 and back to 3, shows it and
 * applies it to the grid.
 */
public class SpanCountClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public SpanCountClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The default 4 applies while nothing is stored, so the first tap shows 5.
        int spanCount = PreferencesStore.instance.preferences.getInt("PREF_SPAN_COUNT", 4) + 1;
        // Past 6 the count wraps to 3; a stored value below 3, such as 2, just steps up by one.
        if (spanCount > 6) {
            spanCount = 3;
        }
        SharedPreferences.Editor editor = PreferencesStore.instance.preferences.edit();
        editor.putInt("PREF_SPAN_COUNT", spanCount);
        editor.apply();
        activity.spanCountText.setText(String.valueOf(spanCount));
        ((GridLayoutManager) activity.slaveRecycler.getLayoutManager()).setSpanCount(spanCount);
    }
}
