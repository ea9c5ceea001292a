/*
 * Runs the avatar editor: imageParts holds one ImagePart per layer, the master recycler picks a
 * layer, the slave recycler picks parts or colours for it, and each colour or layer change is
 * saved to preferences and then rendered off the main thread through ImageRenderRequest. Four
 * included screens (editor, settings, gallery, banners) are switched by setting currentScreen and
 * calling updateScreenVisibility. onCreate loads preferences, moves old purchases into the
 * unlocked list, builds views and listeners and restores the saved avatar. onResume attaches
 * listeners to the image loader, billing, banner, ad and recorder objects; onPause, onStop and
 * onDestroy detach them again. Camera, picker, crop, folder and screen-capture results come back
 * through onActivityResult by request code, and permission grants through
 * onRequestPermissionsResult.
 */
package albetra.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import albetra.core.model.BannerItem;
import albetra.core.model.BoughtPart;
import albetra.core.model.ImageItem;
import albetra.core.model.ImagePart;
import albetra.rabbit_bunny.avatarsmaker.R;

import com.google.android.material.snackbar.Snackbar;
import com.ironsource.mediationsdk.IronSource;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;
import com.theartofdev.edmodo.cropper.CropImage;
import com.yandex.metrica.YandexMetrica;

import app.ui.AdapterGrowTask;
import app.ui.AvatarImageUtils;
import app.ui.BackgroundImageLoader;
import app.ui.BannerAdapter;
import app.ui.BannerCheckTask;
import app.ui.BannerJsonCallback;
import app.ui.BannerLoader;
import app.ui.BannerManager;
import app.ui.BitmapRequest;
import app.ui.BoughtDialogTask;
import app.ui.CodeEntryClickListener;
import app.ui.ConnectedActionClick;
import app.ui.DebugModeCheckListener;
import app.ui.DebugModeToggleListener;
import app.ui.CloseListener;
import app.ui.FacebookShareClickListener;
import app.ui.FolderPickerClick;
import app.ui.HideViewClickListener;
import app.ui.ImageAnimationTask;
import app.ui.ItemAdapter;
import app.ui.ImageComposeTask;
import app.ui.ImageRenderRequest;
import app.ui.LaunchClick;
import app.ui.MainActivityBinder;
import app.ui.MenuLayoutRunnable;
import app.ui.ModeSwitchClick;
import app.ui.OpenVkLinkClick;
import app.ui.OpenDialogClickListener;
import app.ui.PlaySoundsClickListener;
import app.ui.PreferencesStore;
import app.ui.PurchaseAdapter;
import app.ui.PurchaseDialogListener;
import app.ui.RandomizeClickListener;
import app.ui.RateClickListener;
import app.ui.RecentColorListener;
import app.ui.RefreshClick;
import app.ui.RefreshClickListener;
import app.ui.RotateMenuClickListener;
import app.ui.ScaledBackgroundLoader;
import app.ui.ScreenRecordClickListener;
import app.ui.ScreenRecorder;
import app.ui.ShareAppClickListener;
import app.ui.ShareClickListener;
import app.ui.ShareInstagramListener;
import app.ui.ShareVideoClick;
import app.ui.ShareYoutubeListener;
import app.ui.SpanCountClickListener;
import app.ui.SpanResetListener;
import app.ui.StoragePermissionClickListener;
import app.ui.ToggleViewClickListener;
import app.ui.WallpaperSetClickListener;
import app.ads.AdCleanup;
import app.ads.AdManager;
import app.billing.BillingManager;
import app.imageloader.BitmapLruCache;
import app.imageloader.ImageHandlerThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Главный класс приложению
 */

public class MainActivity extends Activity implements ItemAdapter.Host {

    public int currentScreen = 0; //host screen - values: 0 (main), 1 (settings), 2 (gallery), 3 (banners)

    // ANIMATION
    public Animation blinkAnimation;

    /**
     * Background thread that loads recycler thumbnails into bitmapCache; created and started in
     * onCreate, given hostViewListener in onResume, and stripped of its listener and cancelled in
     * onPause, onStop and onDestroy so no result reaches a paused activity.
     */
    public ImageHandlerThread<RecyclerView.ViewHolder> imageLoader;

    /**
     * Static screen size and orientation, filled in onCreate from the default display;
     * composeAvatar, renderImage and the crop size requests all read these values.
     */
    public static int screenHeight;
    public static int screenWidth;
    public static int screenOrientation;

    /**
     * masterRecycler lists one preview per ImageItem in a horizontal row; slaveRecycler lists the
     * entries of the selected layer in a grid whose span count comes from PREF_SPAN_COUNT.
     */
    public RecyclerView masterRecycler;
    public RecyclerView slaveRecycler;

    // для добавления "клика" по экрану
    public RelativeLayout parentLayout;

    /**
     * Static typeface loaded in onCreate; the static showPurchasesDialog and the exit dialogs read
     * it, so they need onCreate to have run first.
     */
    public static Typeface font;

    /**
     * Index i holds layer number i + 1 as written in part file names, so a name such as "4.2.png"
     * belongs at index 3. loadDefaultParts and onCreate replace the whole list, so a reference
     * kept from before no longer sees later edits.
     */
    public List<ImagePart> imageParts = new ArrayList<>();

    public ImageView mainImage;
    public ImageView purchasesButton;
    public ImageView appsButton;
    public ImageView rateButton;
    public ImageView vkButton;
    public ImageView menuButton;
    public ImageView galleryButton;
    public ImageView settingsButton;
    public ImageView shareButton;
    public ImageView saveButton;
    public ImageView screenRecordButton;
    public ImageView randomButton;
    public ImageView wallpaperButton;

    public LinearLayout colorLayout;
    public LinearLayout paletteLayout;
    public LinearLayout partsLayout;
    public LinearLayout menuLayout;

    /**
     * Each entry is one gallery slot, an empty list until filled; the slot count starts from
     * PREF_SAVED_COUNT (default 4) and each gallery reward adds two.
     */
    public List<List<ImagePart>> savedImages; // for gallery mode

    public View mainView;
    public View settingsView;
    public View galleryView;

    public View bannersView;
    public RecyclerView bannersRecycler;
    public RecyclerView galleryRecycler;

    /**
     * Tab index picked in the master recycler; setupLayerAdapter uses it directly as an index into
     * App.imageItems, while changeColor first shifts it past unmatchedPartIndices.
     */
    public int selectedLayer = 0;

    public View shareView;
    public TextView videoLengthText;
    public TextView videoSizeText;

    /**
     * Launch counter loaded and incremented in onCreate; onBackPressed uses its parity to choose
     * which exit dialog to show.
     */
    public int appStartCount;

    /**
     * Used only from LOLLIPOP up to but not including Q, where onCreate creates it; on Q and later
     * recording runs in ScreenRecorderService and reports back through recorderReceiver.
     */
    @TargetApi(21)
    public ScreenRecorder screenRecorder;
    /**
     * Set by showShareView; request 108 copies this file into the picked folder and permission
     * result 102 passes it to saveVideoToGallery.
     */
    public String videoPath; // for share - video file to be shared

    /**
     * isEditable is handed to the slave ItemAdapter; inEditMode decides in fadeOutView whether the
     * toolbar buttons or the vk button fade back in.
     */
    public boolean isEditable = false;
    public boolean inEditMode = false;

    public BitmapLruCache bitmapCache;

    //PURCHASES
    public BillingManager billingManager;

    //SETTINGS
    public TextView spanCountText;
    public CheckBox playSoundsCheckBox;
    public LinearLayout debugModeButton;

    /**
     * Only the Q and later path uses this flag: the receiver sets it on RECORDER_STARTED and
     * clears it on RECORDER_STOPPED, and releaseRecording reads it.
     */
    public boolean isRecording = false;

    public String pendingPathValue = null;

    /**
     * At most one live render request is kept; renderImage cancels the previous one before
     * starting another, and onResume reattaches renderListener if it was cleared.
     */
    public ImageRenderRequest renderRequest = null;

    //DIALOG
    public AlertDialog dialog = null;

    //DISPATCH TOUCH EVENTS
    public long lastTouchTime = 0L;

    //SCREEN RECORDER
    @TargetApi(29)
    public BroadcastReceiver recorderReceiver;

    /**
     * Ad container, app banner image and banner frame, found in onCreate; BannerLoader is posted
     * on adViewContainer when ads are not removed.
     */
    public FrameLayout adViewContainer;
    public ImageView bannerImage;
    public FrameLayout appAdBanner;

    /**
     * Kept as final fields so releaseRecording can null the billing and render references and
     * onResume can reattach the same instances.
     */
    public final BillingManager.ErrorListener billingErrorListener = new BillingErrorHandler(this);

    public final ImageRenderRequest.DoneListener renderListener = new RenderDoneListener(this);

    /**
     * Installed as BannerManager.bannerListener in onCreate and onResume and cleared in
     * unregisterAds.
     */
    public final BannerManager.BannerListener activityCallback = new ActivityCallback(this);

    public final ImageHandlerThread.Listener<RecyclerView.ViewHolder> hostViewListener = new ImageHandlerThread.Listener<RecyclerView.ViewHolder>() {
    };

    /**
     * Handed to AdManager.instance.callback in onResume; onReward is called through it, either
     * directly by the ad manager or from onResume for a pending reward.
     */
    public final AdManager.AdCallback adHostCallback = new MainActivityAdCallback();

    /** The ad callback while this activity is resumed; AdManager reads its activity. */
    public class MainActivityAdCallback implements AdManager.AdCallback {
        /**
         * The enclosing activity, exposed so the ad manager can reach it through its callback.
         */
        public final MainActivity activity = MainActivity.this;

