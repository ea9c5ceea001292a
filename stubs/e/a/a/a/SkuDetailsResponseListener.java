// Stand-in for Google Play Billing's client: told of the details of the products a query asked for; the list is null when the query failed.
package e.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
