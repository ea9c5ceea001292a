// Stand-in for Google Play Billing's client: told of the owned purchases of one type; the list is null when the query failed.
package e.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

@FunctionalInterface
public interface k {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
