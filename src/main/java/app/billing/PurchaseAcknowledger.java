package app.billing;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;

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
        if (manager.billingClient != null) {
            String purchaseToken = purchase.a();
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            e.a.a.a.a params = new e.a.a.a.a();
            params.a = purchaseToken;
            e.a.a.a.b_2 listener = new e.a.a.a.b_2() {
                @Override
                public void a(e.a.a.a.g billingResult) {
                    if (billingResult.a == 0)
                        Log.i("BillingManager", "onAcknowledgePurchaseResponse: " + billingResult.a);
                    else Log.i("BillingManager", "onAcknowledgePurchaseResponse: " + billingResult.b);
                }
            };
            e.a.a.a.d_2 client = (e.a.a.a.d_2) manager.billingClient;
            if (!client.b()) {
                listener.a(v.m);
            } else if (TextUtils.isEmpty(params.a)) {
                e.b.b.c.d.e.a.f("BillingClient", "Please provide a valid purchase token.");
                listener.a(v.j);
            } else if (!client.m) {
                listener.a(v.b);
            } else if (client.i(new a0(client, params, listener), 30000L, new z(listener), client.f()) == null) {
                listener.a(client.h());
            }
        }
    }
}
