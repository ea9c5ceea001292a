// Stand-in for Google Play Billing's client: asks the billing service for a buy intent carrying extra parameters.
package e.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class k0 implements Callable {
    public final BillingClientImpl a;
    public final int b;
    public final SkuDetails c;
    public final String d;
    public final f_2 e;
    public final Bundle f;

    public k0(BillingClientImpl billingClient, int apiVersion, SkuDetails skuDetails, String itemType, f_2 flowParams, Bundle extraParams) {
        this.a = billingClient;
        this.b = apiVersion;
        this.c = skuDetails;
        this.d = itemType;
        this.e = flowParams;
        this.f = extraParams;
    }

    @Override
    public final Object call() throws Exception {
        return a.f.getBuyIntentExtraParams(b, a.e_3.getPackageName(), c.c(), d, null, f);
    }
}
