package app.billing;

import android.util.Log;

import e.a.a.a.i;

public class ConsumeListener implements i {

    public ConsumeListener(BillingManager manager) {
    }

    @Override
    public void a(e.a.a.a.g billingResult, String purchaseToken) {
        if (billingResult.a == 0)
            Log.i("BillingManager", "onConsumeResponse, Purchase Token: " + purchaseToken);
        else Log.i("BillingManager", "onConsumeResponse: " + billingResult.b);
    }
}
