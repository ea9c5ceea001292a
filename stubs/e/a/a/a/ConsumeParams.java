// Stand-in for Google Play Billing's client: what a consume call asks for.
package e.a.a.a;

public class ConsumeParams {
    /** The purchase token. */
    public String a;
}
