/*
 * Flips the PREF_DEBUG_MODE shared preference on every click and mirrors the new value onto the
 * checkbox it was built with. The activity argument is accepted but not kept.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import albetra.core.MainActivity;

public class DebugModeCheckListener implements View.OnClickListener {
    public final CheckBox debugCheckBox;

    public DebugModeCheckListener(MainActivity activity, CheckBox debugCheck) {
        this.debugCheckBox = debugCheck;
    }

    @Override
    public void onClick(View view) {
        // Toggle the debug mode preference on each click,
        // and reflect the new state in the checkbox.
        boolean isDebug = PreferencesStore.instance.preferences.getBoolean("PREF_DEBUG_MODE", false);
        // A missing preference reads as false, so on a fresh install the first click writes true
        // and checks the box. apply() saves in the background, so the checkbox changes at once
        // without waiting for the write.
        if (isDebug) {
            SharedPreferences.Editor editor = PreferencesStore.instance.preferences.edit();
            editor.putBoolean("PREF_DEBUG_MODE", false);
            editor.apply();
            debugCheckBox.setChecked(false);
        } else {
            SharedPreferences.Editor editor = PreferencesStore.instance.preferences.edit();
            editor.putBoolean("PREF_DEBUG_MODE", true);
            editor.apply();
            debugCheckBox.setChecked(true);
        }
    }
}
