/*
 * Wraps one Play Billing client and routes every piece of work through the same gate: if connected
 * is true the task runs at once, otherwise a new setup is started with a BillingSetupListener that
 * runs the task only after a successful setup. The constructor starts the first setup, whose task
 * refreshes SKU details and then queries owned purchases. Purchases from those queries or from
 * onPurchasesUpdated go through processPurchases, which stores owned ones in the shared purchases
 * list, consumes donation tokens once and acknowledges unlock purchases. applyEntitlements then
 * reads that list and posts unlock runnables on the error listener's activity.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import albetra.core.BillingErrorHandler;
import albetra.rabbit_bunny.avatarsmaker.R;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.ui.UnlockAdsRunnable;
import app.ui.UnlockPacksRunnable;

import e.a.a.a.BillingResult;
import e.a.a.a.SkuDetailsParams;
import e.a.a.a.k0;
import e.a.a.a.l;
import e.a.a.a.v;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager implements l {
    /**
     * Owned, non-pending purchases collected by processPurchases; nothing in this class removes
     * entries, so applyEntitlements keeps granting everything seen during the object's life.
     */
    public final List<Purchase> purchases = new ArrayList<>();
    public e.a.a.a.c_2 billingClient;
    /**
     * Set true by a setup callback with code 0 and false by the disconnect callback; callers read
     * it to choose between running a task now and queuing it behind a new setup.
     */
    public boolean connected;
    /**
     * Tokens of donation purchases already handed to a consume request, created on first use and
     * never cleared, so a purchase seen again is not consumed a second time.
     */
    public Set<String> pendingConsumeTokens;
    /**
     * Replaced with a new empty map on each successful setup, just before the subscription SKU
     * details query runs.
     */
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Stays null until set from outside; every use checks for null and then casts to
     * BillingErrorHandler, so whatever is stored here must be that type.
     */
    public ErrorListener errorListener;

    /**
     * Creates a BillingManager using the given Activity for a UI context.
     *
     * @param activity the activity to use.
     */
    public BillingManager(Context activity) {
        Log.i("BillingManager", "Creating Billing client.");
        if (activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // Create the billing client of this manager.
        billingClient = new e.a.a.a.BillingClientImpl(null, true, activity, this);
        // Connecting in the constructor means SKU details and owned purchases are fetched as soon
        // as the first setup succeeds.
        connectToPlayBillingService();
    }

    /**
     * Returns whether the device supports subscriptions.
     *
     * @return true A boolean value reflecting whether the device supports subscriptions.
     */
    public final boolean areSubscriptionsSupported2() {
        if (billingClient == null) {
            Log.i("BillingManager", "Billing client was null and quitting");
            return false;
        }
        // The result is picked from client state: v.m when client.b() is false, v.l when client.h
        // is set, v.h otherwise; support means the chosen result has a of 0.
        e.a.a.a.BillingClientImpl client = (e.a.a.a.BillingClientImpl) billingClient;
        BillingResult billingResult;
        if (!client.b()) {
            billingResult = v.m;
        } else if (client.h) {
            billingResult = v.l;
        } else {
            billingResult = v.h;
        }
        // A nonzero code logs and, with a listener, shows the not-supported message;
        // launchPurchaseFlow stops right here when this returns false.
        if (billingResult.a != 0) {
            Log.i("BillingManager", "areSubscriptionsSupported() got an error response: " + billingResult.a);
            if (errorListener != null) {
                ((BillingErrorHandler) errorListener).showMessage(R.string.err_subscription_not_supported);
            }
        }
        return billingResult.a == 0;
    }

    /**
     * Enable the user to use their entitlements.
     */
    public final void applyEntitlements() {
        // Each stored purchase is tested against both unlock strings independently, so one
        // purchase holding both posts both runnables. It only grants access and never takes it
        // away, and with no listener or a finishing activity nothing is posted.
        for (Purchase purchase : purchases) {
            if (purchase.b().contains("remove_ad_v2")) {
                if (errorListener != null) {
                    BillingErrorHandler listener = (BillingErrorHandler) errorListener;
                    if (!listener.activity.isFinishing()) {
                        listener.activity.runOnUiThread(new UnlockAdsRunnable(listener));
                    }
                }
            }
            if (purchase.b().contains("unlocking_packs_v2")) {
                if (errorListener != null) {
                    BillingErrorHandler listener = (BillingErrorHandler) errorListener;
                    if (!listener.activity.isFinishing()) {
                        listener.activity.runOnUiThread(new UnlockPacksRunnable(listener));
                    }
                }
            }
        }
    }

    /**
     * (Re)connects to Google Play Billing service.
     */
    public final void connectToPlayBillingService() {
        Log.i("BillingManager", "connectToPlayBillingService");
        // Setup is requested only when a client exists and client.b() returns false; otherwise
        // this does nothing, so no SKU details or purchases are queried.
        if (billingClient != null && !billingClient.b()) {
            // Task for a successful setup: clear skuDetailsMap, build a subs query from
            // ProductIds, chain QueryInventoryTask behind QuerySkuDetailsTask, then query owned
            // purchases.
            Runnable executeOnSuccess = () -> {
                Log.i("BillingManager", "Setup successful. Querying inventory.");
                BillingManager.this.skuDetailsMap = new HashMap<>();
                List<String> params = ProductIds.getSkus("subs");
                SkuDetailsParams.Builder paramsBuilder = new SkuDetailsParams.Builder();
                paramsBuilder.b(params);
                paramsBuilder.a = "subs";
                QueryInventoryTask inventoryTask = new QueryInventoryTask(BillingManager.this);
                QuerySkuDetailsTask task = new QuerySkuDetailsTask(BillingManager.this, paramsBuilder, "subs", inventoryTask);
                // The setup listener sets connected to true just before running this task, so the
                // details query normally runs directly; the else branch starts one more setup.
                if (BillingManager.this.connected) {
                    task.run();
                } else {
                    BillingManager.this.runWhenConnectedOrRun(task);
                }
                // Runs right after the details query is started, not after it completes; connected
                // is already true, so queryPurchases runs its query at once.
                BillingManager.this.queryPurchases();
            };
            if (billingClient != null)
                billingClient.e(new BillingSetupListener(executeOnSuccess));
        }
    }

    /**
     * Opens the purchase screen for one SKU, but only while areSubscriptionsSupported2 is true,
     * whatever the SKU's type. Runs now if connected, otherwise after a new setup that reports
     * code 0. Failures before the screen opens are passed to client.g or thrown from the runnable,
     * never returned.
     */
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails) {
        if (areSubscriptionsSupported2()) {
            Runnable purchaseFlowRequest = () -> {
                if (billingClient != null) {
                    Log.i("BillingManager", "Launching in-app purchase flow.");
                    int responseCode;
                    String debugMessage;
                    // The list always holds exactly skuDetails, so a null argument throws "SKU
                    // cannot be null." and the multi-SKU block below is skipped.
                    ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                    skuDetailsList.add(skuDetails);
                    if (skuDetailsList.isEmpty()) {
                        throw new IllegalArgumentException("SkuDetails must be provided.");
                    }
                    for (int i = 0; i < skuDetailsList.size(); i++) {
                        if (skuDetailsList.get(i) == null) {
                            throw new IllegalArgumentException("SKU cannot be null.");
                        }
                    }
                    // Rule for several SKUs: every type and every package name must equal the
                    // first's, except that a play_pass_subs entry on either side skips the
                    // comparison.
                    if (skuDetailsList.size() > 1) {
                        SkuDetails firstDetails = skuDetailsList.get(0);
                        String firstType = firstDetails.d();
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            SkuDetails otherDetails = skuDetailsList.get(i);
                            if (!firstType.equals("play_pass_subs") && !otherDetails.d().equals("play_pass_subs")
                                    && !firstType.equals(otherDetails.d())) {
                                throw new IllegalArgumentException("SKUs should have the same type.");
                            }
                        }
                        String firstPackageName = firstDetails.e();
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            SkuDetails otherDetails = skuDetailsList.get(i);
                            if (!firstType.equals("play_pass_subs") && !otherDetails.d().equals("play_pass_subs")
                                    && !firstPackageName.equals(otherDetails.e())) {
                                throw new IllegalArgumentException("All SKUs must have the same package name.");
                            }
                        }
                    }
                    e.a.a.a.f_2 flowParams = new e.a.a.a.f_2();
                    // Example: a first SKU whose e() is empty gives a = false; any non-empty e()
                    // gives true, which decides the extra-params gate below.
                    flowParams.a = !skuDetailsList.get(0).e().isEmpty();
                    flowParams.b = null;
                    flowParams.d = null;
                    flowParams.c = null;
                    flowParams.e = 0;
                    flowParams.f = skuDetailsList;
                    flowParams.g = false;

                    e.a.a.a.BillingClientImpl client = (e.a.a.a.BillingClientImpl) billingClient;
                    BillingResult result = v.l;
                    // When client.b() is false the flow ends here with v.m passed to client.g;
                    // nothing is thrown and no request is sent.
                    if (!client.b()) {
                        client.g(v.m);
                    } else {
                        final ArrayList mSkuDetailsList = new ArrayList();
                        mSkuDetailsList.addAll(flowParams.f);
                        String mItemType = ((SkuDetails) mSkuDetailsList.get(0)).d();
                        // A subscription SKU needs client.h, the same flag that makes
                        // areSubscriptionsSupported2 pick v.l.
                        if (mItemType.equals("subs") && !client.h) {
                            e.b.b.c.d.e.a.f("BillingClient", "Current client doesn't support subscriptions.");
                            result = v.o;
                            client.g(result);
                        } else if (!(flowParams.g || flowParams.b != null || flowParams.d != null || flowParams.e != 0 || flowParams.a) || client.k_2) {
                            // Several SKUs need client.r; a single SKU passes regardless.
                            if (mSkuDetailsList.size() <= 1 || client.r) {
                                // sku is only a label for the log lines: each SkuDetails' string
                                // form joined by ", ", so one SKU gives just its own string.
                                String sku = "";
                                for (int i = 0; i < mSkuDetailsList.size(); ++i) {
                                    sku = sku + ((SkuDetails) mSkuDetailsList.get(i));
                                    if (i < mSkuDetailsList.size() - 1) {
                                        sku += ", ";
                                    }
                                }
                                e.b.b.c.d.e.a.e("BillingClient", "Constructing buy intent for " + sku + ", item type: " + mItemType);
                                boolean enablePendingPurchases;
                                Future futureTask;
                                // With client.k_2 the request carries an extras Bundle and a
                                // chosen API version; without it a c0 request is built from only
                                // the first SKU and its type.
                                if (client.k_2) {
                                    enablePendingPurchases = client.m;
                                    boolean housingEnabledClient = client.s;
                                    String libraryVersion = client.b;

                                    // Extra parameters of the buy intent
                                    Bundle extraParams = new Bundle();
                                    extraParams.putString("playBillingLibraryVersion", libraryVersion);
                                    if (flowParams.e != 0) {
                                        extraParams.putInt("prorationMode", flowParams.e);
                                    }
                                    if (!TextUtils.isEmpty(flowParams.b)) {
                                        extraParams.putString("accountId", flowParams.b);
                                    }
                                    if (!TextUtils.isEmpty(flowParams.d)) {
                                        extraParams.putString("obfuscatedProfileId", flowParams.d);
                                    }

                                    if (flowParams.g) {
                                        extraParams.putBoolean("vr", true);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        extraParams.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                                    }
                                    if (!TextUtils.isEmpty(flowParams.c)) {
                                        extraParams.putString("oldSkuPurchaseToken", flowParams.c);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        extraParams.putString("oldSkuPurchaseId", null);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        extraParams.putString("paymentsPurchaseParams", null);
                                    }

                                    if (enablePendingPurchases && housingEnabledClient) {
                                        extraParams.putBoolean("enablePendingPurchases", true);
                                    }

                                    // The per-SKU lists are filled in SKU order so index i in each
                                    // matches SKU i; each optional list is sent only when its
                                    // contains flag shows at least one non-empty or non-zero
                                    // entry.
                                    ArrayList<String> mSkuDetailsTokens = new ArrayList<>();
                                    ArrayList<String> mSkuOfferIdTokenList = new ArrayList<>();
                                    ArrayList<String> mSkuOfferIdList = new ArrayList<>();
                                    ArrayList<Integer> mSkuOfferTypeList = new ArrayList<>();
                                    ArrayList<String> mSkuSerializedDocidList = new ArrayList<>();
                                    int size = mSkuDetailsList.size();
                                    boolean containsSkuOfferIdToken = false;
                                    boolean containsSkuOfferId = false;
                                    boolean containsSkuOfferType = false;
                                    boolean containsSkuSerializedDocId = false;
                                    for (int i2 = 0; i2 < size; i2++) {
                                        SkuDetails details = (SkuDetails) mSkuDetailsList.get(i2);
                                        if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                            mSkuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                        }
                                        // details.a is parsed as JSON for offer_id_token; text
                                        // that does not parse leaves the token empty, so the flow
                                        // goes on without it instead of failing.
                                        String analyzedOfferString = ((SkuDetails) mSkuDetailsList.get(i2)).a;
                                        String offerIdToken = "";
                                        try {
                                            offerIdToken = new JSONObject(analyzedOfferString).optString("offer_id_token");
                                        } catch (JSONException ignored) {
                                        }
                                        String offerId = details.b.optString("offer_id");
                                        int offerType = details.b.optInt("offer_type");
                                        String skuSerializedDocid = details.b.optString("serializedDocid");
                                        mSkuOfferIdTokenList.add(offerIdToken);
                                        containsSkuOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                        mSkuOfferIdList.add(offerId);
                                        containsSkuOfferId |= !TextUtils.isEmpty(offerId);
                                        mSkuOfferTypeList.add(offerType);
                                        containsSkuOfferType |= offerType != 0;
                                        containsSkuSerializedDocId |= !TextUtils.isEmpty(skuSerializedDocid);
                                        mSkuSerializedDocidList.add(skuSerializedDocid);
                                    }

                                    if (!mSkuDetailsTokens.isEmpty()) {
                                        extraParams.putStringArrayList("skuDetailsTokens", mSkuDetailsTokens);
                                    }
                                    // An offer token while client.p is unset ends the flow with
                                    // v.h through client.g; return leaves only this runnable, so
                                    // no intent is built.
                                    if (containsSkuOfferIdToken) {
                                        if (client.p) {
                                            extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", mSkuOfferIdTokenList);
                                        } else {
                                            client.g(v.h);
                                            return;
                                        }
                                    }
                                    if (containsSkuOfferId) {
                                        extraParams.putStringArrayList("SKU_OFFER_ID_LIST", mSkuOfferIdList);
                                    }
                                    if (containsSkuOfferType) {
                                        extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", mSkuOfferTypeList);
                                    }
                                    if (containsSkuSerializedDocId) {
                                        extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", mSkuSerializedDocidList);
                                    }
                                    // The first SKU's package name both adds skuPackageName and,
                                    // together with client.q, selects API version 15.
                                    boolean containsSkuPackageName = !TextUtils.isEmpty(((SkuDetails) mSkuDetailsList.get(0)).e());
                                    if (containsSkuPackageName) {
                                        extraParams.putString("skuPackageName", ((SkuDetails) mSkuDetailsList.get(0)).e());
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        extraParams.putString("accountName", null);
                                    }
                                    // Every SKU after the first is sent as two parallel lists: its
                                    // c() values under additionalSkus and its d() values under
                                    // additionalSkuTypes.
                                    if (mSkuDetailsList.size() > 1) {
                                        ArrayList<String> scratch = new ArrayList<>(mSkuDetailsList.size() - 1);
                                        ArrayList<String> skusToReplace = new ArrayList<>(mSkuDetailsList.size() - 1);
                                        for (int i2 = 1; i2 < mSkuDetailsList.size(); i2++) {
                                            scratch.add(((SkuDetails) mSkuDetailsList.get(i2)).c());
                                            skusToReplace.add(((SkuDetails) mSkuDetailsList.get(i2)).d());
                                        }
                                        extraParams.putStringArrayList("additionalSkus", scratch);
                                        extraParams.putStringArrayList("additionalSkuTypes", skusToReplace);
                                    }
                                    // A PROXY_PACKAGE extra on the calling activity's intent is
                                    // forwarded with that package's versionName; if the package is
                                    // not installed the text "package not found" is sent instead
                                    // of failing.
                                    if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                        String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                        extraParams.putString("proxyPackage", proxyPackage);
                                        try {
                                            extraParams.putString("proxyPackageVersion", client.e_3.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                        } catch (PackageManager.NameNotFoundException e3) {
                                            extraParams.putString("proxyPackageVersion", "package not found");
                                        }
                                    }
                                    // First match wins: 15 when client.q is set and a package name
                                    // exists, then 9 for client.m, 7 for flowParams.g, else 6;
                                    // with g set false above, only 15, 9 or 6 can result.
                                    int apiVersion;
                                    if (client.q && containsSkuPackageName) {
                                        apiVersion = 15;
                                    } else if (client.m) {
                                        apiVersion = 9;
                                    } else if (flowParams.g) {
                                        apiVersion = 7;
                                    } else {
                                        apiVersion = 6;
                                    }
                                    // The request goes to client.i together with a 5000 ms value
                                    // and client.c_4; the returned Future is awaited for at most
                                    // 5000 ms below.
                                    futureTask = client.i(new k0(client, apiVersion, (SkuDetails) mSkuDetailsList.get(0), mItemType, flowParams, extraParams), 5000L, null, client.c_4);
                                } else {
                                    futureTask = client.i(new e.a.a.a.c0(client, (SkuDetails) mSkuDetailsList.get(0), mItemType), 5000L, null, client.c_4);
                                }
                                try {
                                    // get blocks the thread running this runnable for up to 5
                                    // seconds.
                                    Bundle bundle = (Bundle) futureTask.get(5000L, TimeUnit.MILLISECONDS);
                                    // Code 0 means the bundle's BUY_INTENT is wrapped in an Intent
                                    // for ProxyBillingActivity and started from the caller's
                                    // activity; any other code becomes a BillingResult carrying
                                    // the bundle's debug message, passed to client.g.
                                    responseCode = e.b.b.c.d.e.a.a(bundle, "BillingClient");
                                    debugMessage = e.b.b.c.d.e.a.d(bundle, "BillingClient");
                                    if (responseCode != 0) {
                                        e.b.b.c.d.e.a.f("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                        BillingResult errorResult = new BillingResult();
                                        errorResult.a = responseCode;
                                        errorResult.b = debugMessage;
                                        client.g(errorResult);
                                    } else {
                                        Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                        intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                                        activity.startActivity(intent);
                                    }
                                } catch (TimeoutException | CancellationException timeout) {
                                    e.b.b.c.d.e.a.f("BillingClient", "Time out while launching billing flow: ; for sku: " + sku + "; try to reconnect");
                                    client.g(v.n);
                                } catch (Exception e2) {
                                    e.b.b.c.d.e.a.f("BillingClient", "Exception while launching billing flow: ; for sku: " + sku + "; try to reconnect");
                                    client.g(v.m);
                                }
                            } else {
                                e.b.b.c.d.e.a.f("BillingClient", "Current client doesn't support multi-item purchases.");
                                result = v.p;
                                client.g(result);
                            }
                        } else {
                            e.b.b.c.d.e.a.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                            result = v.g;
                            client.g(result);
                        }
                    }
                }
            };
            // Not connected: a new setup starts and the request runs only if that setup reports
            // code 0, otherwise it is dropped.
            if (connected)
                purchaseFlowRequest.run();
            else if (billingClient != null)
                billingClient.e(new BillingSetupListener(purchaseFlowRequest));
        }
    }

    /**
     * Turns a result code into a log line or a user message; only two codes cause more work. -1
     * shows the disconnected message and calls connectToPlayBillingService, and 7 calls
     * queryPurchases, whose callbacks end in applyEntitlements, so an item reported as already
     * owned still gets unlocked.
     */
    public final void logResponseCode(BillingResult billingResult) {
        // Play Billing response codes
        switch (billingResult.a) {
            case -3:
                Log.i("BillingManager", "Billing service timeout occurred");
                break;
            case -2:
                Log.i("BillingManager", "Billing feature is not supported on your device");
                break;
            case -1:
                if (errorListener != null) {
                    ((BillingErrorHandler) errorListener).showMessage(R.string.err_service_disconnected);
                }
                connectToPlayBillingService();
                break;
            case 0:
                Log.i("BillingManager", "Setup successful!");
                break;
            case 1:
                Log.i("BillingManager", "User has cancelled Purchase!");
                break;
            case 2:
                if (errorListener != null) {
                    ((BillingErrorHandler) errorListener).showMessage(R.string.err_no_internet);
                }
                break;
            case 3:
            case 5:
                Log.i("BillingManager", "Billing unavailable. Make sure your Google Play app is setup correctly");
                break;
            case 4:
                Log.i("BillingManager", "Product is not available for purchase");
                break;
            case 6:
                Log.i("BillingManager", "fatal error during API action");
                break;
            case 7:
                Log.i("BillingManager", "Failure to purchase since item is already owned");
                queryPurchases();
                break;
            case 8:
                Log.i("BillingManager", "Failure to consume since item is not owned");
                break;
            default:
                Log.i("BillingManager", "Billing unavailable. Please check your device");
                break;
        }
    }

    public final void processPurchases(List<Purchase> purchasesList) {
        if (purchasesList.size() > 0) {
            Log.i("BillingManager", "purchase list size: " + purchasesList.size());
        }
        boolean isPurchased;
        for (Purchase purchase : purchasesList) {
            // A purchase state of 4 marks a pending purchase
            isPurchased = purchase.c.optInt("purchaseState", 1) != 4;
            if (isPurchased) {
                Log.i("BillingManager", "Got a purchase: " + purchase);
                // Keeps the list free of repeats when the same purchase arrives from both a query
                // and an update; this relies on Purchase equality.
                if (!purchases.contains(purchase)) {
                    purchases.add(purchase);
                }

                // Each string of purchase.b() is handled on its own, so a purchase listing a
                // donation and an unlock string is both consumed and acknowledged.
                for (String sku : purchase.b()) {
                    if (sku.equals("donate_low_v2") || sku.equals("donate_big_v2")) {
                        // Donations are consumable, so they get consumed once.
                        if (pendingConsumeTokens == null) {
                            pendingConsumeTokens = new HashSet<>();
                        } else if (pendingConsumeTokens.contains(purchase.a())) {
                            Log.i("BillingManager", "Token was already scheduled to be consumed - skipping...");
                            // continue moves to the next string of the same purchase, not to the
                            // next purchase.
                            continue;
                        }
                        // Mark this token as pending consumption (and consume it)
                        pendingConsumeTokens.add(purchase.a());
                        // Its result goes to ConsumeListener, which only logs it.
                        Runnable consumeRequest = new AcknowledgePurchaseTask(this, purchase, new ConsumeListener(this));

                        // If billing service was disconnected, we try to reconnect 1 time.
                        if (connected)
                            consumeRequest.run();
                        else if (billingClient != null)
                            billingClient.e(new BillingSetupListener(consumeRequest));
                    }

                    // Acknowledge purchase
                    else if (sku.equals("remove_ad_v2")
                            || sku.equals("unlocking_packs_v2")) {
                        // acknowledged defaults to true when absent, so only purchases explicitly
                        // marked false are sent; unlike donations nothing records the request, so
                        // each call that sees the purchase unacknowledged starts another.
                        if (!purchase.c.optBoolean("acknowledged", true)) {
                            Runnable acknow = new PurchaseAcknowledger(this, purchase);
                            if (connected) {
                                acknow.run();
                            } else if (billingClient != null) {
                                billingClient.e(new BillingSetupListener(acknow));
                            }
                        }
                    }
                }
            } else if (
                    purchase.c.optInt("purchaseState", 1) == 4) {
                // Pending purchases are only logged; they are neither stored nor unlocked until a
                // later update shows another state.
                Log.i("BillingManager", "Received a pending purchase of SKU: " + purchase.b());
            }
        }
    }

    /**
     * Queries the owned in-app and subscription purchases and applies the entitlements.
     */
    public void queryPurchases() {
        // Two chained queries: inapp first, then subs only if areSubscriptionsSupported2 is true;
        // applyEntitlements runs once at the end of either path. A failed query skips only its own
        // processing, and entitlements from earlier results are still applied.
        Runnable queryToExecute = () -> {
            // When the task runs with no client, or with client.b() returning false, the query is
            // dropped without a retry.
            if (billingClient == null || !billingClient.b())
                return;
            this.billingClient.c("inapp", (BillingResult billingResult, List<Purchase> purchasesList) -> {
                if (billingResult.a == 0) {
                    BillingManager.this.processPurchases(purchasesList);
                }
                if (areSubscriptionsSupported2())
                    BillingManager.this.billingClient.c("subs", (BillingResult billingResult2, List<Purchase> purchasesList2) -> {
                        if (billingResult2.a == 0) {
                            BillingManager.this.processPurchases(purchasesList2);
                        }
                        applyEntitlements();
                    });
                else applyEntitlements();
            });
        };
        if (connected) {
            queryToExecute.run();
        } else {
            // Not connected: a new setup starts and the query runs only if that setup reports code
            // 0.
            runWhenConnectedOrRun(queryToExecute);
        }

    }

    /**
     * Does not check connected itself; callers do. Each call starts a setup whose listener runs
     * the runnable only on code 0.
     */
    public final void runWhenConnectedOrRun(Runnable runnable) {
        // Start the connection and run the task once the setup succeeded
        if (billingClient != null)
            billingClient.e(new BillingSetupListener(runnable));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        Log.i("BillingManager", "onPurchasesUpdate() responseCode: " + billingResult.a);
        // A zero code with a list is stored and unlocked at once; a zero code with a null list
        // goes to logResponseCode like an error and is logged as "Setup successful!".
        if (billingResult.a == 0
                && purchases != null) {
            processPurchases(purchases);
            applyEntitlements();
        } else
            logResponseCode(billingResult);
    }

    public interface ErrorListener {
        void onError();
    }

    /**
     * Each setup request in this class gets its own listener, so the task belongs to that one
     * setup call.
     */
    public class BillingSetupListener implements e.a.a.a.e_2 {
        public final BillingManager manager;
        public final Runnable task;

        public BillingSetupListener(Runnable task) {
            this.task = task;
            this.manager = BillingManager.this;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            Log.i("BillingManager", "Setup finished");
            // Only code 0 sets connected and runs the task; on any other code the task is dropped,
            // not retried.
            if (billingResult.a == 0) {
                // The billing client is ready.
                manager.connected = true;

                if (task != null) {
                    // Run the task that waited for the connection
                    task.run();
                }
            }
            // Every setup result, success included, reaches logResponseCode; a -1 result there
            // calls connectToPlayBillingService again.
            manager.logResponseCode(billingResult);
        }

        @Override
        public void onBillingServiceDisconnected() {
            // The connection is started again on the next request.
            manager.connected = false;
        }
    }
}
