/*
 * Logs the result reported to onConsumeResponse: the purchase token when the code is 0, otherwise
 * the result's b text. processPurchases creates one for each donation token.
 */
package app.billing;

import android.util.Log;

import e.a.a.a.BillingResult;
import e.a.a.a.ConsumeResponseListener;

public class ConsumeListener implements ConsumeResponseListener {

    public ConsumeListener(BillingManager manager) {
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.a == 0)
            Log.i("BillingManager", "onConsumeResponse, Purchase Token: " + purchaseToken);
        else Log.i("BillingManager", "onConsumeResponse: " + billingResult.b);
    }
}
