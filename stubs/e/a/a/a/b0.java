// Stand-in for Google Play Billing's client: sends a consume call to the billing service and posts its answer to the listener on the client's handler.
package e.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class b0 implements Callable {
    public final BillingClientImpl a;
    public final ConsumeParams b;
    public final ConsumeResponseListener c;

    public b0(BillingClientImpl billingClient, ConsumeParams params, ConsumeResponseListener listener) {
        this.a = billingClient;
        this.b = params;
        this.c = listener;
    }

    @Override
    public final Object call() {
        BillingResult result;
        try {
            Bundle response = a.f.consumePurchase(9, a.e_3.getPackageName(), b.a, new Bundle());
            result = new BillingResult(e.b.b.c.d.e.a.a(response, "BillingClient"), e.b.b.c.d.e.a.d(response, "BillingClient"));
        } catch (Exception ex) {
            e.b.b.c.d.e.a.f("BillingClient", "Error consuming purchase; ex: " + ex);
            result = v.m;
        }
        final BillingResult answer = result;
        a.c_4.post(() -> c.onConsumeResponse(answer, b.a));
        return null;
    }
}
