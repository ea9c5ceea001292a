// Stand-in for Google Play Billing's client: what a product details query asks for: a product type and its ids.
package e.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    /** The product type, "inapp" or "subs". */
    public String a;
    /** The product ids. */
    public List<String> b;

    public static class Builder {
        public String a;
        public List<String> b;

        /**
         * Sets the product ids to query.
         */
        public Builder b(List<String> skus) {
            this.b = new ArrayList<>(skus);
            return this;
        }

        /**
         * Builds the params.
         */
        public SkuDetailsParams a() {
            SkuDetailsParams params = new SkuDetailsParams();
            params.a = a;
            params.b = b;
            return params;
        }
    }
}
