/*
 * Makes one p2 call on the client's service object with the package name, skuDetails.c() and the
 * developer payload, and returns its result unchanged; a RemoteException goes to the caller.
 */
package e.a.a.a;

import android.os.RemoteException;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class c0 implements Callable {
    public final String c;
    public final BillingClientImpl a;
    public final SkuDetails b;

    public c0(BillingClientImpl billingClient, SkuDetails skuDetails, String developerPayload) {
        this.a = billingClient;
        this.b = skuDetails;
        this.c = developerPayload;
    }

    @Override
    public final Object call() throws RemoteException {
        return this.a.f.p2(3, this.a.e_3.getPackageName(), b.c(), this.c, null);
    }
}
