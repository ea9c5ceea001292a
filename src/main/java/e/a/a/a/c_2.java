/*
 * Abstract base with no state; subclasses supply all five operations, three of which report
 * through a listener argument.
 */
package e.a.a.a;

public abstract class c_2 {
    public c_2() {
    }

    public abstract void a();

    public abstract boolean b();

    public abstract void c(String type, k listener);

    public abstract void d(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract void e(e_2 listener);
}
