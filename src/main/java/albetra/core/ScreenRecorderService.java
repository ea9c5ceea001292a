package albetra.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.widget.Toast;

import albetra.rabbit_bunny.avatarsmaker.R;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.Q)
public class ScreenRecorderService extends Service {

	public MediaRecorder recorder;
	public Surface recorderSurface;
	public MediaProjectionManager projectionManager;
	public DisplayMetrics displayMetrics;
	public String outputPath;
	public VirtualDisplay virtualDisplay;
	public MediaProjection mediaProjection;

	public final void startForegroundNotification() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ForegroundServiceChannel");
		builder.setContentTitle("Foreground Service");
		builder.setSmallIcon(R.mipmap.ic_launcher);
		// Runs in onCreate and again on each start so the service stays in the foreground while
		// capturing; the channel id must match the one created in onCreate.
		startForeground(101, builder.build());
	}

	public ScreenRecorderService() {
	}

	public void startRecording() {
		// Without a projection, the activity is asked by broadcast to obtain consent. The result
		// comes back as RECORDER_PARSE_INTENT, which calls this method again.
		if (mediaProjection == null) {
			// No projection yet: ask the activity to request screen capture permission
			try {
				Intent intent = new Intent("RECORDER_START_ACTIVITY");
				intent.putExtra("RECORDER_DATA", projectionManager.createScreenCaptureIntent());
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.error_screen_record, Toast.LENGTH_LONG).show();
			}
			return;
		}

		boolean success = false;
		String outputDir = getCacheDir() + File.separator + "video";
		File dir = new File(outputDir);
		boolean ok;
		if (!dir.exists()) {
			ok = dir.mkdir();
		} else {
			ok = true;
		}
		if (ok) {
			// The file name has a second-level timestamp, so two starts in the same second use the
			// same path.
			outputPath = outputDir + File.separator +
				getString(R.string.video_name) + "_" +
				new SimpleDateFormat("MM-dd_HH-mm-ss", Locale.getDefault()).
					format(new Date()) + ".mp4";
			// The recording uses the full display size in pixels, and the virtual display below
			// uses the same size so frames fill the encoder surface.
			int vw = displayMetrics.widthPixels;
			int vh = displayMetrics.heightPixels;
			try {
				recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				// This is 1,536,000 bits per second.
				recorder.setVideoEncodingBitRate(1536 * 1000);
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				recorder.setVideoSize(vw, vh);
				recorder.setVideoFrameRate(60);
				recorder.setOutputFile(outputPath);
				// The surface is only valid after prepare, so it is taken here and later passed to
				// the virtual display.
				recorder.prepare();
				recorderSurface = recorder.getSurface();
				success = true;
			} catch (IllegalStateException | IOException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.error_screen_record, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_screen_record, Toast.LENGTH_LONG).show();
		}
		// On failure, the recorder is reset and the projection dropped, so the next start asks for
		// consent again.
		if (success) {
			int density = displayMetrics.densityDpi;
			int vw = displayMetrics.widthPixels;
			int vh = displayMetrics.heightPixels;
			// From Android 14 a projection captures only once a callback is registered.
			mediaProjection.registerCallback(new MediaProjection.Callback() {
			}, null);
			virtualDisplay = mediaProjection.createVirtualDisplay(
				getClass().getSimpleName(), vw, vh, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
				recorderSurface, null, null
			);
			recorder.start();
			Intent intent = new Intent("RECORDER_STARTED");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} else {
			if (recorder != null) {
				recorder.reset();
			}
			if (virtualDisplay != null) {
				virtualDisplay.release();
			}
			if (mediaProjection != null) {
				mediaProjection.stop();
				mediaProjection = null;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(
				"ForegroundServiceChannel",
				"Foreground Service Channel", NotificationManager.IMPORTANCE_DEFAULT
			);

			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}
		startForegroundNotification();
		Resources resources = getResources();
		displayMetrics = resources.getDisplayMetrics();
		recorder = new MediaRecorder();
		projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
	}

	@Override
	public void onDestroy() {
		if (recorder != null)
			recorder.release();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent would throw NullPointerException here; START_NOT_STICKY keeps the system
		// from restarting the service with one.
		if (intent.getAction() != null) {
			switch (intent.getAction()) {
				case "RECORDER_START":
					startForegroundNotification();
					startRecording();
					break;
				case "RECORDER_STOP":
					try {
						if (recorder != null) {
							// stop throws RuntimeException when nothing was recorded; the steps
							// after it still release the capture and report the stop.
							try {
								recorder.stop();
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
							recorder.reset();
						}
						if (virtualDisplay != null) {
							virtualDisplay.release();
						}
						if (mediaProjection != null) {
							mediaProjection.stop();
							mediaProjection = null;
						}
						Intent stopIntent = new Intent("RECORDER_STOPPED");
						stopIntent.putExtra("RECORDER_DATA", outputPath);
						LocalBroadcastManager.getInstance(this).sendBroadcast(stopIntent);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					// From O on, the service only leaves the foreground and is not stopped.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						stopForeground(true);
					} else {
						stopSelf();
					}
					break;
				case "RECORDER_PARSE_INTENT":
					final Intent data = intent.getParcelableExtra("RECORDER_DATA");
					final int resultCode = intent.getIntExtra("RECORDER_CODE", Activity.RESULT_CANCELED);
					if (resultCode != Activity.RESULT_OK) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							stopForeground(true);
						} else {
							stopSelf();
						}
						break;
					}
					// The projection is created 200 ms later on the main thread before recording
					// starts; if data is null, startRecording just asks for consent again.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (data != null) {
								mediaProjection = projectionManager.getMediaProjection(resultCode, data);
							}
							startRecording();
						}
					}, 200);
					break;
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
