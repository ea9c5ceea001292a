package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import albetra.core.MainActivity;

/**
 * Flips the stored debug flag on each click and mirrors it in the checkbox. The stored preference,
 * not the checkbox state, decides the new value.
 */
public class DebugModeToggleListener implements View.OnClickListener {
    public final CheckBox debugCheckBox;

    public DebugModeToggleListener(MainActivity activity, CheckBox debugCheckBox) {
        this.debugCheckBox = debugCheckBox;
    }

    @Override
    public void onClick(View view) {
        // A missing preference reads as false, as the checkbox shows it at start, so the first
        // click on a fresh install turns debug mode on.
        boolean prefDebugMode = PreferencesStore.instance.preferences.getBoolean("PREF_DEBUG_MODE", false);
        if (prefDebugMode) {
            // Disable debug mode: update preference and uncheck the checkbox
            SharedPreferences.Editor editor = PreferencesStore.instance.preferences.edit();
            editor.putBoolean("PREF_DEBUG_MODE", false);
            // apply() writes asynchronously, so a read right after still sees the new value
            // through the in-memory preferences.
            editor.apply();
            debugCheckBox.setChecked(false);
        } else {
            // Enable debug mode: update preference and check the checkbox
            SharedPreferences.Editor editor = PreferencesStore.instance.preferences.edit();
            editor.putBoolean("PREF_DEBUG_MODE", true);
            editor.apply();
            debugCheckBox.setChecked(true);
        }
    }
}
