/*
 * Records the device screen to an MP4 file in two phases. A call to startRecording without a
 * projection only launches the system capture consent with request code 107 and returns; a later
 * call with projection set does the actual recording. That call prepares the shared MediaRecorder
 * to write into cache/video, mirrors the display into the recorder's surface through a virtual
 * display, starts recording and switches the record button to a blinking recording icon.
 * stopRecording ends the session, releases the display and projection, restores the button and
 * shows the share view for the file. callback must be a MainActivityBinder, since both methods
 * cast it.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.widget.Toast;

import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {

    /**
     * This is true only between a successful start and the next stopRecording.
     */
    public boolean recording = false;

    /**
     * Created once in the constructor and reused; reset puts it back to its initial state so the
     * next session can configure it again.
     */
    public MediaRecorder recorder;
    public MediaProjectionManager projectionManager;
    public DisplayMetrics metrics;
    public VirtualDisplay virtualDisplay;
    public MediaProjection projection;
    /**
     * Set for each started session and passed to the share view when the session stops.
     */
    public String outputPath;
    public Surface surface;

    public RecordingCallback callback;
    public Activity activity;

    /**
     * Declares no methods; the code reaches the activity by casting the instance to
     * MainActivityBinder.
     */
    public interface RecordingCallback {
    }

    // Конструктор для интерфейса записи экрана
    public ScreenRecorder(Activity anActivity, RecordingCallback aCallback) {
        recorder = new MediaRecorder();
        projectionManager = (MediaProjectionManager) anActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The same metrics give the sizes for both the recorder and the virtual display, so the
        // two match.
        metrics = anActivity.getResources().getDisplayMetrics();
        activity = anActivity;
        callback = aCallback;
    }

    public void startRecording() {
        // Если доступа к проекции экрана ещё нет, запрашиваем его
        if (projection == null) {
            try {
                // Необходимо получить разрешение от системы для записи экрана
                // Метод запускает активность, которая запрашивает разрешение
                // Код 107 используется, чтобы в onActivityResult в MainActivity
                // можно было поймать callback с результатом
                activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), 107);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                Toast.makeText(activity, R.string.error_screen_record, Toast.LENGTH_LONG).show();
            }
            // Recording does not begin in this call; it needs another call after projection has
            // been set.
            return;
        }
        // Сначала получаем доступ ко внутреннему хранилищу кэша для сохранения видео
        String localPath = activity.getCacheDir() + File.separator + "video";
        // Создаем нужную директорию, если она не существует
        File videoDir = new File(localPath);
        boolean dirCreated = true;
        if (!videoDir.exists())
            dirCreated = videoDir.mkdir();
        boolean recorderPrepared = false;
        if (dirCreated) {
            String videoName = activity.getString(R.string.video_name);
            // Формируем путь сохранения видео
            outputPath = localPath + File.separator + (videoName + "_"
                    + new SimpleDateFormat("MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date()) + ".mp4");
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            try {
                // MediaRecorder needs this order: source, then output format, then encoder, size
                // and rate, then output file, then prepare; a wrong order throws
                // IllegalStateException.
                recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                // This is 1,536,000 bits per second, about 1.5 Mbit/s.
                recorder.setVideoEncodingBitRate(1536 * 1000);
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                recorder.setVideoSize(width, height);
                final int FRAME_RATE = 60;
                recorder.setVideoFrameRate(FRAME_RATE);
                recorder.setOutputFile(outputPath);
                recorder.prepare();
                // The input surface exists only after prepare, which is why it is read here.
                surface = recorder.getSurface();
                recorderPrepared = true;
            } catch (IllegalStateException | IOException ex) {
                ex.printStackTrace();
                Toast.makeText(activity, R.string.error_screen_record, Toast.LENGTH_LONG).show();
            }
        } else Toast.makeText(activity, R.string.error_screen_record, Toast.LENGTH_LONG).show();
        if (recorderPrepared) {
            int density = metrics.densityDpi;
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // AUTO_MIRROR fills the virtual display with the screen's content, drawn into the
            // recorder's surface at full screen size and density.
            virtualDisplay = projection.createVirtualDisplay(ScreenRecorder.class.getSimpleName(), width, height, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface,
                    null, null);
            recorder.start();
            MainActivityBinder binder = (MainActivityBinder) callback;
            binder.activity.screenRecordButton.setImageDrawable(VectorDrawableCompat.create(binder.activity.getResources(),
                    R.drawable.ic_recording, binder.activity.getTheme()));
            binder.activity.screenRecordButton.startAnimation(binder.activity.blinkAnimation);
            // Set last, so any failure earlier leaves recording false.
            recording = true;
        } else {
            // On failure the recorder is reset and the projection is stopped and cleared, so the
            // next start asks for consent again.
            if (recorder != null)
                recorder.reset();
            if (virtualDisplay != null)
                virtualDisplay.release();
            if (projection != null) {
                projection.stop();
                projection = null;
            }
        }
    }

    // Остановка записи экрана
    public void stopRecording() {
        // RuntimeException is caught because MediaRecorder.stop throws it when no valid data was
        // recorded; the release steps after it still run.
        try {
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
                // reset runs even when stop threw, so the recorder can be used again.
                recorder.reset();
            }
            if (virtualDisplay != null)
                virtualDisplay.release();
            if (projection != null) {
                projection.stop();
                // Cleared so the next startRecording asks for consent again, as each session uses
                // a new projection.
                projection = null;
            }
            recording = false;
            MainActivityBinder binder = (MainActivityBinder) callback;
            // The button and share view are updated only while the activity is alive; the file at
            // outputPath is kept either way.
            if (!binder.activity.isFinishing()) {
                binder.activity.screenRecordButton.setImageDrawable(VectorDrawableCompat.create(binder.activity.getResources(),
                        R.drawable.ic_start_record, binder.activity.getTheme()));
                binder.activity.screenRecordButton.clearAnimation();
                MainActivity.showShareView(binder.activity, outputPath);
            }
        } catch (RuntimeException ex) {
            // Any other runtime failure is only logged, so stopRecording never throws to its
            // caller.
            ex.printStackTrace();
        }
    }
}
