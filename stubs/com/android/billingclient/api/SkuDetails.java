// Stand-in for Google Play Billing's client: a product's details as the stand-in store reports them, read from their JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final String a;
    public final JSONObject b;

    /**
     * An empty productId is accepted here; the library's constructor throws.
     */
    public SkuDetails(String json) throws JSONException {
        this.a = json;
        this.b = new JSONObject(json);
    }

    /**
     * The formatted price.
     */
    public String b() {
        return b.optString("price");
    }

    /**
     * The product id.
     */
    public String c() {
        return b.optString("productId");
    }

    /**
     * The product type, "inapp" or "subs".
     */
    public String d() {
        return b.optString("type");
    }

    /**
     * The package name of the app selling the product, empty when the store gave none.
     */
    public String e() {
        return b.optString("packageName");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + a;
    }
}
