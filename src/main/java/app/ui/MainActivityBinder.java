/*
 * Wraps the main activity as a screen recorder callback, declaring no methods of its own.
 */
package app.ui;

import albetra.core.MainActivity;

public class MainActivityBinder implements ScreenRecorder.RecordingCallback {
    public final MainActivity activity;

    public MainActivityBinder(MainActivity activity) {
        this.activity = activity;
    }
}
