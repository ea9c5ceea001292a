package app.ui;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import albetra.core.MainActivity;
import albetra.core.ScreenRecorderService;

/**
 * Record button: starts a recording, and stops it when pressed again. From Q the service records
 * and reports back by broadcast; before Q the activity's ScreenRecorder does it in process.
 */
public class ScreenRecordClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ScreenRecordClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The button and isRecording change when the service answers RECORDER_STARTED or
            // RECORDER_STOPPED.
            Intent intent = new Intent(activity, ScreenRecorderService.class);
            // The action follows isRecording, which changes only when the service answers, so a
            // quick second tap sends the same action again.
            intent.setAction(activity.isRecording ? "RECORDER_STOP" : "RECORDER_START");
            ContextCompat.startForegroundService(activity, intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On this path the recorder's own flag decides, not the activity's isRecording.
            if (activity.screenRecorder.recording) {
                activity.screenRecorder.stopRecording();
            } else {
                activity.screenRecorder.startRecording();
            }
        }
    }
}
