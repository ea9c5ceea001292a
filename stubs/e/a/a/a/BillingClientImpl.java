// Stand-in for Google Play Billing's client: connects to the stand-in store (e.b.b.c.d.e.BillingStore) and runs its calls on background threads.
package e.a.a.a;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Answers go to the listeners on the main thread. Once connected, the client reports every
 * feature the app checks as supported, so the store's own answer decides each call.
 */
public class BillingClientImpl extends c_2 {
    /** The library version sent with the calls. */
    public final String b;
    /** The main-thread handler that answers and time-outs are posted on. */
    public final Handler c_4;
    /** Told of the purchases a buy flow updated. */
    public final l d;
    public final Context e_3;
    /** The billing service, set while connected. */
    public e.b.b.c.d.e.d_2 f;
    /** Subscriptions supported. */
    public boolean h;
    /** Extra parameters for the buy intent supported. */
    public boolean k_2;
    /** Acknowledging purchases supported. */
    public boolean m;
    /** Offer id tokens supported. */
    public boolean p;
    /** Buy intents naming the product's package supported. */
    public boolean q;
    /** Buying several items at once supported. */
    public boolean r;
    /** Whether the app accepts pending purchases. */
    public final boolean s;
    public boolean ready;
    public ExecutorService executor;

    public BillingClientImpl(String libraryVersion, boolean enablePendingPurchases, Context context, l listener) {
        this.b = libraryVersion;
        this.s = enablePendingPurchases;
        this.e_3 = context;
        this.d = listener;
        this.c_4 = new Handler(Looper.getMainLooper());
    }

    /**
     * Ends the connection; later calls cannot be started.
     */
    @Override
    public void a() {
        ready = false;
        f = null;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Whether the client is connected and ready for calls.
     */
    @Override
    public boolean b() {
        return ready;
    }

    /**
     * Queries the owned purchases of the given type.
     */
    @Override
    public void c(final String type, final k listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(v.m, null);
            return;
        }
        Future future = i(() -> {
            BillingResult result;
            List<Purchase> purchases = null;
            try {
                // This stub asks for one page only: it passes no continuation token and never
                // follows one, while the Play Billing library keeps asking until every purchase is
                // read.
                Bundle response = f.getPurchases(3, e_3.getPackageName(), type, null, new Bundle());
                result = new BillingResult(e.b.b.c.d.e.a.a(response, "BillingClient"), e.b.b.c.d.e.a.d(response, "BillingClient"));
                if (result.a == 0) {
                    purchases = new ArrayList<>();
                    for (String json : response.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                        purchases.add(new Purchase(json));
                    }
                }
            } catch (Exception ex) {
                e.b.b.c.d.e.a.f("BillingClient", "Got an exception trying to query purchases: " + ex);
                result = v.m;
                purchases = null;
            }
            final BillingResult answer = result;
            final List<Purchase> list = purchases;
            c_4.post(() -> listener.onQueryPurchasesResponse(answer, list));
            return null;
        }, 30000L, () -> listener.onQueryPurchasesResponse(v.n, null), c_4);
        if (future == null) {
            listener.onQueryPurchasesResponse(h(), null);
        }
    }

    /**
     * Queries the details of the products the params name.
     */
    @Override
    public void d(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(v.m, null);
            return;
        }
        Future future = i(() -> {
            BillingResult result;
            List<SkuDetails> details = null;
            try {
                Bundle skus = new Bundle();
                // All ids go in one call here, while the Play Billing library sends them in
                // batches of 20.
                skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(params.b));
                Bundle response = f.getSkuDetails(3, e_3.getPackageName(), params.a, skus, new Bundle());
                result = new BillingResult(e.b.b.c.d.e.a.a(response, "BillingClient"), e.b.b.c.d.e.a.d(response, "BillingClient"));
                if (result.a == 0) {
                    details = new ArrayList<>();
                    for (String json : response.getStringArrayList("DETAILS_LIST")) {
                        details.add(new SkuDetails(json));
                    }
                }
            } catch (Exception ex) {
                e.b.b.c.d.e.a.f("BillingClient", "querySkuDetailsAsync got an exception: " + ex);
                result = v.m;
                details = null;
            }
            final BillingResult answer = result;
            final List<SkuDetails> list = details;
            c_4.post(() -> listener.onSkuDetailsResponse(answer, list));
            return null;
        }, 30000L, () -> listener.onSkuDetailsResponse(v.n, null), c_4);
        if (future == null) {
            listener.onSkuDetailsResponse(h(), null);
        }
    }

    /**
     * Connects to the store; the listener hears of it on the main thread, at once when already
     * connected.
     */
    @Override
    public void e(final e_2 listener) {
        if (ready) {
            listener.onBillingSetupFinished(v.l);
            return;
        }
        c_4.post(() -> {
            if (!ready) {
                // An in-process store replaces the bound Play service, so this client never calls
                // onBillingServiceDisconnected.
                f = new e.b.b.c.d.e.BillingStore();
                executor = Executors.newFixedThreadPool(e.b.b.c.d.e.a.a);
                h = true;
                k_2 = true;
                m = true;
                p = true;
                q = true;
                r = true;
                ready = true;
            }
            listener.onBillingSetupFinished(v.l);
        });
    }

    /**
     * The handler that time-outs of service calls are posted on.
     */
    public Handler f() {
        return c_4;
    }

    /**
     * Reports a buy flow's result to the purchases-updated listener.
     */
    public void g(BillingResult result) {
        d.onPurchasesUpdated(result, null);
    }

    /**
     * The result for a service call that could not be started.
     */
    public BillingResult h() {
        return v.m;
    }

    /**
     * Runs a service call off the main thread. When it has not finished after the time-out,
     * it is cancelled and onTimeout runs on the handler. Returns null when the call cannot be
     * started.
     */
    public Future i(Callable callable, long timeout, final Runnable onTimeout, Handler handler) {
        if (executor == null) {
            return null;
        }
        final Future future;
        try {
            future = executor.submit(callable);
        } catch (RejectedExecutionException ex) {
            return null;
        }
        if (onTimeout != null) {
            handler.postDelayed(() -> {
                if (!future.isDone()) {
                    future.cancel(true);
                    e.b.b.c.d.e.a.f("BillingClient", "Async task is taking too long, cancel it!");
                    onTimeout.run();
                }
            }, timeout);
        }
        return future;
    }
}
