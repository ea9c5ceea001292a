// Stand-in for Google Play Billing's client: the parameters of a buy flow.
package e.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class f_2 {
    /** Whether the flow carries extra parameters for the buy intent. */
    public boolean a;
    /** The obfuscated account id. */
    public String b;
    /** The purchase token of the product being replaced. */
    public String c;
    /** The obfuscated profile id. */
    public String d;
    /** The proration mode. */
    public int e;
    /** The products to buy. */
    public ArrayList<SkuDetails> f;
    /** Whether the flow is a "vr" purchase. */
    public boolean g;
}
