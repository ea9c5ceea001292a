// Stand-in for Google Play Billing's client: the answer to a billing call, a response code and a debug message.
package e.a.a.a;

public class BillingResult {
    /** The response code, 0 when the call succeeded. */
    public int a;
    /** The debug message. */
    public String b;

    public BillingResult() {
    }

    public BillingResult(int code, String debugMessage) {
        this.a = code;
        this.b = debugMessage;
    }
}
