// Stand-in for Google Play Billing's client: told when the connection to the billing service is set up or lost.
package e.a.a.a;

public interface e_2 {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
