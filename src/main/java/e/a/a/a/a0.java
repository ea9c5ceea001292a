/*
 * Sends one acknowledge request for the token in params.a through the client's service object,
 * with the package name and a bundle naming the billing library version, and returns null on every
 * path. A thrown exception is logged and the listener gets v.m; a returned bundle is only read for
 * its response code and debug message.
 */
package e.a.a.a;

import android.os.Bundle;
import android.util.Log;

import app.billing.PurchaseAcknowledger;

import java.util.concurrent.Callable;

public final class a0 implements Callable {
    public final BillingClientImpl a_4;
    public final AcknowledgePurchaseParams b;
    public final AcknowledgePurchaseResponseListener c;

    public a0(BillingClientImpl billingClient, AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        super();
        this.a_4 = billingClient;
        this.b = params;
        this.c = listener;
    }

    @Override
    public final Object call() {
        BillingClientImpl billingClient = this.a_4;
        AcknowledgePurchaseParams params = this.b;
        AcknowledgePurchaseResponseListener listener = this.c;
        Bundle response;
        try {
            e.b.b.c.d.e.d_2 service = billingClient.f;
            String packageName = billingClient.e_3.getPackageName();
            String purchaseToken = params.a;
            String libraryVersion = billingClient.b;
            int helperValue = e.b.b.c.d.e.a.a;
            Bundle extraParams = new Bundle();
            extraParams.putString("playBillingLibraryVersion", libraryVersion);
            response = service.N2(9, packageName, purchaseToken, extraParams);
        } catch (Exception ex) {
            String message = String.valueOf(ex);
            e.b.b.c.d.e.a.f("BillingClient", (new StringBuilder(message.length() + 32)).append("Error acknowledge purchase; ex: ").append(message).toString());
            // The listener must be a PurchaseAcknowledger.AcknowledgeListener, or the cast throws
            // ClassCastException inside the catch.
            BillingResult errorResult = v.m;
            ((PurchaseAcknowledger.AcknowledgeListener) listener).onAcknowledgePurchaseResponse(errorResult);
            return null;
        }
        int responseCode = e.b.b.c.d.e.a.a(response, "BillingClient");
        String debugMessage = e.b.b.c.d.e.a.d(response, "BillingClient");
        // When the service returns a bundle the listener is not called; only this log shows the
        // outcome, code 0 logging the code and any other code logging the debug message.
        if (responseCode == 0) {
            Log.i("BillingManager", "onAcknowledgePurchaseResponse: " + responseCode);
        } else {
            Log.i("BillingManager", "onAcknowledgePurchaseResponse: " + debugMessage);
        }
        return null;
    }
}
