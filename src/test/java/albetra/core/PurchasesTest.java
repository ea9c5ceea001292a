package albetra.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import albetra.rabbit_bunny.avatarsmaker.R;
import app.ui.PreferencesStore;

import e.a.a.a.BillingClientImpl;
import e.b.b.c.d.e.BillingStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Purchases through MainActivity and BillingManager on the stand-in store, which holds only what a test adds. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        // The store's contents are static and outlive a test, so they are reset before and after
        // each one.
        BillingStore.reset();
        if (PreferencesStore.instance != null) {
            // PreferencesStore.instance is static and may still hold the previous test's
            // preferences. Clearing them starts PREF_AD_REMOVED and PREF_UNLOCKED_PACKS false.
            PreferencesStore.instance.preferences.edit().clear().commit();
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Destroying the activity ends its billing connection before the store is reset.
            controller.pause().stop().destroy();
        }
        BillingStore.reset();
    }

    @Test
    public void withNoProductDetailsTheErrorToastShowsAndTheDialogSaysNA() throws Exception {
        start();
        assertEquals(activity.getString(R.string.error_load_products), ShadowToast.getTextOfLatestToast());
        openDialog();
        assertEquals(asList("N/A", "N/A", "N/A", "N/A"), costs());
        activity.dialog.findViewById(R.id.iv_dialog_close).performClick();
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void theDialogShowsStorePricesAndATapIsRefusedUnpaid() throws Exception {
        BillingStore.addSku("unlocking_packs_v2", "149,00 ₽");
        BillingStore.addSku("remove_ad_v2", "$1.99");
        start();
        assertNotEquals(activity.getString(R.string.error_load_products), ShadowToast.getTextOfLatestToast());
        openDialog();
        // The first price is reformatted by the dialog, while "$1.99" passes unchanged. The two
        // products never added stay N/A.
        assertEquals(asList("149 ₽", "$1.99", "N/A", "N/A"), costs());

        ListView list = activity.dialog.findViewById(R.id.lv_purchases);
        // Row 1 is the remove_ad_v2 row, the one showing "$1.99" above.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_layout).performClick();
        settle();
        // The store's "billing unavailable" comes back through onPurchasesUpdated, and nothing is unlocked.
        assertTrue(logged("onPurchasesUpdate() responseCode: 3"));
        assertFalse(prefs().getBoolean("PREF_AD_REMOVED", false));
    }

    @Test
    public void ownedPurchasesAreAppliedOnResumeAndAcknowledged() throws Exception {
        start();
        assertFalse(prefs().getBoolean("PREF_UNLOCKED_PACKS", false));

        BillingStore.addPurchase("unlocking_packs_v2", "packs", 1, false);
        resume();
        assertTrue(prefs().getBoolean("PREF_UNLOCKED_PACKS", false));
        assertFalse(prefs().getBoolean("PREF_AD_REMOVED", false));
        assertTrue(BillingStore.isAcknowledged("packs"));

        BillingStore.addPurchase("remove_ad_v2", "ads", 1, true);
        resume();
        assertTrue(prefs().getBoolean("PREF_AD_REMOVED", false));
    }

    @Test
    public void aDonationIsConsumedOnce() throws Exception {
        BillingStore.addPurchase("donate_low_v2", "coin", 1, true);
        start();
        assertFalse(BillingStore.owns("coin"));
        assertTrue(logged("onConsumeResponse, Purchase Token: coin"));

        // The same token reported again is not consumed a second time.
        BillingStore.addPurchase("donate_low_v2", "coin", 1, true);
        resume();
        assertTrue(BillingStore.owns("coin"));
    }

    @Test
    public void aPendingPurchaseIsNotApplied() throws Exception {
        // Purchase state 4 is the pending case. Neither flag may be set, and nothing is
        // acknowledged.
        BillingStore.addPurchase("remove_ad_v2", "wait", 4, false);
        start();
        resume();
        assertFalse(prefs().getBoolean("PREF_AD_REMOVED", false));
        assertFalse(prefs().getBoolean("PREF_UNLOCKED_PACKS", false));
        assertFalse(BillingStore.isAcknowledged("wait"));
    }

    void start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    void resume() throws InterruptedException {
        controller.pause().resume();
        settle();
    }

    /** Opens the purchases dialog from the settings screen's row. */
    void openDialog() {
        activity.findViewById(R.id.btn_purchases).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.dialog.isShowing());
    }

    List<String> costs() {
        ListView list = activity.dialog.findViewById(R.id.lv_purchases);
        List<String> costs = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            costs.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_purchase_cost)).getText().toString());
        }
        return costs;
    }

    /** Waits for the billing client's service calls (real threads), then runs what they posted to the main thread. */
    void settle() throws InterruptedException {
        // Service calls post to the main thread, and main-thread work can start new calls. The
        // loop repeats until both are quiet together.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // The executor can be null. Then there is no call to wait for.
            ThreadPoolExecutor calls = (ThreadPoolExecutor) ((BillingClientImpl) activity.billingManager.billingClient).executor;
            while (calls != null && calls.getCompletedTaskCount() < calls.getTaskCount()) {
                Thread.sleep(5);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingManager")) {
            // An exact match, so a message with extra text does not count.
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    SharedPreferences prefs() {
        return PreferencesStore.instance.preferences;
    }
}
