// Stand-in for Google Play Billing's client: told of the answer to an acknowledge call.
package e.a.a.a;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