        @Override
        public void onReward() {
            // On the gallery screen a reward opens two slots: with a stored count of 4,
            // PREF_SAVED_COUNT becomes 6 and two empty lists are appended, so savedImages and the
            // stored count stay equal if they were equal before. On any other screen the reward
            // goes to BoughtDialogTask.
            if (currentScreen == 2) {
                // Запросили слот для Галлереи

                // Увеличиваем количество слотов
                int openedSlots = PreferencesStore.instance.preferences.getInt("PREF_SAVED_COUNT", 4) + 2;
                SharedPreferences.Editor editor = PreferencesStore.instance.preferences.edit();
                editor.putInt("PREF_SAVED_COUNT", openedSlots);
                editor.apply();

                // Добавляем для этих слотов списки
                for (int j = 0; j < 2; j++) {
                    savedImages.add(new ArrayList<ImagePart>());
                }

                // Сохраняем слоты
                PreferencesStore.instance.saveImagePartsGroups("PREF_SAVED_IMAGES", savedImages);

                // The gallery update runs from the main looper 500 ms later instead of inline
                // within this callback.
                final Handler handler = new Handler(getMainLooper());
                handler.postDelayed(new AdapterGrowTask(MainActivity.this), 500L);
            } else {
                final Handler handler = new Handler(getMainLooper());
                handler.postDelayed(new BoughtDialogTask(MainActivity.this), 500L);
            }
        }
    }

