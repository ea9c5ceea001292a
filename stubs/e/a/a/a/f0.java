// Stand-in for Google Play Billing's client: tells a consume listener that its call timed out.
package e.a.a.a;

public final class f0 implements Runnable {
    public final ConsumeResponseListener a;
    public final ConsumeParams b;

    public f0(ConsumeResponseListener listener, ConsumeParams params) {
        this.a = listener;
        this.b = params;
    }

    @Override
    public final void run() {
        a.onConsumeResponse(v.n, b.a);
    }
}
