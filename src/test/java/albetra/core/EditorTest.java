package albetra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import albetra.core.model.ImageItem;
import albetra.core.model.ImagePart;
import albetra.rabbit_bunny.avatarsmaker.R;
import app.imageloader.ImageHandlerThread;
import app.ui.AvatarImageUtils;
import app.ui.BackgroundMenuClickListener;
import app.ui.ItemAdapter;
import app.ui.PreferencesStore;

import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The editor: each job from MainActivity on the placeholder parts, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorTest {
    MainActivity activity;

    @Before
    public void setUp() {
        freshApp();
    }

    /** App fills static lists once per process; each test gets a fresh scan and preferences. */
    static void freshApp() {
        App.imageItems.clear();
        App.unmatchedPartIndices.clear();
        PreferencesStore.instance = null;
        ((App) RuntimeEnvironment.getApplication()).onCreate();
    }

    MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the background executor and runs what it posted, until neither has work. */
    static void settle() {
        // Loops until the completed count catches up with the submitted count. Main-looper work
        // run by idle() can submit more tasks, so the check repeats after each idle. Each wait is
        // capped at 1000 rounds of 10 ms.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) App.cacheManager.executor;
        do {
            for (int i = 0; i < 1000 && executor.getCompletedTaskCount() < executor.getTaskCount(); i++) {
                SystemClock.sleep(10);
            }
            idle();
        } while (executor.getCompletedTaskCount() < executor.getTaskCount());
    }

    static View cell(RecyclerView recycler, int position) {
        // The holder only exists once its position is scrolled into view and the list is laid out
        // again; otherwise findViewHolderForAdapterPosition returns null.
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(recycler.getHeight(), View.MeasureSpec.EXACTLY));
        recycler.layout(recycler.getLeft(), recycler.getTop(), recycler.getRight(), recycler.getBottom());
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    void tab(int position) {
        assertTrue(cell(activity.masterRecycler, position).performClick());
        idle();
    }

    List<String> cells() {
        return ((ItemAdapter) activity.slaveRecycler.getAdapter()).items;
    }

    void tap(String item) {
        assertTrue(cell(activity.slaveRecycler, cells().indexOf(item)).performClick());
        settle();
    }

    String part(int layer) {
        return activity.imageParts.get(layer).getImageName();
    }

    Bitmap shown() {
        return ((BitmapDrawable) activity.mainImage.getDrawable()).getBitmap();
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    static List<String> names(List<ImagePart> parts) {
        List<String> names = new ArrayList<>();
        for (ImagePart part : parts) names.add(part.getImageName());
        return names;
    }

    /**
     * Index 9's default, 10.1_3.1.png, links to layer 3, which is how index 2 gets 3.1.png.
     */
    static final List<String> DEFAULTS = Arrays.asList("1.1.png", "2.1.png", "3.1.png", "4.1.png", "5.1.png",
            "6.1.png", "7.1.png", "8.1.png", "9.1.png", "10.1_3.1.png", "11.1.png", "12.1.png", "13.1.png", "14.1.png");

    @Test
    public void firstStartShowsEachLayersFirstPartAndARestartShowsTheSavedAvatar() {
        start();
        assertEquals(DEFAULTS, names(activity.imageParts));
        Bitmap first = shown();
        assertFalse(first.sameAs(Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888)));

        tab(1);
        tap("2.2.png");
        Bitmap changed = shown();
        assertFalse(changed.sameAs(first));

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("2.2.png", part(1));
        assertTrue(shown().sameAs(changed));
    }

    @Test
    public void aLayerTabListsItsCellsAPartFillsTheLayerAndDeleteClearsIt() {
        start();
        assertEquals(Arrays.asList("delete", "color", "image background", "1.1.png", "1.2.png", "1.3.png"), cells());
        tab(1);
        assertEquals(1, activity.selectedLayer);
        assertEquals(Arrays.asList("delete", "color", "2.1.png", "2.2.png", "2.3.png"), cells());

        tap("2.3.png");
        assertEquals("2.3.png", part(1));
        assertEquals("2.3.png", PreferencesStore.instance.loadImageParts("PREF_SAVED_STATE").get(1).getImageName());
        assertNull(activity.renderRequest);

        tap("delete");
        assertNull(part(1));
        assertNull(PreferencesStore.instance.loadImageParts("PREF_SAVED_STATE").get(1).getImageName());
    }

    @Test
    public void aLinkedPartFillsItsOtherLayerWhichIsClearedWhenThePartIsReplaced() {
        start();
        tab(8);
        // Tab 8 is layer 10 because layer 3 has no preview and so has no tab.
        assertEquals("10.0.png", App.imageItems.get(8).preview);
        tap("10.3.png");
        assertEquals("10.3.png", part(9));
        // 10.3.png has no linked part, so layer 3 is left empty.
        assertNull(part(2));
        tap("10.2_3.2.png");
        assertEquals("10.2_3.2.png", part(9));
        assertEquals("3.2.png", part(2));
        tap("delete");
        assertNull(part(9));
        assertNull(part(2));
    }

    @Test
    public void aPickedColourRecoloursTheLayerAndTheTenRecentColoursReapply() {
        start();
        tab(1);
        tap("color");
        assertEquals(View.VISIBLE, activity.colorLayout.getVisibility());
        assertEquals(View.GONE, activity.partsLayout.getVisibility());

        ColorPickerView picker = activity.findViewById(R.id.color_picker_view);
        ColorListener picked = (ColorListener) picker.colorListener;
        // A pick with the second argument false changes nothing: the palette stays empty and the
        // layer keeps -1, meaning no colour.
        picked.onColorSelected(0xFF00FF00, false);
        assertEquals(0, activity.paletteLayout.getChildCount());
        assertEquals(-1, activity.imageParts.get(1).getColor());
        for (int i = 0; i < 11; i++) {
            // Eleven picks with distinct red values, marked true. The palette keeps the ten most
            // recent, newest first.
            picked.onColorSelected(0xFF000000 | (i * 20) << 16, true);
            settle();
        }
        assertEquals(10, activity.paletteLayout.getChildCount());
        int newest = ((ColorDrawable) activity.paletteLayout.getChildAt(0).getBackground()).getColor();
        assertEquals(newest, activity.imageParts.get(1).getColor());
        assertEquals(newest, PreferencesStore.instance.loadImageParts("PREF_SAVED_STATE").get(1).getColor());

        View older = activity.paletteLayout.getChildAt(5);
        assertTrue(older.performClick());
        settle();
        assertEquals(((ColorDrawable) older.getBackground()).getColor(), activity.imageParts.get(1).getColor());
        assertNotEquals(newest, activity.imageParts.get(1).getColor());

        assertTrue(activity.findViewById(R.id.iv_color_close).performClick());
        assertEquals(View.GONE, activity.colorLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.partsLayout.getVisibility());
    }

    @Test
    public void imageBackgroundOpensGalleryOrCameraOnceTheirPermissionIsGiven() {
        start();
        tap("image background");
        ShadowActivity shadow = shadowOf(activity);
        PopupMenu menu = new PopupMenu(activity, activity.mainImage);
        menu.inflate(R.menu.background_popup);
        BackgroundMenuClickListener listener = new BackgroundMenuClickListener(activity);

        listener.onMenuItemClick(menu.getMenu().getItem(0));
        // The gallery item (0) asks for permission with code 103, the camera item (1) with 105.
        assertEquals(103, shadow.getLastRequestedPermission().requestCode);
        listener.onMenuItemClick(menu.getMenu().getItem(1));
        assertEquals(105, shadow.getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(105, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting the camera permission starts the capture with code 106.
        assertEquals(106, shadow.getNextStartedActivityForResult().requestCode);
        // Storage is granted directly, so the gallery opens at once (code 104) without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        listener.onMenuItemClick(menu.getMenu().getItem(0));
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(104, gallery.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
    }

    @Test
    public void partsAfterTheFirstTenAreLockedAndOpenTheAddItemDialog() {
        start();
        tab(4);
        // Layer 6 has delete, color and twelve parts.
        assertEquals(14, cells().size());
        // The first ten parts are free; from 6.11.png on, a lock icon shows.
        View free = cell(activity.slaveRecycler, cells().indexOf("6.10.png"));
        assertEquals(View.GONE, free.findViewById(R.id.iv_unlock_market).getVisibility());
        View locked = cell(activity.slaveRecycler, cells().indexOf("6.11.png"));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.iv_unlock_market).getVisibility());

        tap("6.11.png");
        // A locked part leaves the layer unchanged and is kept as pending until it is unlocked.
        assertEquals("6.1.png", part(5));
        assertEquals("6.11.png", activity.pendingPathValue);
        AlertDialog dialog = activity.dialog;
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btn_dialog_watch).performClick());
        idle();
        assertFalse(dialog.isShowing());
        // No rewarded ad loads in tests, so "watch" closes the dialog with an error toast.
        assertEquals(activity.getString(R.string.error_load_rewarded), ShadowToast.getTextOfLatestToast());

        tap("6.11.png");
        assertTrue(activity.dialog.findViewById(R.id.btn_dialog_buy).performClick());
        idle();
        assertTrue(activity.dialog.isShowing());
        assertTrue(activity.dialog.findViewById(R.id.lv_purchases) != null);
    }

    @Test
    public void randomPicksAPartPerLayerAndResetBringsTheDefaultsBack() {
        start();
        assertTrue(activity.randomButton.performClick());
        // The button stays disabled until the random pick has been rendered.
        assertFalse(activity.randomButton.isEnabled());
        settle();
        assertTrue(activity.randomButton.isEnabled());
        assertEquals(14, activity.imageParts.size());
        for (int i = 0; i < 14; i++) {
            String name = part(i);
            // Layer 3 is filled only through a linked part of layer 10, so it may be empty.
            assertTrue(name, i == 2 ? name == null || name.startsWith("3.") : name.startsWith((i + 1) + "."));
        }
        assertEquals(names(activity.imageParts), names(PreferencesStore.instance.loadImageParts("PREF_SAVED_STATE")));

        assertTrue(activity.findViewById(R.id.iv_reset).performClick());
        settle();
        assertEquals(DEFAULTS, names(activity.imageParts));
    }

    @Test
    public void theMenuButtonTogglesTheActionButtonsAndATapLeavesAnEffect() {
        start();
        View[] buttons = {activity.galleryButton, activity.saveButton, activity.settingsButton, activity.rateButton,
                activity.shareButton, activity.appsButton, activity.wallpaperButton};
        for (View button : buttons) assertEquals(View.GONE, button.getVisibility());

        assertTrue(activity.menuButton.performClick());
        // Two seconds lets the show and hide animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.inEditMode);
        for (View button : buttons) assertEquals(View.VISIBLE, button.getVisibility());

        assertTrue(activity.menuButton.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.inEditMode);
        for (View button : buttons) assertEquals(View.GONE, button.getVisibility());

        int children = activity.parentLayout.getChildCount();
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 200, 0));
        // A tap adds one view, the touch effect, to the parent layout.
        assertEquals(children + 1, activity.parentLayout.getChildCount());
    }

    @Test
    public void aColourPaintsTheRecolourableLayerWholeAndOnlyFiltersOthers() {
        start();
        for (String name : new String[]{"13.1.png", "2.1.png"}) {
            ImagePart part = new ImagePart(name);
            part.setColor(0xFF2080FF);
            activity.imageParts = new ArrayList<>(Arrays.asList(part));
            activity.renderImage();
            settle();
            int opaque = 0, inColour = 0;
            for (int pixel : pixels(shown())) {
                if (pixel >>> 24 == 0xFF) opaque++;
                if (pixel == 0xFF2080FF) inColour++;
            }
            assertTrue(opaque > 0);
            // Only 13.1.png is recoloured whole, so every opaque pixel is the colour. 2.1.png is
            // only filtered, so some opaque pixels differ.
            assertEquals(name, name.equals("13.1.png"), inColour == opaque);
        }
    }

    @Test
    public void aTintedPartKeepsItsLastRowAndColumnAndANameWithoutANumberStillRenders() {
        start();
        int[] visible = new int[2];
        for (int i = 0; i < 2; i++) {
            ImagePart part = new ImagePart("13.1.png");
            // -1 renders untinted. An equal count of visible pixels shows tinting drops no edge
            // row or column.
            part.setColor(i == 0 ? -1 : 0xFF2080FF);
            activity.imageParts = new ArrayList<>(Arrays.asList(part));
            activity.renderImage();
            settle();
            for (int pixel : pixels(shown())) if (pixel != 0) visible[i]++;
        }
        assertEquals(visible[0], visible[1]);

        // Seeds the cache under "mainhat.png" so a part named hat.png, which has no layer number,
        // has a bitmap; the render must still finish.
        activity.bitmapCache.putBitmap("mainhat.png", shown());
        ImagePart hat = new ImagePart("hat.png");
        hat.setColor(0xFF2080FF);
        activity.imageParts = new ArrayList<>(Arrays.asList(hat));
        activity.renderImage();
        settle();
        assertNull(activity.renderRequest);
    }

    @Test
    public void aCropKeepsTheLastColumnAndRowOfContent() {
        Bitmap line = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Content spans column 3 and rows 2 to 5, so the crop is 1 wide and 4 high: the last
        // column and row are kept.
        line.setPixel(3, 2, 0xFF000000);
        line.setPixel(3, 5, 0xFF000000);
        Bitmap cropped = AvatarImageUtils.cropToContent(line);
        assertEquals(1, cropped.getWidth());
        assertEquals(4, cropped.getHeight());
    }

    @Test
    public void theImageThreadDeliversTheBitmapCachedUnderItsHolder() {
        start();
        ItemAdapter.ItemHolder holder = (ItemAdapter.ItemHolder) activity.slaveRecycler.findViewHolderForAdapterPosition(0);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The loader looks the bitmap up under String.valueOf(holder).
        activity.bitmapCache.putBitmap(String.valueOf(holder), bitmap);
        activity.imageLoader.pendingRequests.put(holder, new ImageHandlerThread.Entry());
        // The worker removes the holder's entry once it delivers, which ends the wait below.
        activity.imageLoader.workerHandler.obtainMessage(0, holder).sendToTarget();
        for (int i = 0; i < 500 && !activity.imageLoader.pendingRequests.isEmpty(); i++) {
            SystemClock.sleep(10);
            idle();
        }
        assertTrue(activity.imageLoader.pendingRequests.isEmpty());
        assertSame(bitmap, ((BitmapDrawable) holder.imageView.getDrawable()).getBitmap());
    }

    @Test
    public void theAssetScanRecordsALayerWithoutPreviewAndSortsByNumber() {
        // Index 2, layer 3, has no preview image.
        assertEquals(Arrays.asList(2), App.unmatchedPartIndices);
        List<String> previews = new ArrayList<>();
        for (ImageItem item : App.imageItems) previews.add(item.preview);
        assertEquals(Arrays.asList("1.0.png", "2.0.png", "4.0.png", "5.0.png", "6.0.png", "7.0.png", "8.0.png",
                "9.0.png", "10.0.png", "11.0.png", "12.0.png", "13.0.png", "14.0.png"), previews);
        // Sorted by number, so 6.10.png follows 6.9.png rather than 6.1.png.
        assertEquals(Arrays.asList("6.1.png", "6.2.png", "6.3.png", "6.4.png", "6.5.png", "6.6.png", "6.7.png",
                "6.8.png", "6.9.png", "6.10.png", "6.11.png", "6.12.png"), App.imageItems.get(4).items);
        assertEquals(Arrays.asList("10.1_3.1.png", "10.2_3.2.png", "10.3.png"), App.imageItems.get(8).items);
    }

    @Test
    public void partsSortByLayerWithTheSavedOneFirstAndAGapGetsAPlaceholder() {
        List<ImagePart> parts = new ArrayList<>();
        for (String name : new String[]{"10.3.png", "saved0", "9.2.png", "1.1.png"}) parts.add(new ImagePart(name));
        AvatarImageUtils.sortPartsByIndex(parts);
        // A name with no layer number sorts first.
        assertEquals(Arrays.asList("saved0", "1.1.png", "9.2.png", "10.3.png"), names(parts));

        parts.clear();
        for (String name : new String[]{"1.1.png", "2.3.png", "4.2.png", "5.1.png"}) parts.add(new ImagePart(name));
        AvatarImageUtils.insertPlaceholderParts(parts);
        // The gap at layer 3 gets a placeholder whose name is null.
        assertEquals(Arrays.asList("1.1.png", "2.3.png", null, "4.2.png", "5.1.png"), names(parts));
    }

    @Test
    public void aColourGoesToTheTabsLayerPastTheHiddenOneAndToItsLinkedLayer() {
        start();
        tab(2);
        // Tab 2 is layer 4 (index 3), because hidden layer 3 has no tab.
        MainActivity.changeColor(activity, 0xFF123456);
        assertEquals(0xFF123456, activity.imageParts.get(3).getColor());
        assertEquals(-1, activity.imageParts.get(2).getColor());

        tab(8);
        MainActivity.changeColor(activity, 0xFF654321);
        assertEquals(0xFF654321, activity.imageParts.get(9).getColor());
        // The linked layer 3 takes the same colour.
        assertEquals(0xFF654321, activity.imageParts.get(2).getColor());
        // Lets the background render finish before the test ends.
        settle();
    }
}