    /**
     * Builds the banner list from the cached JSON file for the current language, drops entries for
     * apps already installed and for this app itself, then switches to screen 3 with a new
     * BannerAdapter. Offline it only shows a toast and stays on the current screen; a missing
     * file, failed directory or bad JSON still opens the screen with whatever was parsed, possibly
     * nothing.
     */
    public static void loadBanners(MainActivity mainActivity) {
        if (!AvatarImageUtils.isConnectedToNetwork(mainActivity)) {
            Toast.makeText(mainActivity, R.string.turn_on_internet, Toast.LENGTH_LONG).show();
            return;
        }

        List<BannerItem> bannerItems = new ArrayList<>();

        File saveDirectory = new File(mainActivity.getFilesDir(), "images_banners");
        // The file is read only if the images_banners directory exists or can be made.
        if (saveDirectory.exists() || saveDirectory.mkdir()) {
            // A language of "ru" gives "items-ru"; onCreate checks the same name before calling
            // loadBannersFromCache.
            File itemsFile = new File(mainActivity.getFilesDir(), "items-" + Locale.getDefault().getLanguage());
            String itemsString = null;
            try {
                FileInputStream stream = new FileInputStream(itemsFile);
                try {
                    // The whole file is mapped read-only and decoded with the platform default
                    // charset; any failure leaves itemsString null and the banner list empty.
                    FileChannel channel = stream.getChannel();
                    MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
                    itemsString = Charset.defaultCharset().decode(buffer).toString();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                } finally {
                    stream.close();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            if (itemsString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(itemsString);
                    // Every item needs banner, bigbar, id and weight; a missing key throws
                    // JSONException, which ends both this loop and the filter below but keeps
                    // items already added.
                    JSONArray items = jsonObject.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String banner = item.getString("banner");
                        String bigbar = item.getString("bigbar");
                        String packageName = item.getString("id");
                        int weight = item.getInt("weight");
                        BannerItem bannerItem = new BannerItem(banner, bigbar, packageName, weight);
                        bannerItems.add(bannerItem);
                    }

                    // Оставляем только баннеры не установленных приложений
                    for (Iterator<BannerItem> iterator = bannerItems.iterator(); iterator.hasNext(); ) {
                        BannerItem bannerItem = iterator.next();
                        String packageName = bannerItem.getPackageName();
                        if (!packageName.equals("albetra.rabbit_bunny.avatarsmaker")) {
                            PackageManager manager = mainActivity.getPackageManager();
                            boolean isInstalled = true;
                            try {
                                manager.getPackageInfo(packageName, 0);
                            } catch (PackageManager.NameNotFoundException ex) {
                                isInstalled = false;
                            }
                            if (!isInstalled) {
                                continue;
                            }
                        }
                        iterator.remove();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The screen is shown first and the old adapter detached before the new adapter is set.
        mainActivity.currentScreen = 3;
        mainActivity.updateScreenVisibility();
        mainActivity.bannersRecycler.setAdapter(null);

        BannerAdapter bannersAdapter = new BannerAdapter(bannerItems, mainActivity);
        mainActivity.bannersRecycler.setAdapter(bannersAdapter);
    }

    /**
     * Copies skuDetailsMap so the adapter works on a snapshot, replaces any open dialog because
     * only one is tracked in activity.dialog, and builds the purchases dialog only if the activity
     * is not finishing. While finishing, activity.dialog ends up null and nothing is shown.
     */
    public static void showPurchasesDialog(MainActivity activity) {
        HashMap skuDetails = new HashMap<>(activity.billingManager.skuDetailsMap);
        AlertDialog purchasesDialog = null;
        if (activity.dialog != null) {
            activity.dialog.dismiss();
            activity.dialog = null;
        }
        PurchaseDialogListener purchaseCallback = new PurchaseDialogListener(activity);
        if (!activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_purchases, null, false);
            builder.setView(dialogView);
            String[] purchaseNames = activity.getResources().getStringArray(R.array.purchases);
            ArrayList<String> purchases = new ArrayList<>(Arrays.asList(purchaseNames));
            ListView purchasesList = dialogView.findViewById(R.id.lv_purchases);
            ImageView closeButton = dialogView.findViewById(R.id.iv_dialog_close);
            ImageView purchaseIcon = dialogView.findViewById(R.id.iv_dialog_purchase);
            TextView purchaseTitle = dialogView.findViewById(R.id.tv_dialog_purchase);
            closeButton.setImageDrawable(VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_dialog_purchase_close, activity.getTheme()));
            purchaseIcon.setImageDrawable(VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_dialog_purchase, activity.getTheme()));
            purchaseTitle.setTypeface(font);
            purchasesList.setAdapter(new PurchaseAdapter(activity, skuDetails, R.layout.purchase_list_item, purchases, purchaseCallback));
            purchasesDialog = builder.create();
            closeButton.setOnClickListener(new CloseListener(purchasesDialog));
            // The transparent window background lets the dialog layout draw its own shape without
            // the default frame.
            if (purchasesDialog.getWindow() != null) {
                purchasesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        activity.dialog = purchasesDialog;
        if (purchasesDialog != null) {
            purchasesDialog.show();
        }
    }

    /**
     * Flips PREF_PLAY_SOUNDS, whose default is true, and mirrors the new value onto the settings
     * checkbox; the first toggle on a fresh install therefore turns sounds off.
     */
    public static void togglePlaySounds(MainActivity activity) {
        if (PreferencesStore.instance.preferences.getBoolean("PREF_PLAY_SOUNDS", true)) {
            SharedPreferences.Editor editor = PreferencesStore.instance.preferences.edit();
            editor.putBoolean("PREF_PLAY_SOUNDS", false);
            editor.apply();
            activity.playSoundsCheckBox.setChecked(false);
        } else {
            SharedPreferences.Editor editor = PreferencesStore.instance.preferences.edit();
            editor.putBoolean("PREF_PLAY_SOUNDS", true);
            editor.apply();
            activity.playSoundsCheckBox.setChecked(true);
        }
    }

    public static void changeColor(MainActivity activity, int color) {
        // выбранная вкладка смещается на число скрытых слоёв перед ней
        int layer;
        // The selected tab index is shifted past every hidden layer at or before it, so the tab
        // maps to the right entry in imageParts. With unmatchedPartIndices [3, 5], tab 4 counts one offset
        // (3) and becomes layer 5, tab 6 counts both and becomes layer 8, and tab 2 is below the
        // first offset and stays 2.
        if (App.unmatchedPartIndices.size() != 0 && activity.selectedLayer >= App.unmatchedPartIndices.get(0)) {
            int shift = 0;
            for (Integer offset : App.unmatchedPartIndices) {
                if (activity.selectedLayer >= offset) {
                    shift++;
                }
            }
            layer = activity.selectedLayer + shift;
        } else {
            layer = activity.selectedLayer;
        }
        // A layer past the end of imageParts is reported as an analytics event with the computed
        // layer, and part stays null so nothing is changed.
        ImagePart part = null;
        try {
            part = activity.imageParts.get(layer);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            HashMap<String, Object> event = new HashMap<>();
            event.put("Application", "albetra.rabbit_bunny.avatarsmaker");
            event.put("Version", 12);
            event.put("Layer - ", layer);
            YandexMetrica.reportEvent("IndexOutOfBoundsException changeColor", event);
        }
        // A layer with no image name is empty and gets no colour.
        if (part != null && part.getImageName() != null) {
            part.setColor(color);
            // A linked name also colours its partner layer: for "3.1_7.1.png" the text after "_"
            // is "7.1.png", slaveIndex is "7", and imageParts index 6 gets the same colour.
            if (part.getImageName().contains("_")) {
                String slavePart = part.getImageName().substring(part.getImageName().indexOf("_") + 1);
                String slaveIndex = slavePart.substring(0, slavePart.indexOf("."));
                activity.imageParts.get(Integer.parseInt(slaveIndex) - 1).setColor(color);
            }
            // Saved before rendering so the stored state matches what is drawn.
            PreferencesStore.instance.saveImageParts("PREF_SAVED_STATE", activity.imageParts);
            activity.renderImage();
        }
    }

    /**
     * Stores the path for the share buttons, shows the share panel in place of the parts and
     * colour panels, and fills in the length and size labels. MediaPlayer.create returns null when
     * the file cannot be opened, which leaves the length as the undefined string.
     */
    public static void showShareView(MainActivity activity, String path) {
        activity.videoPath = path;
        activity.shareView.setVisibility(View.VISIBLE);
        activity.partsLayout.setVisibility(View.GONE);
        activity.colorLayout.setVisibility(View.GONE);
        MediaPlayer mediaPlayer = MediaPlayer.create(activity, Uri.fromFile(new File(path)));
        String lengthStr;
        if (mediaPlayer != null) {
            // A duration of 95000 ms gives 95 s and "01:35"; minutes are not capped, so 3700 s
            // shows "61:40".
            int seconds = mediaPlayer.getDuration() / 1000;
            lengthStr = activity.getString(R.string.file_length,
                    String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
            mediaPlayer.release();
        } else {
            lengthStr = activity.getString(R.string.undefined);
        }
        String sizeStr;
        File file = new File(path);
        DecimalFormat df = new DecimalFormat("#.##");
        // Thresholds are strictly greater than: 2621440 bytes gives "2.5 MB", exactly 1048576
        // gives "1024 KB", 1536 gives "1.5 KB", and a missing file, whose length is 0, gives "0
        // B". "#.##" keeps at most two decimals.
        if (file.length() > 1048576L) {
            sizeStr = df.format(file.length() / (double) 1048576L) + " MB";
        } else if (file.length() > 1024L) {
            sizeStr = df.format(file.length() / (double) 1024L) + " KB";
        } else {
            sizeStr = df.format((double) file.length()) + " B";
        }
        sizeStr = activity.getString(R.string.file_size, sizeStr);
        activity.videoSizeText.setText(sizeStr);
        activity.videoLengthText.setText(lengthStr);
    }

    /**
     * Checks connectivity first so an offline user gets a connection message instead of the
     * generic no-video message.
     */
    public static void showRewardedIfConnected(MainActivity activity) {
        if (AvatarImageUtils.isConnectedToNetwork(activity)) {
            activity.showRewardedVideo();
        } else {
            Toast.makeText(activity, R.string.error_connect_internet, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A DOWN followed by an UP within 200 ms counts as a tap and spawns a 70 dp invisible
        // image with the click_anim background, which ImageAnimationTask places and animates at
        // the tap point. The event is always passed on to super, so normal touch handling is
        // unaffected.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // нажатие, запомнить
            lastTouchTime = System.currentTimeMillis();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // отпускание, проверить время
            if (System.currentTimeMillis() - lastTouchTime < 200L) {
                // difference in time is less than 200 ms.
                int xpos = (int) ev.getX();
                int ypos = (int) ev.getY();
                try {
                    ImageView iv = new ImageView(this);
                    iv.setVisibility(View.INVISIBLE);
                    iv.setId(ViewCompat.generateViewId());
                    iv.setLayoutParams(new RelativeLayout.LayoutParams(AvatarImageUtils.scaleForDensity(this, 70), AvatarImageUtils.scaleForDensity(this, 70)));
                    iv.setBackgroundResource(R.drawable.click_anim);
                    parentLayout.addView(iv);
                    // Posted to the new view so the animation task runs after the view is attached
                    // to parentLayout.
                    iv.post(new ImageAnimationTask(this, iv, xpos, ypos));
                } catch (OutOfMemoryError ignored) {
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows a rewarded video only when ads are not removed and one is ready; in every other case
     * the load error toast appears.
     */
    public final void showRewardedVideo() {
        boolean shown = false;
        if (!PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false)) {
            if (IronSource.isRewardedVideoAvailable()) {
                IronSource.showRewardedVideo();
                shown = true;
            }
        }
        if (!shown) {
            Toast.makeText(this, R.string.error_load_rewarded, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from onPause and onDestroy. On Q and later it unregisters recorderReceiver and, while
     * recording, sends RECORDER_STOP to the service and resets the button; on LOLLIPOP up to P it
     * stops screenRecorder if it is recording. It then detaches the render and billing listeners,
     * which onResume puts back.
     */
    public final void releaseRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(recorderReceiver);
            if (isRecording) {
                Intent intent = new Intent(this, ScreenRecorderService.class);
                intent.setAction("RECORDER_STOP");
                ContextCompat.startForegroundService(this, intent);
                isRecording = false;
                screenRecordButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_start_record, getTheme()));
                screenRecordButton.clearAnimation();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (screenRecorder.recording) {
                screenRecorder.stopRecording();
            }
        }
        if (renderRequest != null) {
            renderRequest.listener = null;
        }
        if (billingManager != null) {
            billingManager.errorListener = null;
        }
    }

    public final void loadDefaultParts() {
        // Builds a fresh list with one part per ".1.png" name of every ImageItem, plus, for a
        // linked name, a second part named after the "_"; "3.1_7.1.png" adds both "3.1_7.1.png"
        // and "7.1.png". The list then goes through sortPartsByIndex and insertPlaceholderParts
        // and is saved as PREF_SAVED_STATE.
        imageParts = new ArrayList<>();
        for (ImageItem imageItem : App.imageItems) {
            for (String name : imageItem.items) {
                if (name.endsWith(".1.png")) {
                    ImagePart part = new ImagePart(name);
                    imageParts.add(part);
                    if (name.contains("_")) {
                        String slavePart = name.substring(name.indexOf("_") + 1);
                        ImagePart slaveImagePart = new ImagePart(slavePart);
                        imageParts.add(slaveImagePart);
                    }
                }
            }
        }
        AvatarImageUtils.sortPartsByIndex(imageParts);
        AvatarImageUtils.insertPlaceholderParts(imageParts);
        PreferencesStore.instance.saveImageParts("PREF_SAVED_STATE", imageParts);
    }

    // Запрос на использование камеры
    public final void openCamera() {
        // The capture result arrives under request 106; a device without a camera handler only
        // logs the exception.
        try {
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 106);

            File saveFile = new File(getCacheDir(), "capturedphoto");
            Uri capturedImage = Uri.fromFile(saveFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImage);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * KITKAT and later use ACTION_OPEN_DOCUMENT with a read grant, older versions
     * ACTION_GET_CONTENT; the result comes back under request 104 and is passed to the cropper.
     */
    public final void openGallery() { // открыть галлерек
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        try {
            startActivityForResult(intent, 104);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Fallback to a plain GET_CONTENT image picker without the openable category.
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 104);
        }
    }

    //SAVE SD CARD
    public final void saveImage() {
        // Reached after storage permission 101 is granted. The avatar is composed at screen size
        // and written as PNG to "Demo Pictures" under external storage, named with the pattern
        // dd-MM-yyyy-HH-mm-ss, so two saves in the same second collide and createNewFile returns
        // false, which shows the error toast.
        Bitmap avatar = AvatarImageUtils.composeAvatar(this, imageParts, screenWidth, screenHeight, screenOrientation);
        String filePath = null;
        if (avatar == null) {
            Toast.makeText(this, R.string.error_save_file, Toast.LENGTH_LONG).show();
        } else {
            FileOutputStream outputStream = null;
            final File rootDirectory = new File(Environment.getExternalStorageDirectory(), "Demo Pictures");
            if (!rootDirectory.exists()) {
                rootDirectory.mkdirs();
            }
            Calendar currentTimeCalendar = Calendar.getInstance();
            Date now = currentTimeCalendar.getTime();
            String date = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss", Locale.getDefault()).format(now);
            final File saveFile = new File(rootDirectory, date + ".png");
            boolean created;
            try {
                created = saveFile.createNewFile();
                if (!created) {
                    Toast.makeText(this, R.string.error_save_file, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                Toast.makeText(this, R.string.error_save_file, Toast.LENGTH_LONG).show();
                return;
            }

            try {
                outputStream = new FileOutputStream(saveFile);
                avatar.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                // The media scan makes the new file visible to gallery apps; filePath is set only
                // after compress returns.
                MediaScannerConnection.scanFile(MainActivity.this, new String[]{saveFile.getAbsolutePath()}, null, null);
                filePath = saveFile.getAbsolutePath();
            } catch (IOException | NullPointerException ex) {
                ex.printStackTrace();
                Toast.makeText(this, R.string.error_save_file, Toast.LENGTH_LONG).show();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // написать что сохранено
        if (filePath != null) {
            // filePath stays null on every failure path, so the snackbar with its Open action
            // appears only after a successful write.
            final String openPath = filePath;
            Snackbar snackbar = Snackbar.make(partsLayout, getString(R.string.image_saved, filePath), 6000);
            snackbar.setAction(getString(R.string.open), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri openPathUri;
                    File file = new File(openPath);
                    Context context = MainActivity.this;
                    // From N on a content Uri from FileProvider is used, since file Uris passed to
                    // other apps raise FileUriExposedException there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        openPathUri = FileProvider.getUriForFile(MainActivity.this, "albetra.rabbit_bunny.avatarsmaker.provider", file);
                    } else {
                        openPathUri = Uri.fromFile(file);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(openPathUri, "image/*")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                        Toast.makeText(context, R.string.cant_open_file, Toast.LENGTH_LONG).show();
                    }
                }
            });
            snackbar.show();
        }
    }

    // Список частей выбранного слоя с кнопками удаления, цвета и (для первого слоя) фона
    public final void setupLayerAdapter() {
        // Copies the layer's items so the inserted entries leave App.imageItems untouched. Index 0
        // is always "delete", index 1 "color", and for layer 0 only index 2 is "image background",
        // so real parts start at index 2, or 3 on layer 0.
        List<String> parts = new ArrayList<>(App.imageItems.get(selectedLayer).items);
        parts.add(0, "delete");
        parts.add(1, "color");
        if (selectedLayer == 0) {
            parts.add(2, "image background");
        }
        ItemAdapter imageCellAdapter = new ItemAdapter(
                parts,
                this,
                1,
                isEditable,
                bitmapCache,
                selectedLayer);
        slaveRecycler.setAdapter(imageCellAdapter);
    }

    public final void goToMainScreen() {
        currentScreen = 0;
        updateScreenVisibility();
    }

    /**
     * Cancels any live request by flag and by dropping its listener, so a late result from it is
     * ignored, then builds a new one. It copies imageParts so later edits cannot change a render
     * in progress, holds the image view and context through weak references, and runs
     * ImageComposeTask on the cache manager executor; renderListener receives the result.
     */
    public final void renderImage() {
        if (renderRequest != null && !renderRequest.cancelled) {
            renderRequest.cancelled = true;
            renderRequest.listener = null;
            renderRequest = null;
        }

        renderRequest = new ImageRenderRequest(App.cacheManager, App.resourceHelper);
        if (renderRequest.listener == null) {
            renderRequest.listener = renderListener;
        }
        renderRequest.imageViewRef = new WeakReference<>(mainImage);
        renderRequest.bitmapCache = bitmapCache;
        renderRequest.imageParts = new ArrayList<>(this.imageParts);

        renderRequest.contextRef = new WeakReference<>(mainImage.getContext());
        renderRequest.width = screenWidth;
        renderRequest.height = screenHeight;
        renderRequest.orientation = screenOrientation;

        ImageComposeTask task = new ImageComposeTask(renderRequest);
        renderRequest.cacheManager.executor.execute(task);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Camera result: the "data" extra thumbnail is written as PNG to cache/capturedphoto,
            // then the cropper is started on that file with a fixed 1:1 ratio and output
            // cache/croppedimage.
            case 106:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        final File saveFile = new File(getCacheDir(), "capturedphoto");
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        if (bitmap != null) {
                            try {
                                FileOutputStream outputStream = new FileOutputStream(saveFile);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                outputStream.close();
                            } catch (IOException | NullPointerException ex) {
                                ex.printStackTrace();
                            }

                        }
                        CropImage.ActivityBuilder cropImageActivityBuilder =
                                CropImage.activity(Uri.fromFile(
                                        new File(getCacheDir(), "capturedphoto")));
                        cropImageActivityBuilder.setAspectRatio(1, 1);
                        cropImageActivityBuilder.setFixAspectRatio(true);
                        Uri croppedUri = Uri.fromFile(new File(getCacheDir(), "croppedimage"));
                        cropImageActivityBuilder.setOutputUri(croppedUri);
                        // The requested size is the width in portrait and the height otherwise; on
                        // a 1080 x 2340 portrait screen the crop is requested at 1080 x 1080.
                        cropImageActivityBuilder.setRequestedSize(
                                screenOrientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight,
                                screenOrientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight);
                        cropImageActivityBuilder.start(this);
                    }
                }
                break;
            // Picker result: the chosen Uri goes straight to the cropper with the same square
            // settings and output file as the camera path; a missing Uri shows an error.
            case 104:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            File saveFile = new File(getCacheDir(), "croppedimage");
                            CropImage.ActivityBuilder cropImageActivityBuilder = CropImage.activity(uri);
                            cropImageActivityBuilder.setAspectRatio(1, 1);
                            cropImageActivityBuilder.setFixAspectRatio(true);

                            Uri outputUri = Uri.fromFile(saveFile);
                            cropImageActivityBuilder.setOutputUri(outputUri);

                            cropImageActivityBuilder.setRequestedSize(
                                    screenOrientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight,
                                    screenOrientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight);
                            cropImageActivityBuilder.start(this);
                        } else {
                            Toast.makeText(this, R.string.error_open_image, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Folder chosen for the recorded video: the tree permission is made persistent, an mp4
            // named after the last path segment of videoPath is created there ("a/b/clip.mp4"
            // gives "clip.mp4"), and the file is copied across in 1 KB chunks.
            case 108:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String srcPath = videoPath;
                    if (srcPath == null) {
                        Toast.makeText(this, R.string.error_saving_video, Toast.LENGTH_LONG).show();
                        // break leaves the switch, so super.onActivityResult still runs.
                        break;
                    }
                    Uri treeUri = data.getData();
                    DocumentFile pickedFolder = DocumentFile.fromTreeUri(this, treeUri);
                    if (pickedFolder == null) {
                        Toast.makeText(this, R.string.error_saving_video, Toast.LENGTH_LONG).show();
                    } else {
                        grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        DocumentFile createdFile = pickedFolder.createFile("video/mp4", srcPath.substring(srcPath.lastIndexOf("/") + 1));
                        if (createdFile == null) {
                            Toast.makeText(this, R.string.error_saving_video, Toast.LENGTH_LONG).show();
                        } else {
                            ParcelFileDescriptor fileDescriptor = null;
                            FileOutputStream fileOutputStream = null;
                            FileInputStream fileInputStream = null;
                            try {
                                fileDescriptor = getContentResolver().openFileDescriptor(createdFile.getUri(), "w");
                                fileOutputStream = new FileOutputStream(fileDescriptor.getFileDescriptor());
                                fileInputStream = new FileInputStream(srcPath);
                                byte[] buffer = new byte[1024];
                                int count;
                                // read returns -1 at end of file, which ends the copy.
                                while ((count = fileInputStream.read(buffer)) > 0) {
                                    fileOutputStream.write(buffer, 0, count);
                                }
                                Toast.makeText(this, getString(R.string.file_saved_successfully), Toast.LENGTH_LONG).show();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                Toast.makeText(this, R.string.error_saving_video, Toast.LENGTH_LONG).show();
                            } finally {
                                try {
                                    if (fileDescriptor != null) {
                                        fileDescriptor.close();
                                    }
                                    if (fileInputStream != null) {
                                        fileInputStream.close();
                                    }
                                    if (fileOutputStream != null) {
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                    }
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
            // Folder chosen for the picture: the avatar is composed again at screen size and
            // written as a timestamp-named PNG into a new document in that folder.
            case 109:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Bitmap avatar = AvatarImageUtils.composeAvatar(this, imageParts, screenWidth, screenHeight, screenOrientation);
                    if (avatar == null) {
                        Toast.makeText(this, R.string.error_save_file, Toast.LENGTH_LONG).show();
                    } else {
                        Uri treeUri = data.getData();
                        DocumentFile pickedFolder = DocumentFile.fromTreeUri(this, treeUri);
                        if (pickedFolder == null) {
                            Toast.makeText(this, R.string.error_save_file, Toast.LENGTH_LONG).show();
                        } else {
                            grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Calendar currentTime = Calendar.getInstance();
                            Date now = currentTime.getTime();
                            String date = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss", Locale.getDefault()).format(now);
                            DocumentFile createdFile = pickedFolder.createFile("image/png", date + ".png");
                            if (createdFile == null) {
                                Toast.makeText(this, R.string.error_save_file, Toast.LENGTH_LONG).show();
                            } else {
                                ParcelFileDescriptor fileDescriptor = null;
                                FileOutputStream fileOutputStream = null;
                                try {
                                    fileDescriptor = getContentResolver().openFileDescriptor(createdFile.getUri(), "w");
                                    fileOutputStream = new FileOutputStream(fileDescriptor.getFileDescriptor());

                                    avatar.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                                    Toast.makeText(getApplicationContext(), R.string.file_saved_successfully, Toast.LENGTH_LONG).show();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(getApplicationContext(), R.string.error_save_file, Toast.LENGTH_LONG).show();
                                } finally {
                                    try {
                                        if (fileDescriptor != null) {
                                            fileDescriptor.close();
                                        }
                                        if (fileOutputStream != null) {
                                            fileOutputStream.flush();
                                            fileOutputStream.close();
                                        }
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // Crop result. An output Uri containing "wallpaper" marks a wallpaper crop:
            // cache/wallpaper.png is decoded, scaled to the wallpaper manager's desired minimum
            // size and set. Any other Uri is taken as the new background: the cached
            // "maincroppedimage" bitmap is dropped so the new crop is not served from cache, then
            // layer 0 is set to "croppedimage".
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = null;
                if (data != null) {
                    result = data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
                }
                if (resultCode == RESULT_OK && result != null && result.getUri() != null) {
                    Uri redirectionUri = result.getUri();
                    if (redirectionUri.toString().contains("wallpaper")) {
                        WallpaperManager manager = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
                        if (manager != null) {
                            Bitmap avatar = BitmapFactory.decodeFile(getCacheDir() + File.separator + "wallpaper.png");
                            if (avatar == null) {
                                Toast.makeText(this, R.string.wallpaper_was_not_set, Toast.LENGTH_LONG).show();
                                // Returning here skips super.onActivityResult.
                                return;
                            }
                            Bitmap crop = Bitmap.createScaledBitmap(avatar, manager.getDesiredMinimumWidth(),
                                    manager.getDesiredMinimumHeight(), true);
                            manager.suggestDesiredDimensions(manager.getDesiredMinimumWidth(), manager.getDesiredMinimumHeight());
                            try {
                                manager.setBitmap(crop);
                                Toast.makeText(getApplicationContext(), R.string.wallpaper_set, Toast.LENGTH_LONG).show();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                Toast.makeText(getApplicationContext(), R.string.wallpaper_was_not_set, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        bitmapCache.remove("maincroppedimage");
                        updateLayer(0, "croppedimage");
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE && result != null && result.getError() != null) {
                    // A crop error shows its message; a plain cancel shows nothing.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_set_wallpaper, result.getError()), Toast.LENGTH_LONG).show();
                }
                break;
            // Screen capture consent. On Q and later the result code and data go to
            // ScreenRecorderService with RECORDER_PARSE_INTENT whatever the result; from LOLLIPOP
            // up to P only an OK result creates the MediaProjection and starts recording.
            case 107:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Intent recorderService = new Intent(this, ScreenRecorderService.class);
                        recorderService.setAction("RECORDER_PARSE_INTENT");
                        recorderService.putExtra("RECORDER_CODE", resultCode);
                        recorderService.putExtra("RECORDER_DATA", data);
                        ContextCompat.startForegroundService(MainActivity.this, recorderService);
                    } else {
                        if (resultCode == RESULT_OK && data != null) {
                            screenRecorder.projection = screenRecorder.projectionManager.getMediaProjection(resultCode, data);
                            screenRecorder.startRecording();
                        }
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (currentScreen == 1 || currentScreen == 2 || currentScreen == 3) {
            goToMainScreen();
        } else {
            // show exit alert
            if (!AvatarImageUtils.isConnectedToNetwork(this)) {
                finish();
            } else {
                // The existing dialog is dismissed first because only one is tracked in dialog.
                if ((appStartCount % 2) == 0) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (!isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                        View alertView = inflater.inflate(R.layout.dialog_exit_rate, null, false);
                        builder.setView(alertView);

                        ImageView rateIconImageView = alertView
                                .findViewById(R.id.iv_star_left);
                        TextView titleTextView = alertView
                                .findViewById(R.id.tv_dialog_rate_title);
                        TextView installTextView = alertView
                                .findViewById(R.id.tv_dialog_rate_yes);
                        TextView rateTextView = alertView
                                .findViewById(R.id.tv_dialog_rate);
                        ImageView background = alertView.findViewById(R.id.iv_rate_bg);
                        RelativeLayout mainLayout = alertView
                                .findViewById(R.id.dialog_layout);

                        rateTextView.setTypeface(MainActivity.font);
                        installTextView.setTypeface(MainActivity.font);
                        titleTextView.setTypeface(MainActivity.font);

                        rateIconImageView.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_dialog_exit_rate, getTheme()));

                        // Posted to the layout so the background is loaded after the dialog layout
                        // has its size.
                        mainLayout.post(new ScaledBackgroundLoader(this, background, mainLayout));

                        AlertDialog alertDialog = builder.create();
                        if (alertDialog.getWindow() != null) {
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        dialog = alertDialog;
                    }

                    if (dialog != null) {
                        dialog.show();
                    } else {
                        // Reached only while finishing, when no dialog was built.
                        return;
                    }

                    // The buttons are looked up on the shown dialog, whose content view exists
                    // once show has run.
                    TextView msgBtn = dialog.findViewById(R.id.tv_dialog_rate_yes);
                    LinearLayout instBtn = dialog.findViewById(R.id.btn_dialog_rate);
                    if (msgBtn != null && instBtn != null) {
                        instBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The rate button opens the store page and keeps the app open; the
                                // other button closes the app.
                                AvatarImageUtils.openMarketPage(MainActivity.this);
                                dialog.dismiss();
                                dialog = null;
                            }
                        });
                        msgBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                dialog = null;
                                finish();
                            }
                        });
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (!isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                        View alertView = inflater.inflate(R.layout.dialog_exit_apps, null, false);
                        builder.setView(alertView);

                        ImageView appsImageView = alertView
                                .findViewById(R.id.iv_dialog_apps);
                        TextView installTextView = alertView
                                .findViewById(R.id.tv_dialog_apps_install);
                        TextView cancelTextView = alertView
                                .findViewById(R.id.tv_dialog_apps_cancel);
                        TextView warningTextView = alertView
                                .findViewById(R.id.tv_dialog_apps_title);
                        ImageView background = alertView.findViewById(R.id.iv_apps_bg);
                        RelativeLayout mainLayout = alertView
                                .findViewById(R.id.dialog_layout);

                        appsImageView.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_dialog_other_apps, getTheme()));

                        cancelTextView.setTypeface(MainActivity.font);
                        installTextView.setTypeface(MainActivity.font);
                        warningTextView.setTypeface(MainActivity.font);

                        mainLayout.post(new BackgroundImageLoader(MainActivity.this, background, mainLayout));

                        AlertDialog alertDialog = builder.create();
                        if (alertDialog.getWindow() != null) {
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        dialog = alertDialog;
                    }

                    if (dialog != null) {
                        dialog.show();
                    } else {
                        return;
                    }

                    TextView instBtn = dialog.findViewById(R.id.tv_dialog_apps_install);
                    TextView msgBtn = dialog.findViewById(R.id.tv_dialog_apps_cancel);
                    if (msgBtn != null && instBtn != null) {
                        instBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                dialog = null;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio"));
                                // resolveActivity checks that some app can handle the store Uri
                                // before starting it; otherwise a toast explains that no store is
                                // installed.
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(MainActivity.this, R.string.error_install_market, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        msgBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                dialog = null;
                                finish();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is created with it.
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar_FullScreen);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final int memoryClass = activityManager.getMemoryClass();
        // One eighth of the memory class, in bytes: a memory class of 256 gives 1024 * 1024 * 256
        // / 8 = 33554432.
        final int cacheSize = 1024 * 1024 * memoryClass / 8;
        bitmapCache = new BitmapLruCache(cacheSize);

        Looper uiLooper = getMainLooper();
        Handler mainHandler = new Handler(uiLooper);

        final int imageWidth = (int) getResources().getDimension(R.dimen.recycler_image_width);
        final int imageHeight = (int) getResources().getDimension(R.dimen.recycler_image_height);

        // The loader thread is started before any adapter is built, since the adapters receive the
        // cache and may request thumbnails at once.
        imageLoader = new ImageHandlerThread<>(this, mainHandler, bitmapCache, imageWidth, imageHeight);
        imageLoader.listener = hostViewListener;
        imageLoader.start();
        imageLoader.getLooper();

        // A new AdManager replaces the static instance on each onCreate.
        AdManager.instance = new AdManager(this);

        // Сначала проверяем первый вход
        List<String> unblockedParts = PreferencesStore.instance.getBoughtUnlockedParts();
        // An empty unlocked list marks a first launch: the first ten items of every layer are
        // unlocked, so layers of 25 and 6 items unlock 10 + 6 = 16 parts.
        if (unblockedParts.size() == 0) {
            for (ImageItem item : App.imageItems) {
                List<String> unblockedLayerParts = new ArrayList<>();
                for (int i = 0; i < Math.min(item.items.size(), 10); i++) {
                    unblockedLayerParts.add(item.items.get(i));
                }
                unblockedParts.addAll(unblockedLayerParts);
            }
            PreferencesStore.instance.saveBoughtUnlockedParts(unblockedParts);
        }

        // Переносим старые покупки в список открытых частей
        String boughtPartsString = PreferencesStore.instance.preferences.getString("PREF_BOUGHT_PARTS", "");
        List<BoughtPart> boughtParts = new ArrayList<>();
        if (!TextUtils.isEmpty(boughtPartsString)) {
            try {
                byte[] bytes = Base64.decode(boughtPartsString, Base64.DEFAULT);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
                // Any decode or cast failure leaves boughtParts empty and skips the move.
                boughtParts = (List<BoughtPart>) new ObjectInputStream(inputStream).readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException | IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        if (boughtParts != null && boughtParts.size() > 0) {
            for (BoughtPart boughtPart : boughtParts) {
                List<String> imageNames = boughtPart.getFileNames();
                for (String name : imageNames) {
                    if (!unblockedParts.contains(name)) {
                        unblockedParts.add(name);
                    }
                }
            }
            // Сбрасываем старые покупки
            String emptyPartsString;
            try {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
                objectStream.writeObject(new ArrayList<BoughtPart>());
                objectStream.close();
                emptyPartsString = Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);
            } catch (IOException ex) {
                ex.printStackTrace();
                emptyPartsString = null;
            }
            SharedPreferences.Editor boughtEditor = PreferencesStore.instance.preferences.edit();
            boughtEditor.putString("PREF_BOUGHT_PARTS", emptyPartsString);
            boughtEditor.apply();
            PreferencesStore.instance.saveBoughtUnlockedParts(unblockedParts);
        }

        // The incremented count is stored before use so every launch is counted.
        appStartCount = PreferencesStore.instance.preferences.getInt("PREF_APP_STARTED", 0) + 1;
        SharedPreferences.Editor startEditor = PreferencesStore.instance.preferences.edit();
        startEditor.putInt("PREF_APP_STARTED", appStartCount);
        startEditor.apply();

        font = Typeface.createFromAsset(getAssets(), "font/Gabriela-Regular.ttf");

        // Screen size and orientation are read here from the default display.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        screenOrientation = getResources().getConfiguration().orientation;

        // saved images for gallery mode
        List<List<ImagePart>> loadedImages = new ArrayList<>();
        // Gallery slots are stored the same way, as a Base64 serialized list of lists; a failed
        // decode gives an empty list, which the next step refills.
        String savedImagesString = PreferencesStore.instance.preferences.getString("PREF_SAVED_IMAGES", "");
        if (!TextUtils.isEmpty(savedImagesString)) {
            List<List<ImagePart>> storedImages = new ArrayList<>();
            try {
                byte[] bytes = Base64.decode(savedImagesString, Base64.DEFAULT);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
                storedImages = (List<List<ImagePart>>) new ObjectInputStream(inputStream).readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException | IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            loadedImages = new ArrayList<>(storedImages);
        }
        savedImages = loadedImages;

        // With no stored slots, PREF_SAVED_COUNT empty slots (4 by default) are created and saved
        // at once.
        if (savedImages.size() == 0) {
            for (int i = 0; i < PreferencesStore.instance.preferences.getInt("PREF_SAVED_COUNT", 4); i++) {
                savedImages.add(new ArrayList<ImagePart>());
            }

            PreferencesStore.instance.saveImagePartsGroups("PREF_SAVED_IMAGES", savedImages);
        }

        mainView = findViewById(R.id.include_main);
        settingsView = findViewById(R.id.include_settings);
        galleryView = findViewById(R.id.include_gallery);

        adViewContainer = findViewById(R.id.ad_view);
        bannerImage = findViewById(R.id.iv_app_banner);
        appAdBanner = findViewById(R.id.app_ad_banner);
        bannersView = findViewById(R.id.include_banners);
        parentLayout = findViewById(R.id.parent_layout);
        mainImage = findViewById(R.id.image_main);
        purchasesButton = findViewById(R.id.iv_purchases);
        appsButton = findViewById(R.id.iv_apps);
        rateButton = findViewById(R.id.iv_rate);
        vkButton = findViewById(R.id.iv_vk);
        menuButton = findViewById(R.id.iv_menu);
        ImageView closeColorLayoutButton = findViewById(R.id.iv_color_close);
        colorLayout = findViewById(R.id.color_layout);
        paletteLayout = findViewById(R.id.palette_layout);
        partsLayout = findViewById(R.id.parts_layout);
        ColorPickerView colorPickerView = findViewById(R.id.color_picker_view);
        ImageView resetButton = findViewById(R.id.iv_reset);
        saveButton = findViewById(R.id.iv_save);
        shareButton = findViewById(R.id.iv_share);
        randomButton = findViewById(R.id.iv_random);
        settingsButton = findViewById(R.id.iv_settings);
        screenRecordButton = findViewById(R.id.iv_screen_record);
        galleryButton = findViewById(R.id.iv_gallery);
        wallpaperButton = findViewById(R.id.iv_wallpaper);
        menuLayout = findViewById(R.id.menu_layout);
        BrightnessSlideBar brightnessSlideBar = findViewById(R.id.brightness_slide);

        // The slider shares the picker's preference name, when it has one, so both keep their
        // state under the same name.
        colorPickerView.attachBrightnessSlider(brightnessSlideBar);
        if (colorPickerView.getPreferenceName() != null) {
            brightnessSlideBar.setPreferenceName(colorPickerView.getPreferenceName());
        }

        screenRecordButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_start_record, getTheme()));
        appsButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_apps, getTheme()));
        randomButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_random, getTheme()));
        closeColorLayoutButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_close, getTheme()));
        resetButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_reset, getTheme()));
        purchasesButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_purchases, getTheme()));

        randomButton.setOnClickListener(new RandomizeClickListener(MainActivity.this));

        menuButton.setOnClickListener(new RotateMenuClickListener(MainActivity.this));

        purchasesButton.setOnClickListener(new ConnectedActionClick(MainActivity.this));

        shareButton.setOnClickListener(new ShareClickListener(MainActivity.this));

        saveButton.setOnClickListener(new StoragePermissionClickListener(MainActivity.this));
        wallpaperButton.setOnClickListener(new WallpaperSetClickListener(MainActivity.this));

        resetButton.setOnClickListener(new RefreshClickListener(MainActivity.this));

        closeColorLayoutButton.setOnClickListener(new HideViewClickListener(MainActivity.this));

        colorPickerView.setColorListener(new RecentColorListener(MainActivity.this));

        settingsButton.setOnClickListener(new SpanResetListener(MainActivity.this));

        galleryButton.setOnClickListener(new ModeSwitchClick(MainActivity.this));

        vkButton.setOnClickListener(new OpenVkLinkClick(MainActivity.this));

        appsButton.setOnClickListener(new LaunchClick(MainActivity.this));

        rateButton.setOnClickListener(new RateClickListener(MainActivity.this));

        screenRecordButton.setOnClickListener(new ScreenRecordClickListener(MainActivity.this));
        // The record button is shown only from LOLLIPOP on, where the screen capture API exists.
        screenRecordButton.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.VISIBLE : View.GONE);

        // For a Russian locale the vk button fades in; otherwise it is hidden and seven toolbar
        // buttons become INVISIBLE, keeping their place, from which fadeOutView can bring them
        // back in edit mode.
        if (Locale.getDefault().getLanguage().equals("ru")) {
            fadeInView(vkButton);
        } else {
            vkButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            rateButton.setVisibility(View.INVISIBLE);
            saveButton.setVisibility(View.INVISIBLE);
            galleryButton.setVisibility(View.INVISIBLE);
            appsButton.setVisibility(View.INVISIBLE);
            wallpaperButton.setVisibility(View.INVISIBLE);
        }

        // Posted so MenuLayoutRunnable runs after menuLayout has been laid out.
        menuLayout.post(new MenuLayoutRunnable(MainActivity.this));

        //SETTINGS VIEWS
        LinearLayout playSoundsLayout = findViewById(R.id.btn_settings_play_sounds);
        debugModeButton = findViewById(R.id.btn_settings_debug_mode);
        TextView version = findViewById(R.id.tv_version);
        playSoundsCheckBox = findViewById(R.id.cb_settings_play_sounds);
        CheckBox debugModeCheckBox = findViewById(R.id.cb_settings_debug_mode);
        ImageView backButton = findViewById(R.id.iv_settings_toolbar_back);
        LinearLayout spanButton = findViewById(R.id.btn_span_count);
        LinearLayout shareAppButton = findViewById(R.id.btn_share_app);
        LinearLayout otherAppsButton = findViewById(R.id.btn_other_apps);
        LinearLayout rateAppButton = findViewById(R.id.btn_rate_app);
        LinearLayout purchasesSettingsButton = findViewById(R.id.btn_purchases);
        spanCountText = findViewById(R.id.tv_span_count);

        backButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back, getTheme()));

        backButton.setOnClickListener(new RefreshClick(MainActivity.this));

        spanButton.setOnClickListener(new SpanCountClickListener(MainActivity.this));

        otherAppsButton.setOnClickListener(new LaunchClick(MainActivity.this));
        rateAppButton.setOnClickListener(new RateClickListener(MainActivity.this));
        shareAppButton.setOnClickListener(new ShareAppClickListener(MainActivity.this));
        purchasesSettingsButton.setOnClickListener(new OpenDialogClickListener(MainActivity.this));
        playSoundsLayout.setOnClickListener(new PlaySoundsClickListener(MainActivity.this));

        playSoundsCheckBox.setOnClickListener(new PlaySoundsClickListener(MainActivity.this));
        // Both the checkbox and its row get their own listener object, each holding the same
        // checkbox.
        debugModeCheckBox.setOnClickListener(new DebugModeToggleListener(MainActivity.this, debugModeCheckBox));
        debugModeButton.setOnClickListener(new DebugModeCheckListener(MainActivity.this, debugModeCheckBox));

        ((ImageView) findViewById(R.id.iv_settings_play_sounds)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_music_note, getTheme()));
        ((ImageView) findViewById(R.id.iv_settings_debug_mode)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_settings_debug, getTheme()));
        ((ImageView) findViewById(R.id.iv_settings_purchases)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_settings_purchases, getTheme()));
        ((ImageView) findViewById(R.id.iv_settings_apps)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_google_play, getTheme()));
        ((ImageView) findViewById(R.id.iv_settings_rate)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_star, getTheme()));
        ((ImageView) findViewById(R.id.iv_settings_share)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_settings_share, getTheme()));

        ((TextView) findViewById(R.id.tv_settings_play_sounds)).setTypeface(font);
        ((TextView) findViewById(R.id.tv_settings_debug_mode)).setTypeface(font);
        ((TextView) findViewById(R.id.tv_settings_toolbar_name)).setTypeface(font);

        ((TextView) findViewById(R.id.tv_span_count)).setTypeface(font);
        ((TextView) findViewById(R.id.tv_span_count_desc)).setTypeface(font);
        ((TextView) findViewById(R.id.tv_rate_app)).setTypeface(font);
        ((TextView) findViewById(R.id.tv_other_apps)).setTypeface(font);
        ((TextView) findViewById(R.id.tv_share_app)).setTypeface(font);
        ((TextView) findViewById(R.id.tv_purchases)).setTypeface(font);

        //APP VERSION
        version.setTypeface(font);
        version.setText("vc - 12 | vn - 1.0.12");

        //DEBUG MODE
        version.setOnClickListener(new CodeEntryClickListener(this));

        //PLAY SOUNDS
        playSoundsCheckBox.setChecked(PreferencesStore.instance.preferences.getBoolean("PREF_PLAY_SOUNDS", true));

        // The debug checkbox reflects PREF_DEBUG_MODE, which defaults to false.
        debugModeCheckBox.setChecked(PreferencesStore.instance.preferences.getBoolean("PREF_DEBUG_MODE", false));

        //GALLERY VIEWS
        ImageView galleryBackButton = findViewById(R.id.iv_gallery_toolbar_back);
        galleryRecycler = findViewById(R.id.gallery_recycler);
        Button addSlotsButton = findViewById(R.id.btn_add_slots);

        // Gallery slots are shown two per row.
        galleryRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        addSlotsButton.setOnClickListener(new ConnectedActionClick(MainActivity.this));

        galleryBackButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back, getTheme()));

        galleryBackButton.setOnClickListener(new RefreshClick(MainActivity.this));

        addSlotsButton.setTypeface(font);
        ((TextView) findViewById(R.id.tv_gallery_toolbar_name)).setTypeface(font);

        // BANNER VIEWS
        ImageView bannersBackButton = findViewById(R.id.iv_banners_toolbar_back);

        TextView bannerToolbarName = findViewById(R.id.tv_banners_toolbar_name);
        // The ad label is appended to the toolbar title and coloured: a title "Apps" with label
        // "Ad" gives "Apps Ad", indexOf returns 5, and characters 5 to 7 turn yellow. indexOf
        // finds the first occurrence.
        String bannerText = bannerToolbarName.getText().toString() + " " + getString(R.string.ad);
        String adString = getString(R.string.ad);
        int adPos = bannerText.indexOf(adString);
        SpannableString bannerSpannable = new SpannableString(bannerText);
        int yellow = ContextCompat.getColor(this, R.color.yellow);
        bannerSpannable.setSpan(new ForegroundColorSpan(yellow), adPos, (adPos + adString.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bannerToolbarName.setText(bannerSpannable);

        bannersRecycler = findViewById(R.id.banners_layout);

        bannersRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        bannersBackButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back, getTheme()));

        bannersBackButton.setOnClickListener(new RefreshClick(MainActivity.this));

        bannerToolbarName.setTypeface(font);

        // The share panel and the blink animation are set up only from LOLLIPOP on; the Q receiver
        // in onResume relies on blinkAnimation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                MainActivityBinder callback = new MainActivityBinder(this);
                screenRecorder = new ScreenRecorder(this, callback);
            }

            // SHARE VIEWS
            shareView = findViewById(R.id.share_view);
            videoLengthText = findViewById(R.id.tv_video_length);
            videoSizeText = findViewById(R.id.tv_video_size);

            ImageView closeShareViewButton = findViewById(R.id.iv_share_close);
            ImageView shareVideoButton = findViewById(R.id.iv_share_video);
            ImageView saveVideoButton = findViewById(R.id.iv_save_video);
            ImageView shareFacebookButton = findViewById(R.id.iv_share_facebook);
            ImageView shareYoutubeButton = findViewById(R.id.iv_share_youtube);
            ImageView shareInstagramButton = findViewById(R.id.iv_share_instagram);

            closeShareViewButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_close, getTheme()));
            shareVideoButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_share_video, getTheme()));
            saveVideoButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_share_save, getTheme()));
            shareFacebookButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_share_fb, getTheme()));
            shareYoutubeButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_share_yt, getTheme()));
            shareInstagramButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_share_inst, getTheme()));

            closeShareViewButton.setOnClickListener(new ToggleViewClickListener(MainActivity.this));

            shareYoutubeButton.setVisibility(AvatarImageUtils.isPackageInstalled(MainActivity.this, "com.google.android.youtube") ? View.VISIBLE : View.GONE);
            shareFacebookButton.setVisibility(AvatarImageUtils.isPackageInstalled(MainActivity.this, "com.facebook.katana") ? View.VISIBLE : View.GONE);
            shareInstagramButton.setVisibility(AvatarImageUtils.isPackageInstalled(MainActivity.this, "com.instagram.android") ? View.VISIBLE : View.GONE);

            shareFacebookButton.setOnClickListener(new FacebookShareClickListener(MainActivity.this));
            shareInstagramButton.setOnClickListener(new ShareInstagramListener(MainActivity.this));
            shareYoutubeButton.setOnClickListener(new ShareYoutubeListener(MainActivity.this));
            saveVideoButton.setOnClickListener(new FolderPickerClick(MainActivity.this));
            shareVideoButton.setOnClickListener(new ShareVideoClick(MainActivity.this));

            // ANIMATION
            blinkAnimation = new AlphaAnimation(1.0F, 0.0F);
            // A 1 s fade from opaque to clear, reversed and repeated forever, so one full blink
            // takes 2 s.
            blinkAnimation.setDuration(1000L);
            blinkAnimation.setInterpolator(new LinearInterpolator());
            blinkAnimation.setRepeatCount(Animation.INFINITE);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
        }

        masterRecycler = findViewById(R.id.recyclerViewMaster);
        // Item animators are removed on both recyclers, so changed items are redrawn without
        // animation.
        masterRecycler.setItemAnimator(null);
        LinearLayoutManager manager =
                new LinearLayoutManager(
                        this,
                        LinearLayoutManager.HORIZONTAL,
                        false);
        masterRecycler.setLayoutManager(manager);

        slaveRecycler = findViewById(R.id.recyclerViewSlave);
        slaveRecycler.setItemAnimator(null);
        int spanCount = PreferencesStore.instance.preferences.getInt("PREF_SPAN_COUNT", 4);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        slaveRecycler.setLayoutManager(gridLayoutManager);

        // Shows the editor screen before the avatar is loaded.
        goToMainScreen();

        Intent intent = getIntent();

        // A WIDGET_OPEN launch carrying a list of part names builds the parts from those names and
        // saves them as the current state; without the list it falls back to the saved state, like
        // a normal launch, and to the defaults when that is empty.
        if (intent.getAction() != null && intent.getAction().equals("WIDGET_OPEN")) {
            imageParts = new ArrayList<>();
            List<String> widgetImages = intent.getStringArrayListExtra("WIDGET_OPEN");
            if (widgetImages == null) {
                imageParts = new ArrayList<>(PreferencesStore.instance.loadImageParts("PREF_SAVED_STATE"));
                if (imageParts.size() <= 0) {
                    loadDefaultParts();
                }
            } else {
                for (String partName : widgetImages) {
                    imageParts.add(new ImagePart(partName));
                }
                PreferencesStore.instance.saveImageParts("PREF_SAVED_STATE", imageParts);
            }
        } else {
            imageParts = new ArrayList<>(PreferencesStore.instance.loadImageParts("PREF_SAVED_STATE"));
            if (imageParts.size() <= 0) {
                loadDefaultParts();
            }
        }

        // The first image is composed on the main thread; later changes go through renderImage.
        Bitmap bitmap = AvatarImageUtils.composeAvatar(this, imageParts, screenWidth, screenHeight, screenOrientation);

        mainImage.setImageBitmap(bitmap);

        List<String> previews = new ArrayList<>();
        for (ImageItem item : App.imageItems) {
            previews.add(item.preview);
        }

        // Master adapter: one preview per ImageItem, mode 0, not editable, with layer -1.
        ItemAdapter imageCellAdapter = new ItemAdapter(
                previews,
                this,
                0,
                false,
                bitmapCache,
                -1);

        masterRecycler.setAdapter(imageCellAdapter);

        setupLayerAdapter();

        final Context context = getApplicationContext();
        // The billing manager gets the application context, so it does not keep this activity.
        billingManager = new BillingManager(context);

        if (billingManager.errorListener == null) {
            billingManager.errorListener = billingErrorListener;
        }

        // Banner data is fetched only when ads are not removed and the device is online: a cached
        // file is loaded at once, then a BannerCheckTask on the cache executor checks the remote
        // version through BannerJsonCallback. BannerLoader is posted whenever ads are not removed,
        // online or not.
        if (!PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false)) {
            // Запрашиваем баннеры
            if (AvatarImageUtils.isConnectedToNetwork(this)) {
                String savedImagesDirPath = getFilesDir().getAbsolutePath();
                BannerManager bannerManager = BannerManager.instance;
                bannerManager.bannerListener = activityCallback;
                File saveFile = new File(savedImagesDirPath,
                        "items-" + Locale.getDefault().getLanguage());
                if (saveFile.exists()) {
                    bannerManager.loadBannersFromCache(this,
                            savedImagesDirPath);
                }

                BitmapRequest versionRequest = new BitmapRequest(App.cacheManager, App.resourceHelper, new BannerJsonCallback(
                        bannerManager, this, savedImagesDirPath));
                versionRequest.name = "https://items.example/items_version.json";
                BannerCheckTask versionCheckTask = new BannerCheckTask(versionRequest);
                App.cacheManager.executor.execute(versionCheckTask);
            }

            adViewContainer.post(new BannerLoader(MainActivity.this));
        }
    }

    @Override
    public void onDestroy() {
        ImageHandlerThread<RecyclerView.ViewHolder> imageHandlerThread = imageLoader;
        if (imageHandlerThread != null) {
            imageHandlerThread.listener = null;
            imageHandlerThread.cancelAll();
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        bitmapCache.evictAll();

        unregisterAds();

        releaseRecording();

        BillingManager manager = billingManager;
        if (manager != null) {
            Log.i("BillingManager", "Destroying the manager.");
            if (manager.billingClient != null && manager.billingClient.b()) {
                manager.billingClient.a();
                manager.billingClient = null;
            }
        }

        if (!PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false)) {
            AdCleanup.stopInterstitialReloads();
            AdCleanup.destroyBanner();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            MediaRecorder recorder = screenRecorder.recorder;
            if (recorder != null) {
                recorder.release();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File directory = new File(getCacheDir(), "video");
            if (directory.exists()) {
                // listFiles returns null when the path is not a directory or cannot be read, which
                // is checked before the loop.
                if (directory.listFiles() != null && directory.listFiles().length > 0) {
                    File[] files = directory.listFiles();
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        ImageHandlerThread<RecyclerView.ViewHolder> imageHandlerThread = imageLoader;
        if (imageHandlerThread != null) {
            imageHandlerThread.listener = null;
            imageHandlerThread.cancelAll();
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        unregisterAds();

        releaseRecording();

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage();
                } else {
                    Toast.makeText(this, R.string.error_permission, Toast.LENGTH_LONG).show();
                }
                break;
            case 102:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AvatarImageUtils.saveVideoToGallery(this, videoPath);
                } else {
                    Toast.makeText(this, R.string.error_permission, Toast.LENGTH_LONG).show();
                }
                break;
            case 103:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(this, R.string.error_permission, Toast.LENGTH_LONG).show();
                }
                break;
            case 105:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(this, R.string.error_permission, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ImageHandlerThread<RecyclerView.ViewHolder> imageHandlerThread = imageLoader;
        if (imageHandlerThread != null) {
            imageHandlerThread.listener = hostViewListener;
        }

        // Purchases are queried on every resume.
        billingManager.queryPurchases();

        if (!PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false)) {
            BannerManager bannerManager = BannerManager.instance;
            bannerManager.bannerListener = activityCallback;
            // The banner resetRunnable fires 5 s after resume; unregisterAds removes it on pause.
            bannerManager.handler.postDelayed(bannerManager.resetRunnable, 5000L);

            AdManager.AdCallback callback = this.adHostCallback;

            if (!PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false)) {
                final AdManager manager = AdManager.instance;
                if (manager != null) {
                    manager.callback = callback;
                    // Flags set while the activity was paused are handled now that the callback is
                    // attached: a pending interstitial returns to the editor and a pending reward
                    // calls onReward; each flag is cleared after use.
                    if (manager.pendingInterstitial) {
                        goToMainScreen();
                        manager.pendingInterstitial = false;
                    }
                    if (manager.pendingReward) {
                        manager.callback.onReward();
                        manager.pendingReward = false;
                    }
                }
            }

            if (!PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false) && AdManager.instance != null) {
                IronSource.onResume(MainActivity.this);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Q and later: the receiver turns the button red and blinking on RECORDER_STARTED,
            // resets it and opens the share panel with the file path from RECORDER_DATA on
            // RECORDER_STOPPED unless finishing, and on RECORDER_START_ACTIVITY starts the intent
            // carried in RECORDER_DATA under request 107. The action strings must match the ones
            // the service sends.
            recorderReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction() != null) {
                        String action = intent.getAction();
                        switch (action) {
                            case "RECORDER_STARTED":
                                isRecording = true;
                                screenRecordButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_recording, getTheme()));
                                screenRecordButton.startAnimation(blinkAnimation);
                                break;
                            case "RECORDER_STOPPED":
                                isRecording = false;
                                if (!isFinishing()) {
                                    screenRecordButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_start_record, getTheme()));
                                    screenRecordButton.clearAnimation();
                                    showShareView(MainActivity.this, intent.getStringExtra("RECORDER_DATA"));
                                }
                                break;
                            case "RECORDER_START_ACTIVITY":
                                Intent data = intent.getParcelableExtra("RECORDER_DATA");
                                startActivityForResult(data, 107);
                                break;
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("RECORDER_STARTED");
            filter.addAction("RECORDER_STOPPED");
            filter.addAction("RECORDER_START_ACTIVITY");
            LocalBroadcastManager.getInstance(this).registerReceiver(recorderReceiver, filter);
        }

        // A render that finished while the listener was detached is not redelivered; this only
        // lets later results reach the activity again.
        if (renderRequest != null && renderRequest.listener == null) {
            renderRequest.listener = renderListener;
        }

        if (billingManager != null) {
            if (billingManager.errorListener == null) {
                billingManager.errorListener = billingErrorListener;
            }
        }
    }

    @Override
    public void onStop() {
        ImageHandlerThread<RecyclerView.ViewHolder> imageHandlerThread = imageLoader;
        if (imageHandlerThread != null) {
            imageHandlerThread.listener = null;
            imageHandlerThread.cancelAll();
        }
        super.onStop();
    }

    /**
     * The view is made visible when the animation starts, so a GONE or INVISIBLE view appears as
     * the fade begins.
     */
    public final void fadeInView(final View view) {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.btn_fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(fadeInAnimation);
    }

    /**
     * Hides the view when the fade ends. With reactivateButtons in edit mode, seven toolbar
     * buttons fade back in; with activateVK outside edit mode, the vk button fades in for a
     * Russian locale and stays hidden otherwise.
     */
    public final void fadeOutView(final View view, boolean reactivateButtons, boolean activateVK) {
        final boolean reactivate = reactivateButtons;
        final boolean activate = activateVK;
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.btn_fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                if (reactivate && inEditMode) {
                    fadeInView(galleryButton);
                    fadeInView(saveButton);
                    fadeInView(settingsButton);
                    fadeInView(rateButton);
                    fadeInView(shareButton);
                    fadeInView(appsButton);
                    fadeInView(wallpaperButton);
                }
                if (activate && !inEditMode) {
                    if (Locale.getDefault().getLanguage().equals("ru")) {
                        fadeInView(vkButton);
                    } else {
                        vkButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(fadeOutAnimation);
    }

    /**
     * Mirrors the ad part of onResume: clears the banner listener, removes the pending
     * resetRunnable, turns showAllowed off, stops interstitial reloads and pauses ads; it does
     * nothing when ads are removed.
     */
    public final void unregisterAds() {
        if (!PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false)) {
            BannerManager bannerManager = BannerManager.instance;
            bannerManager.bannerListener = null;
            bannerManager.handler.removeCallbacks(bannerManager.resetRunnable);
            BannerManager.instance.showAllowed = false;
            AdCleanup.stopInterstitialReloads();
            AdCleanup.pause(MainActivity.this);
        }
    }

    /**
     * For currentScreen 0 to 3 exactly one screen is visible; any other value hides all four.
     */
    public final void updateScreenVisibility() {
        mainView.setVisibility(currentScreen == 0 ? View.VISIBLE : View.GONE);
        settingsView.setVisibility(currentScreen == 1 ? View.VISIBLE : View.GONE);
        galleryView.setVisibility(currentScreen == 2 ? View.VISIBLE : View.GONE);
        bannersView.setVisibility(currentScreen != 3 ? View.GONE : View.VISIBLE);
    }

    // Очищает слой, на который указывает имя вида "x_y.1.png" (слой y)
    public final void clearLayerImage(String imageName) {
        try {
            String slavePart = imageName.substring(imageName.indexOf("_") + 1);
            int layerNumber = Integer.parseInt(slavePart.substring(0, slavePart.indexOf(".")));
            this.imageParts.get(layerNumber - 1).setImageName(null);
            this.imageParts.get(layerNumber - 1).clearColor();
        } catch (StringIndexOutOfBoundsException ex) {
            ex.printStackTrace();
            HashMap<String, Object> event = new HashMap<>();
            event.put("Application", "albetra.rabbit_bunny.avatarsmaker");
            event.put("Version code", 12);
            event.put("Layer", imageName);

            YandexMetrica.reportEvent("StringIndexOutOfBoundsException", event);
        }
    }

    // Ставит изображение в слой, номер которого берётся из имени файла; "clear" очищает слой index
    public final void updateLayer(int index, String imageName) {
        int layer = -1;
        try {
            if (imageName.equals("clear")) {
                String currentName = this.imageParts.get(index).getImageName();
                if (currentName != null && currentName.contains("_")) {
                    this.clearLayerImage(currentName);
                }
                this.imageParts.get(index).setImageName(null);
                this.imageParts.get(index).clearColor();
            } else if (imageName.equals("croppedimage")) {
                this.imageParts.get(0).setImageName(imageName);
                this.imageParts.get(0).clearColor();
            } else {
                // The number before the first dot picks the layer: "4.2.png" goes to index 3, and
                // "3.1_7.1.png" goes to index 2 and also sets index 6 to "7.1.png".
                int layerIndex = Integer.parseInt(imageName.substring(0, imageName.indexOf("."))) - 1;
                String currentName = this.imageParts.get(layerIndex).getImageName();
                // The old linked layer is cleared first, so replacing a linked part does not leave
                // its partner behind.
                if (currentName != null && currentName.contains("_")) {
                    this.clearLayerImage(currentName);
                }

                this.imageParts.get(layerIndex).setImageName(imageName);
                this.imageParts.get(layerIndex).clearColor();
                if (imageName.contains("_")) {
                    String slavePart = imageName.substring(imageName.indexOf("_") + 1);
                    String slaveIndex = slavePart.substring(0, slavePart.indexOf("."));
                    this.imageParts.get(Integer.parseInt(slaveIndex) - 1).setImageName(slavePart);
                    this.imageParts.get(Integer.parseInt(slaveIndex) - 1).clearColor();
                }
            }

            PreferencesStore.instance.saveImageParts("PREF_SAVED_STATE", this.imageParts);
            this.renderImage();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            HashMap<String, Object> event = new HashMap<>();
            event.put("Application", "albetra.rabbit_bunny.avatarsmaker");
            event.put("Version", 12);
            try {
                // For "clear", indexOf(".") is -1, so substring throws and the inner report is
                // sent with layer -1.
                layer = -1 + Integer.parseInt(imageName.substring(0, imageName.indexOf(".")));
                event.put("Current layer", layer);
            } catch (StringIndexOutOfBoundsException ex1) {
                ex1.printStackTrace();
                HashMap<String, Object> layerEvent = new HashMap<>();
                layerEvent.put("Application", "albetra.rabbit_bunny.avatarsmaker");
                layerEvent.put("Version code", 12);
                layerEvent.put("Layer", layer);

                YandexMetrica.reportEvent("StringIndexOutOfBoundsException", layerEvent);
            }

            event.put("Current image name", imageName);

            YandexMetrica.reportEvent("IndexOutOfBoundsException UpdateLayer", event);
        }
    }

    /**
     * The render listener; ImageResultPoster reads the activity from it when a render is done.
     */
    public static class RenderDoneListener implements ImageRenderRequest.DoneListener {
        /**
         * The activity passed in when the listener is built, read when a render is done.
         */
        public final MainActivity activity;

        public RenderDoneListener(MainActivity activity) {
            this.activity = activity;
        }
    }
}
