// Stand-in for Google Play Billing's client: told of the purchases a buy flow updated, or of its failure.
package e.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface l {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
