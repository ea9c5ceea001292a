// Stand-in for Google Play Billing's client: tells an acknowledge listener that its call timed out.
package e.a.a.a;

public final class z implements Runnable {
    public final AcknowledgePurchaseResponseListener a;

    public z(AcknowledgePurchaseResponseListener listener) {
        this.a = listener;
    }

    @Override
    public final void run() {
        a.onAcknowledgePurchaseResponse(v.n);
    }
}
