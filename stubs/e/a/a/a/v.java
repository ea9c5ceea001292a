// Stand-in for Google Play Billing's client: the fixed results the client answers with.
package e.a.a.a;

public final class v {
    public static final BillingResult b = new BillingResult(-2, "Client does not support acknowledging purchases.");
    public static final BillingResult g = new BillingResult(-2, "Client does not support extra params.");
    public static final BillingResult h = new BillingResult(-2, "Client does not support the feature.");
    public static final BillingResult j = new BillingResult(5, "Invalid purchase token.");
    public static final BillingResult l = new BillingResult(0, "");
    public static final BillingResult m = new BillingResult(-1, "Service connection is disconnected.");
    public static final BillingResult n = new BillingResult(-3, "Timeout communicating with service.");
    public static final BillingResult o = new BillingResult(-2, "Client does not support subscriptions.");
    public static final BillingResult p = new BillingResult(-2, "Client does not support multi-item purchases.");
}
