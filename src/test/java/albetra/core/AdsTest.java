package albetra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import albetra.rabbit_bunny.avatarsmaker.R;
import app.ads.AdManager;
import app.ui.ItemAdapter;
import app.ui.PreferencesStore;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import e.a.a.a.BillingClientImpl;
import e.b.b.c.d.e.BillingStore;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rewarded videos, banners and interstitials through MainActivity on the IronSource stand-in, which holds only what a test stocks. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        // Each test starts from EditorTest.freshApp, and the checks below assume the gallery
        // starts with 4 slots.
        EditorTest.freshApp();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy so its ad cleanup runs before the
            // next test starts.
            controller.pause().stop().destroy();
        }
        // Purchases added to BillingStore would otherwise carry over into the next test.
        BillingStore.reset();
    }

    @Test
    public void withNoVideoTheToastSaysSo() {
        start();
        askForSlots();
        idle();
        // With no video stocked the request fails, and the slot count stays at the default 4.
        assertEquals(activity.getString(R.string.error_load_rewarded), ShadowToast.getTextOfLatestToast());
        assertEquals(4, activity.galleryRecycler.getAdapter().getItemCount());
    }

    @Test
    public void aVideoWatchedFromTheGalleryAddsTwoSlots() throws Exception {
        IronSource.stockRewardedVideo();
        start();
        askForSlots();
        idle();
        // Lets work that is delayed by up to 500 ms run before the slots are checked.
        later(500);
        // The reward adds two slots to the default 4.
        assertSlots(6);
    }

    @Test
    public void aRewardWhilePausedIsAppliedOnResume() throws Exception {
        IronSource.stockRewardedVideo();
        start();
        askForSlots();
        controller.pause(); // before the video plays
        idle();
        // The reward waits in AdManager's pending flag because the pause detached the activity
        // callback.
        assertTrue(AdManager.instance.pendingReward);
        // Nothing is applied while the activity is paused.
        assertEquals(4, prefs().getInt("PREF_SAVED_COUNT", 4));

        // Resuming applies the pending reward.
        controller.resume();
        later(500);
        assertFalse(AdManager.instance.pendingReward);
        assertSlots(6);
    }

    @Test
    public void aVideoWatchedFromTheAddItemDialogUnlocksThePart() {
        IronSource.stockRewardedVideo();
        start();
        // The layer with more than ten parts has locked ones.
        int layer = 0;
        while (App.imageItems.get(layer).items.size() <= 10) {
            layer++;
        }
        // Opens that layer's parts in the grid.
        holder(activity.masterRecycler, layer).itemView.findViewById(R.id.item_layout).performClick();
        ItemAdapter grid = (ItemAdapter) activity.slaveRecycler.getAdapter();
        // Searches from the end of the grid for a part that is not unlocked yet.
        int locked = grid.getItemCount() - 1;
        while (PreferencesStore.instance.getBoughtUnlockedParts().contains(grid.items.get(locked))) {
            locked--;
        }
        String part = grid.items.get(locked);
        ItemAdapter.ItemHolder cell = (ItemAdapter.ItemHolder) holder(activity.slaveRecycler, locked);
        // The locked flag reads false here, before the unlock, and true after it.
        assertFalse(cell.locked);

        cell.itemLayout.performClick();
        idle();
        // Watches the video from the add-item dialog.
        activity.dialog.findViewById(R.id.btn_dialog_watch).performClick();
        idle();
        later(500);

        // The "you bought" dialog follows the reward.
        Dialog bought = ShadowDialog.getLatestDialog();
        assertTrue(bought.isShowing());
        assertTrue(bought.findViewById(R.id.iv_bought_background) != null);
        assertTrue(PreferencesStore.instance.getBoughtUnlockedParts().contains(part));
        // The holder is fetched again after the grid has updated.
        cell = (ItemAdapter.ItemHolder) holder(activity.slaveRecycler, locked);
        assertTrue(cell.locked);
        assertEquals(View.VISIBLE, cell.newBoughtText.getVisibility());
        // The pending part path is cleared once the reward has been applied.
        assertNull(activity.pendingPathValue);
    }

    @Test
    public void failedBannerAndInterstitialLoadsAreRetriedAfter30s() {
        start();
        IronSourceBannerLayout banner = AdManager.instance.bannerLayout;
        // The banner layout is added to the container at once, but it stays hidden until a load
        // succeeds.
        assertEquals(banner, activity.adViewContainer.getChildAt(0));
        assertEquals(View.GONE, banner.getVisibility());
        // Baseline count, used to detect the interstitial retry.
        int interstitialLoads = IronSource.interstitialLoads;

        // A banner is available only from now on, so the load made at start has already failed.
        IronSource.stockBanner();
        // At 29 seconds neither retry has run yet.
        later(29_000);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(interstitialLoads, IronSource.interstitialLoads);

        // At 30 seconds both retries run: the banner shows, the app promo banner stays hidden, and
        // one more interstitial load starts.
        later(1_000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, activity.appAdBanner.getVisibility());
        assertTrue(AdManager.instance.bannerShown);
        assertEquals(interstitialLoads + 1, IronSource.interstitialLoads);
    }

    @Test
    public void afterAdsAreRemovedNoBannerIsCreated() throws Exception {
        // A stocked ad-removal purchase, which settle lets the billing client deliver.
        BillingStore.addPurchase("remove_ad_v2", "ads", 1, true);
        start();
        settle();
        assertTrue(prefs().getBoolean("PREF_AD_REMOVED", false));
        // Once the purchase is known, no banner layout remains and the container is empty.
        assertNull(AdManager.instance.bannerLayout);
        assertEquals(0, activity.adViewContainer.getChildCount());

        // On the next start the banner is not made at all.
        controller.pause().stop().destroy();
        start();
        assertNull(AdManager.instance.bannerLayout);
        assertEquals(0, activity.adViewContainer.getChildCount());
    }

    void start() {
        // setup() runs create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Opens the gallery and taps its add-slots button; the stand-in answers once the looper runs. */
    void askForSlots() {
        activity.findViewById(R.id.iv_gallery).performClick();
        activity.findViewById(R.id.btn_add_slots).performClick();
    }

    void assertSlots(int slots) throws Exception {
        assertEquals(slots, prefs().getInt("PREF_SAVED_COUNT", 4));
        // The stored slots are a Base64 string of a serialized list, and its size must agree with
        // the count and the adapter.
        byte[] saved = Base64.decode(prefs().getString("PREF_SAVED_IMAGES", ""), Base64.DEFAULT);
        assertEquals(slots, ((List<?>) new ObjectInputStream(new ByteArrayInputStream(saved)).readObject()).size());
        assertEquals(slots, activity.galleryRecycler.getAdapter().getItemCount());
    }

    RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Scrolling, then measuring and laying out by hand, binds the holder at that position;
        // otherwise findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position);
    }

    void idle() {
        // Runs everything now due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void later(long ms) {
        // Advances the looper's clock and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the billing client's service calls (real threads), then runs what they posted. */
    void settle() throws InterruptedException {
        do {
            idle();
            // The executor may be null, which means no service call has started yet.
            ThreadPoolExecutor calls = (ThreadPoolExecutor) ((BillingClientImpl) activity.billingManager.billingClient).executor;
            while (calls != null && calls.getCompletedTaskCount() < calls.getTaskCount()) {
                Thread.sleep(5);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    SharedPreferences prefs() {
        // The app's shared preferences, read directly so tests can check stored values.
        return PreferencesStore.instance.preferences;
    }
}
