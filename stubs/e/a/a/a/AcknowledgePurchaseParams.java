// Stand-in for Google Play Billing's client: what an acknowledge call asks for.
package e.a.a.a;

public class AcknowledgePurchaseParams {
    /** The purchase token. */
    public String a;
}
