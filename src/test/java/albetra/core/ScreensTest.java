package albetra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import albetra.core.model.ImagePart;
import albetra.rabbit_bunny.avatarsmaker.R;
import app.ui.PreferencesStore;
import app.ui.SavedAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, gallery, save and share, leaving: each job from MainActivity, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Set by start() or directly by a test; later taps and asserts act on this activity.
     */
    MainActivity activity;
    Locale locale;

    @Before
    public void setUp() {
        // vkButtonForRussianLocale changes the default locale, so it is saved here and restored
        // after each test.
        locale = Locale.getDefault();
        // Every test starts from default settings, such as span count 4 and sounds on. commit()
        // finishes the write before the activity reads it.
        prefs().edit().clear().commit();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    static SharedPreferences prefs() {
        return PreferencesStore.instance.preferences;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Every test below starts in edit mode; in the vk test this same tap hides the vk button.
        click(R.id.iv_menu);
        return activity;
    }

    void click(int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        // performClick is true only when a click listener ran, so a view with no handler fails
        // here rather than doing nothing silently.
        assertTrue(view.performClick());
        idle();
    }

    /**
     * Null when no toast has been shown since the last reset.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void settingsOpensWithStoredSpanCountAndReturns() {
        start();
        click(R.id.iv_settings);
        assertEquals(1, activity.currentScreen);
        assertEquals(View.VISIBLE, activity.settingsView.getVisibility());
        assertEquals(View.GONE, activity.mainView.getVisibility());
        // The prefs were cleared, so this is the default count.
        assertEquals("4", activity.spanCountText.getText().toString());
        click(R.id.iv_settings_toolbar_back);
        assertEquals(0, activity.currentScreen);
        assertEquals(View.VISIBLE, activity.mainView.getVisibility());
    }

    @Test
    public void spanCountStepsThreeToSixWrapsAndIsReadAtStart() {
        // Stored before start, so the grid must read it at launch.
        prefs().edit().putInt("PREF_SPAN_COUNT", 5).commit();
        start();
        GridLayoutManager grid = (GridLayoutManager) activity.slaveRecycler.getLayoutManager();
        assertEquals(5, grid.getSpanCount());
        // Steps from 5: 6, then wraps to 3, then 4. Each step is checked on the grid, the pref and
        // the label.
        int[] expected = {6, 3, 4};
        for (int count : expected) {
            click(R.id.btn_span_count);
            assertEquals(count, grid.getSpanCount());
            assertEquals(count, prefs().getInt("PREF_SPAN_COUNT", 0));
            assertEquals(String.valueOf(count), activity.spanCountText.getText().toString());
        }
    }

    @Test
    public void settingsRowsToggleAndOpen() {
        start();
        click(R.id.iv_settings);
        CheckBox sounds = activity.findViewById(R.id.cb_settings_play_sounds);
        CheckBox debug = activity.findViewById(R.id.cb_settings_debug_mode);
        assertTrue(sounds.isChecked());
        // The row button and the checkbox itself both toggle the same pref.
        click(R.id.btn_settings_play_sounds);
        assertFalse(prefs().getBoolean("PREF_PLAY_SOUNDS", true));
        assertFalse(sounds.isChecked());
        click(sounds);
        assertTrue(prefs().getBoolean("PREF_PLAY_SOUNDS", false));
        assertTrue(sounds.isChecked());

        // Unchecked at start, so the first tap turns debug mode on.
        assertFalse(debug.isChecked());
        click(R.id.btn_settings_debug_mode);
        assertTrue(prefs().getBoolean("PREF_DEBUG_MODE", false));
        assertTrue(debug.isChecked());
        click(debug);
        assertFalse(prefs().getBoolean("PREF_DEBUG_MODE", true));
        assertFalse(debug.isChecked());

        click(R.id.btn_rate_app);
        // Rating ends in the install-market error toast here.
        assertEquals(activity.getString(R.string.error_install_market), toast());

        click(R.id.btn_share_app);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_text, activity.getString(R.string.app_tag),
                activity.getString(R.string.developer_tag), activity.getString(R.string.application_id)),
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Text only: no attachment, unlike the picture share below.
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        click(R.id.btn_purchases);
        assertTrue(activity.dialog.isShowing());
        // Dismissed so the next click reaches the activity.
        activity.dialog.dismiss();

        click(R.id.btn_other_apps);
        // Screens seen here: 0 main, 1 settings, 2 gallery, 3 other apps.
        assertEquals(3, activity.currentScreen);
        assertEquals(View.VISIBLE, activity.bannersView.getVisibility());
    }

    void enterCode(String code) {
        // Without this, toast() would still show an earlier toast when a code shows none, as "255"
        // must.
        ShadowToast.reset();
        click(R.id.tv_version);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_code)).setText(code);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Moves the looper clock 600 ms, so results posted with a delay up to that also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void codeDialogBranches() {
        start();
        click(R.id.iv_settings);
        // Empty, too short and non-numeric input all give the same toast.
        for (String wrong : Arrays.asList("", "12", "x1")) {
            enterCode(wrong);
            assertEquals(wrong, activity.getString(R.string.incorrect_code), toast());
        }
        assertEquals(View.GONE, activity.debugModeButton.getVisibility());
        enterCode("255");
        assertEquals(View.VISIBLE, activity.debugModeButton.getVisibility());
        assertNull(toast());

        assertFalse(activity.isEditable);
        enterCode("103");
        assertTrue(activity.isEditable);
        assertEquals("All packs unlocked", toast());
    }

    SavedAdapter.SavedHolder slot(int position) {
        // The recycler makes no holders until measured and laid out. 720x4000 px is tall enough
        // for every slot, so the lookup is not null.
        activity.galleryRecycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        activity.galleryRecycler.layout(0, 0, 720, 4000);
        return (SavedAdapter.SavedHolder) activity.galleryRecycler.findViewHolderForAdapterPosition(position);
    }

    static List<String> names(List<ImagePart> parts) {
        List<String> names = new ArrayList<>();
        for (ImagePart part : parts) {
            // Parts are compared as "name/color" strings, so the asserts do not depend on how
            // ImagePart defines equals.
            names.add(part.getImageName() + "/" + part.getColor());
        }
        return names;
    }

    @Test
    public void gallerySavesRestoresDeletesAndReturns() {
        start();
        click(R.id.iv_gallery);
        assertEquals(2, activity.currentScreen);
        assertEquals(4, activity.galleryRecycler.getAdapter().getItemCount());
        List<String> current = names(activity.imageParts);

        click(slot(0).savedImage);
        assertEquals(current, names(activity.savedImages.get(0)));
        // Kept to prove that undo writes back exactly the same stored text.
        String stored = prefs().getString("PREF_SAVED_IMAGES", "");

        // Changes the picture, so loading the slot visibly restores it.
        activity.updateLayer(1, "clear");
        // A filled slot loads its picture and goes back to the main screen.
        click(slot(0).savedImage);
        assertEquals(0, activity.currentScreen);
        assertEquals(current, names(activity.imageParts));

        click(R.id.iv_gallery);
        click(slot(0).deleteButton);
        assertTrue(activity.savedImages.get(0).isEmpty());
        // The Snackbar's undo action.
        click(activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action));
        assertEquals(current, names(activity.savedImages.get(0)));
        assertEquals(stored, prefs().getString("PREF_SAVED_IMAGES", ""));

        // Online, but the ad stand-in holds no video.
        click(R.id.btn_add_slots);
        assertEquals(activity.getString(R.string.error_load_rewarded), toast());
        // With no network, a different message is shown.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        click(R.id.btn_add_slots);
        assertEquals(activity.getString(R.string.error_saved_connect_internet), toast());

        click(R.id.iv_gallery_toolbar_back);
        assertEquals(0, activity.currentScreen);
    }

    @Test
    public void undoPutsTheRemovedPartsBackIntoTheirOwnSlot() {
        List<List<ImagePart>> slots = new ArrayList<>();
        // Null marks an empty fourth slot.
        for (String name : Arrays.asList("1.1.png", "1.2.png", "1.3.png", null)) {
            slots.add(name == null ? new ArrayList<ImagePart>() : new ArrayList<>(Arrays.asList(new ImagePart(name))));
        }
        // Stored before start, so the gallery loads these four slots.
        PreferencesStore.instance.saveImagePartsGroups("PREF_SAVED_IMAGES", slots);
        String stored = prefs().getString("PREF_SAVED_IMAGES", "");
        start();
        click(R.id.iv_gallery);
        click(slot(1).deleteButton);
        assertTrue(activity.savedImages.get(1).isEmpty());
        // The adapter's own list is emptied too, not only the activity's.
        assertEquals(0, ((SavedAdapter) activity.galleryRecycler.getAdapter()).items.get(1).size());
        click(activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action));
        // Every slot is checked: undo must put the parts back in slot 1, not shift them into
        // another slot.
        for (int i = 0; i < 4; i++) {
            assertEquals(names(slots.get(i)), names(activity.savedImages.get(i)));
            assertEquals(names(slots.get(i)), names(((SavedAdapter) activity.galleryRecycler.getAdapter()).items.get(i)));
        }
        assertEquals(stored, prefs().getString("PREF_SAVED_IMAGES", ""));
    }

    /**
     * Name of the first part that is a stock background ("1.") or a saved copy ("saved"); null if
     * there is none.
     */
    static String background(List<ImagePart> parts) {
        for (ImagePart part : parts) {
            String name = part.getImageName();
            if (name != null && (name.startsWith("1.") || name.startsWith("saved"))) {
                return name;
            }
        }
        return null;
    }

    @Test
    public void savedPhotoBackgroundIsCopiedOrFallsBackToDefault() throws IOException {
        start();
        activity.updateLayer(0, "croppedimage");
        File photo = new File(activity.getCacheDir(), "croppedimage");
        // With the photo gone, the copy fails: the slot keeps "1.1.png" and shows the error toast.
        photo.delete();
        click(R.id.iv_gallery);
        click(slot(2).savedImage);
        assertEquals("1.1.png", background(activity.savedImages.get(2)));
        assertEquals(activity.getString(R.string.error_saving_background), toast());

        // Now the copy succeeds. It is named after the slot, so slot 3 gives "saved3".
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        click(slot(3).savedImage);
        assertEquals("saved3", background(activity.savedImages.get(3)));
        File copy = new File(activity.getFilesDir(), "saved images/saved3");
        assertEquals(Arrays.toString(new byte[]{1, 2, 3}), Arrays.toString(Files.readAllBytes(copy.toPath())));
    }

    /** A folder the picker hands back: each created document is a file in dir. */
    public static class FolderProvider extends DocumentsProvider {
        /**
         * Static because the test makes the provider; it must be set before the picker result
         * arrives.
         */
        static File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String createDocument(String parent, String mimeType, String name) {
            // The name serves as the id, so openDocument opens dir/name.
            return name;
        }

        @Override
        public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(dir, id), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean isChildDocument(String parent, String id) {
            // Lets any id count as inside the picked tree.
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            return null;
        }

        @Override
        public Cursor queryDocument(String id, String[] projection) {
            return null;
        }

        @Override
        public Cursor queryChildDocuments(String parent, String[] projection, String sortOrder) {
            return null;
        }
    }

    @Test
    public void saveButtonWritesThePngIntoThePickedFolder() {
        start();
        click(R.id.iv_save);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The request code the activity gives the folder picker.
        assertEquals(109, picker.requestCode);

        FolderProvider.dir = activity.getFilesDir();
        ProviderInfo info = new ProviderInfo();
        info.authority = "test.folder";
        info.exported = true;
        info.grantUriPermissions = true;
        // DocumentsProvider.attachInfo refuses a provider that is not exported, does not grant URI
        // permissions or is not guarded by MANAGE_DOCUMENTS on both read and write.
        info.readPermission = info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        FolderProvider provider = new FolderProvider();
        provider.attachInfo(activity, info);
        ShadowContentResolver.registerProviderInternal("test.folder", provider);
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.folder", "root");
        // Hands the tree straight back, as if the user had picked it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));

        File[] pngs = activity.getFilesDir().listFiles((d, name) -> name.endsWith(".png"));
        // Exactly one PNG, and it must decode as an image.
        assertEquals(1, pngs.length);
        assertNotNull(BitmapFactory.decodeFile(pngs[0].getPath()));
        assertEquals(activity.getString(R.string.file_saved_successfully), toast());
    }

    @Test
    public void shareSendsThePngThroughTheFileProvider() {
        start();
        click(R.id.iv_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("albetra.rabbit_bunny.avatarsmaker.provider", uri.getAuthority());
        // Without the read grant the receiving app could not open the URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNotNull(BitmapFactory.decodeFile(new File(activity.getCacheDir(), "shared/shared_files.png").getPath()));
    }

    @Test
    public void backReturnsToMainThenTheOtherAppsDialogLeaves() {
        start(); // first start: count 1, odd
        click(R.id.iv_settings);
        // Back from settings returns to main and does not finish.
        activity.onBackPressed();
        assertEquals(0, activity.currentScreen);
        assertFalse(activity.isFinishing());

        // At an odd start count, back shows the other-apps dialog.
        activity.onBackPressed();
        click(activity.dialog.findViewById(R.id.tv_dialog_apps_install));
        // Installing closes the dialog and clears the field.
        assertNull(activity.dialog);
        assertEquals(activity.getString(R.string.error_install_market), toast());
        activity.onBackPressed();
        click(activity.dialog.findViewById(R.id.tv_dialog_apps_cancel));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogFollowsStartCountAndNetwork() {
        // Start raises the count to 2. An even count gives the rate dialog, which has no install
        // row.
        prefs().edit().putInt("PREF_APP_STARTED", 1).commit();
        start();
        assertEquals(2, activity.appStartCount);
        activity.onBackPressed();
        assertNull(activity.dialog.findViewById(R.id.tv_dialog_apps_install));
        click(activity.dialog.findViewById(R.id.btn_dialog_rate));
        assertEquals(activity.getString(R.string.error_install_market), toast());
        assertNull(activity.dialog);
        activity.onBackPressed();
        click(activity.dialog.findViewById(R.id.tv_dialog_rate_yes));
        assertTrue(activity.isFinishing());

        // Prefs are not cleared between these starts, so the count reaches 3, which is odd and
        // gives the other-apps dialog.
        start();
        assertEquals(3, activity.appStartCount);
        activity.onBackPressed();
        assertNotNull(activity.dialog.findViewById(R.id.tv_dialog_apps_install));
        activity.dialog.dismiss();

        start();
        // Offline, back finishes at once.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "ru")
    public void vkButtonForRussianLocale() {
        Locale.setDefault(new Locale("ru"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, activity.vkButton.getVisibility());
        click(R.id.iv_vk);
        assertEquals(activity.getString(R.string.error_browser), toast());
        // In edit mode the action buttons take its place.
        click(R.id.iv_menu);
        assertEquals(View.GONE, activity.vkButton.getVisibility());
        // English hides the button.
        Locale.setDefault(Locale.ENGLISH);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, activity.vkButton.getVisibility());
    }
}
