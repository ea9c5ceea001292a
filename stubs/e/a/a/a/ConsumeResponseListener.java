// Stand-in for Google Play Billing's client: told of the answer to a consume call and the token it was for.
package e.a.a.a;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
