package albetra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import albetra.rabbit_bunny.avatarsmaker.R;
import app.ui.AvatarImageUtils;
import app.ui.MainActivityBinder;
import app.ui.ScreenRecorder;
import app.ui.PreferencesStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/** Screen recording through ScreenRecorderService, the share view, and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordingTest {
    MainActivity activity;

    @Before
    public void setUp() {
        EditorTest.freshApp();
    }

    MainActivity start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's consent result: a granted projection, as the capture dialog hands it back. */
    static Intent grant() {
        // Every IMediaProjection call is answered by this proxy. asBinder gives the binder,
        // boolean methods give true, and int methods echo their first argument, or 0 when there is
        // none. Everything else gives null.
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return binder;
                    if (type == boolean.class) return true;
                    if (type == int.class) return args != null ? args[0] : 0;
                    return null;
                });
        // Attaching the proxy lets queryLocalInterface return it in process, so no remote call is
        // made.
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // getMediaProjection looks up the projection's binder under this key in the result intent.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    static File clip(String name, int bytes) throws IOException {
        return clip(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), bytes);
    }

    static File clip(File file, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the size is read from these clips. The content is all zero bytes.
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Starts the app and records through the service, the capture consent granted. */
    ServiceController<ScreenRecorderService> record() {
        start(null);
        activity.screenRecordButton.performClick();
        Intent startIntent = shadowOf(activity).getNextStartedService();
        assertEquals("RECORDER_START", startIntent.getAction());
        ServiceController<ScreenRecorderService> controller =
                Robolectric.buildService(ScreenRecorderService.class, startIntent).create().startCommand(0, 1);
        idle();

        // No projection yet: the service asks the activity for the capture consent.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(107, consent.requestCode);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, grant());
        Intent parse = shadowOf(activity).getNextStartedService();
        assertEquals("RECORDER_PARSE_INTENT", parse.getAction());
        controller.withIntent(parse).startCommand(0, 2);
        // This advances the clock 200 ms so delayed posts run too, whereas idle() runs only what
        // is already due. The tests expect recording to have begun by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    /** A recorder whose stop fails, as a device's does when nothing was recorded yet. */
    static MediaRecorder refusingStop() {
        // A real MediaRecorder in every other respect, so only stop behaves differently.
        return new MediaRecorder() {
            @Override
            public void stop() {
                throw new IllegalStateException("stop failed");
            }
        };
    }

    @Test
    public void theRecordButtonRecordsThroughTheServiceAndTheClipOpensTheShareView() throws IOException {
        ServiceController<ScreenRecorderService> controller = record();
        ScreenRecorderService service = controller.get();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(service.recorder).getState());
        assertTrue(activity.isRecording);
        assertNotNull(activity.screenRecordButton.getAnimation());

        activity.screenRecordButton.performClick();
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals("RECORDER_STOP", stop.getAction());
        // The encoder's clip, which the host's recorder does not write.
        clip(new File(service.outputPath), 3000);
        controller.withIntent(stop).startCommand(0, 3);
        idle();

        assertFalse(activity.isRecording);
        assertNull(activity.screenRecordButton.getAnimation());
        assertEquals(View.VISIBLE, activity.shareView.getVisibility());
        assertEquals(View.GONE, activity.partsLayout.getVisibility());
        assertEquals(service.outputPath, activity.videoPath);
        // 3000 / 1024 = 2.9297, shown as 2.93 KB.
        assertEquals("Size: 2.93 KB", activity.videoSizeText.getText().toString());

        activity.findViewById(R.id.iv_share_close).performClick();
        assertEquals(View.GONE, activity.shareView.getVisibility());
        assertEquals(View.VISIBLE, activity.partsLayout.getVisibility());
    }

    @Test
    public void aStopThatTheRecorderRefusesStillReleasesTheCaptureAndEndsTheRecording() {
        ServiceController<ScreenRecorderService> controller = record();
        ScreenRecorderService service = controller.get();
        // Swapped in after recording began, so only the stop fails.
        service.recorder = refusingStop();
        activity.screenRecordButton.performClick();
        controller.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 3);
        idle();
        // The projection must be released even though stop threw.
        assertNull(service.mediaProjection);
        assertFalse(activity.isRecording);
        assertNull(activity.screenRecordButton.getAnimation());

        // Before Q the activity's ScreenRecorder records in process.
        ScreenRecorder recorder = new ScreenRecorder(activity, new MainActivityBinder(activity));
        // A callback is registered first, since recent platform versions refuse a virtual display
        // from a projection that has none.
        recorder.projection = recorder.projectionManager.getMediaProjection(Activity.RESULT_OK, grant());
        recorder.projection.registerCallback(new MediaProjection.Callback() {
        }, null);
        recorder.startRecording();
        assertTrue(recorder.recording);
        recorder.recorder = refusingStop();
        recorder.stopRecording();
        assertFalse(recorder.recording);
        assertNull(recorder.projection);
        assertNull(activity.screenRecordButton.getAnimation());
    }

    @Test
    public void theShareViewShowsTheLengthOrUndefinedAndTheSizeInBKbOrMb() throws IOException {
        start(null);
        File played = clip("played.mp4", 1024);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(played)),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        MainActivity.showShareView(activity, played.getPath());
        assertEquals("Length: 02:05", activity.videoLengthText.getText().toString());
        assertEquals("Size: 1024 B", activity.videoSizeText.getText().toString());

        // 1025 bytes rounds to 1 KB. Exactly 1048576 stays "1024 KB", so MB starts above that.
        // 1572864 is 1.5 x 1048576.
        String[][] sizes = {{"1025", "Size: 1 KB"}, {"1048576", "Size: 1024 KB"}, {"1572864", "Size: 1.5 MB"}};
        for (String[] size : sizes) {
            // No media info is registered for this file, so its length is unknown. The same file
            // is rewritten at each size.
            MainActivity.showShareView(activity, clip("unplayable.mp4", Integer.parseInt(size[0])).getPath());
            assertEquals("Length: unknown", activity.videoLengthText.getText().toString());
            assertEquals(size[1], activity.videoSizeText.getText().toString());
        }
    }

    static Bitmap widgetImage(View view) {
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.iv_widget_image)).getDrawable()).getBitmap();
    }

    /** Taps the widget's image and returns the editor's intent that the host starts. */
    static Intent open(View view) {
        view.findViewById(R.id.iv_widget_image).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("WIDGET_OPEN", intent.getAction());
        return intent;
    }

    @Test
    public void aWidgetShowsTheDefaultAvatarAndOpensTheEditorWithItsParts() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        ShadowAppWidgetManager host = shadowOf(manager);
        int id = host.createWidget(ImageWidget.class, R.layout.widget_layout);
        View view = host.getViewFor(id);

        Intent intent = open(view);
        List<String> parts = intent.getStringArrayListExtra("WIDGET_OPEN");
        assertEquals(EditorTest.DEFAULTS, parts);
        Bitmap shown = widgetImage(view);
        assertEquals(300, shown.getWidth());

        // A fresh store with an empty saved state, so the parts shown can only come from the
        // widget's intent.
        PreferencesStore.instance = new PreferencesStore(RuntimeEnvironment.getApplication());
        PreferencesStore.instance.saveImageParts("PREF_SAVED_STATE", new java.util.ArrayList<>());
        start(intent);
        assertEquals(parts, EditorTest.names(activity.imageParts));
        assertEquals(parts, EditorTest.names(PreferencesStore.instance.loadImageParts("PREF_SAVED_STATE")));
        // The widget draws the same avatar that composeAvatar gives for these parts at 300 x 300.
        assertTrue(shown.sameAs(AvatarImageUtils.composeAvatar(activity, activity.imageParts, 300, 300, 0)));
    }

    /** Taps the random button; the host delivers its broadcast to the widget's receiver. */
    static List<String> random(View view) {
        view.findViewById(R.id.iv_widget_random).performClick();
        idle();
        return open(view).getStringArrayListExtra("WIDGET_OPEN");
    }

    @Test
    public void theWidgetsRandomAvatarDrawsOnlyUnlockedPartsOfLockedLayersUntilPacksAreUnlocked() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(manager).createWidget(ImageWidget.class, R.layout.widget_layout);
        View view = shadowOf(manager).getViewFor(id);
        Bitmap first = widgetImage(view);
        PreferencesStore.instance = new PreferencesStore(RuntimeEnvironment.getApplication());
        PreferencesStore.instance.preferences.edit().putString("PREF_BOUGHT_UNLOCKED_PARTS", "6.11.png").commit();

        boolean changed = false;
        // The avatar is random, so over 20 rounds it must differ from the first at least once.
        for (int i = 0; i < 20; i++) {
            List<String> parts = random(view);
            // Layer 6 has twelve parts, so a free user gets the one unlocked.
            assertEquals("6.11.png", parts.get(5));
            for (int layer = 0; layer < parts.size(); layer++) {
                // A null part is an empty layer. Any other part at index i is named from layer i +
                // 1, e.g. index 5 gives "6.".
                if (parts.get(layer) != null) assertTrue(parts.get(layer).startsWith((layer + 1) + "."));
            }
            changed |= !widgetImage(view).sameAs(first);
        }
        assertTrue(changed);

        PreferencesStore.instance.preferences.edit().putBoolean("PREF_UNLOCKED_PACKS", true).commit();
        boolean other = false;
        // Random again, so up to 60 tries, ending at the first layer-6 part other than 6.11.png.
        for (int i = 0; i < 60 && !other; i++) {
            other = !"6.11.png".equals(random(view).get(5));
        }
        assertTrue(other);
    }
}
