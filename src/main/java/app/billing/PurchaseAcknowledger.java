/*
 * Acknowledges one unlock purchase on the manager's client, created by processPurchases for a
 * remove_ad_v2 or unlocking_packs_v2 purchase marked not acknowledged, and run at once or after a
 * setup. run checks the client, the token and two client flags in a fixed order, and each early
 * outcome goes straight to a new AcknowledgeListener. That listener only logs, so no result
 * reaches the manager or the user.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import e.a.a.a.AcknowledgePurchaseParams;
import e.a.a.a.AcknowledgePurchaseResponseListener;
import e.a.a.a.BillingClientImpl;
import e.a.a.a.BillingResult;
import e.a.a.a.a0;
import e.a.a.a.v;
import e.a.a.a.z;

public class PurchaseAcknowledger implements Runnable {
    public final Purchase purchase;
    public final BillingManager manager;

    public PurchaseAcknowledger(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        // With no client nothing happens, not even a log line.
        if (manager.billingClient != null) {
            String purchaseToken = purchase.a();
            // A null token throws out of run, which may be inside a setup callback; an empty token
            // instead reaches the listener as v.j.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
            params.a = purchaseToken;
            AcknowledgeListener listener = new AcknowledgeListener();
            BillingClientImpl client = (BillingClientImpl) manager.billingClient;
            if (!client.b()) {
                listener.onAcknowledgePurchaseResponse(v.m);
            } else if (TextUtils.isEmpty(params.a)) {
                e.b.b.c.d.e.a.f("BillingClient", "Please provide a valid purchase token.");
                listener.onAcknowledgePurchaseResponse(v.j);
            } else if (!client.m) {
                listener.onAcknowledgePurchaseResponse(v.b);
            } else if (client.i(new a0(client, params, listener), 30000L, new z(listener), client.f()) == null) {
                listener.onAcknowledgePurchaseResponse(client.h());
            }
        }
    }

    /**
     * Logs the answer to an acknowledge call.
     */
    public static class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.a == 0)
                Log.i("BillingManager", "onAcknowledgePurchaseResponse: " + billingResult.a);
            else Log.i("BillingManager", "onAcknowledgePurchaseResponse: " + billingResult.b);
        }
    }
}
