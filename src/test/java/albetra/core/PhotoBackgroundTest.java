package albetra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import albetra.rabbit_bunny.avatarsmaker.R;
import app.ui.PreferencesStore;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.shadows.ShadowToast;

/** Photo background (gallery and camera) and wallpaper, each cropped by the crop activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PhotoBackgroundTest.LauncherWallpaperManager.class)
public class PhotoBackgroundTest {
    /** The launcher's desired wallpaper size, which a device's launcher gives the wallpaper manager. */
    @Implements(WallpaperManager.class)
    public static class LauncherWallpaperManager extends ShadowWallpaperManager {
        /**
         * The wallpaper test expects the set bitmap at exactly 1080 x 1920, not at the crop's own
         * 16:9 size. Changing either value means changing its assertions.
         */
        @Implementation
        protected int getDesiredMinimumWidth() {
            return 1080;
        }

        @Implementation
        protected int getDesiredMinimumHeight() {
            return 1920;
        }
    }

    static final Uri PICKED = Uri.parse("content://media/external/images/media/7");
    MainActivity activity;

    @Before
    public void setUp() {
        EditorTest.freshApp();
        warmUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * The host's native graphics set themselves up on the first file decode; when that first
     * decode is the app's background render, the JVM at times aborts ("JniConstants: Class not
     * found: java/nio/FloatBuffer") or hangs, so the test thread decodes a file first.
     */
    static void warmUp() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "warmup.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo(8, 8).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Bitmap.createScaledBitmap(BitmapFactory.decodeFile(file.getPath()), 4, 4, true);
        file.delete();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A width x height photo: green margins around a centred square, red on its left, blue on its right. */
    static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        int side = Math.min(width, height);
        Canvas canvas = new Canvas(bitmap);
        // clipRect takes left, top, right, bottom. For 400 x 200, side is 200: red covers x 100 to
        // 200, blue x 200 to 300, and y 0 to 200. Green stays at x 0 to 100 and 300 to 400.
        canvas.clipRect((width - side) / 2, (height - side) / 2, width / 2, (height + side) / 2);
        canvas.drawColor(Color.RED);
        // A fresh canvas starts unclipped. A second clipRect on the first canvas would intersect
        // with the red clip and leave nothing to draw.
        Canvas right = new Canvas(bitmap);
        right.clipRect(width / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        right.drawColor(Color.BLUE);
        return bitmap;
    }

    static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The host runs the crop activity that MainActivity started and hands its result back. */
    int crop() {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, request.requestCode);
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).create().get();
        // The crop runs without showing anything. It must have finished inside create, so its
        // result code and intent are final when read below.
        assertTrue(crop.isFinishing());
        int code = shadowOf(crop).getResultCode();
        // The result is delivered against the same intent that was started, so MainActivity
        // matches it to its pending crop request.
        shadowOf(activity).receiveResult(request.intent, code, shadowOf(crop).getResultIntent());
        return code;
    }

    /** The picker hands back a content Uri whose stream holds these bytes. */
    void pick(byte[] image) {
        activity.openGallery();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(104, picker.requestCode);
        // A ByteArrayInputStream can be read through only once, so only one open of PICKED gets
        // these bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(PICKED, new ByteArrayInputStream(image));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
    }

    static Bitmap cropped() {
        // The crop writes its output under this fixed name in the cache directory. Each crop
        // overwrites it.
        return BitmapFactory.decodeFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "croppedimage").getPath());
    }

    void assertBackground() {
        assertEquals("croppedimage", activity.imageParts.get(0).getImageName());
        assertEquals("croppedimage", PreferencesStore.instance.loadImageParts("PREF_SAVED_STATE").get(0).getImageName());
        EditorTest.settle();
        Bitmap shown = ((BitmapDrawable) activity.mainImage.getDrawable()).getBitmap();
        // Sampled two pixels in from each edge, where the colour is not blended with a neighbour.
        assertEquals(Color.RED, shown.getPixel(2, shown.getHeight() / 2));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() - 3, shown.getHeight() / 2));
    }

    @Test
    public void aPickedImageIsCroppedSquareAtTheScreenWidthAndBecomesTheBackground() {
        // The centred 200 x 200 square is red and blue, with 100 px green margins at each side.
        // Red at the crop's top-left corner shows it took the centred square, not the left edge.
        pick(png(photo(400, 200)));

        assertEquals(Activity.RESULT_OK, crop());
        Bitmap cropped = cropped();
        assertEquals(MainActivity.screenWidth, cropped.getWidth());
        assertEquals(MainActivity.screenWidth, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(2, 2));
        assertEquals(Color.BLUE, cropped.getPixel(cropped.getWidth() - 3, cropped.getHeight() - 3));
        assertBackground();
    }

    @Test
    public void aCameraThumbnailIsCroppedTheSameWay() {
        activity.openCamera();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(106, camera.requestCode);
        // Without an output Uri the camera returns its thumbnail as the "data" extra. A 120 x 160
        // portrait is centre-cropped too: red x 0 to 60, y 20 to 140.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo(120, 160)));

        assertEquals(Activity.RESULT_OK, crop());
        assertEquals(MainActivity.screenWidth, cropped().getWidth());
        assertBackground();
    }

    @Test
    public void theWallpaperIsTheAvatarCroppedSixteenByNineAtTheLaunchersSize() {
        activity.findViewById(R.id.iv_wallpaper).performClick();
        File wallpaper = new File(activity.getCacheDir(), "wallpaper.png");
        assertEquals(Activity.RESULT_OK, crop());
        Bitmap written = BitmapFactory.decodeFile(wallpaper.getPath());
        assertEquals(MainActivity.screenWidth, written.getWidth());
        // Integer division, so a width of 720 gives 405.
        assertEquals(MainActivity.screenWidth * 9 / 16, written.getHeight());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        // The written 16:9 crop is scaled to the launcher's 1080 x 1920 before it is set.
        Bitmap set = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(1080, set.getWidth());
        assertEquals(1920, set.getHeight());

        // The crop's image gone before the result comes back: nothing is set.
        activity.findViewById(R.id.iv_wallpaper).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).create().get();
        // The crop has already written the file in create. Deleting it before the result is
        // delivered leaves MainActivity nothing to read.
        assertTrue(wallpaper.delete());
        shadowOf(activity).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals("Wallpaper was not set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreadableImageEndsInResult204AndItsToast() {
        // Three bytes decode as no image. The crop fails, and the first part keeps its default
        // name.
        pick(new byte[]{1, 2, 3});

        assertEquals(204, crop());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not crop the wallpaper: java.io.IOException"));
        assertEquals("1.1.png", activity.imageParts.get(0).getImageName());
    }
}
