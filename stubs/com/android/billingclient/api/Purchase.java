// Stand-in for Google Play Billing's client: a purchase as the stand-in store reports it, read from its JSON.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final String a;
    public final JSONObject c;

    /**
     * Takes no signature, unlike the library's constructor, which also takes one.
     */
    public Purchase(String json) throws JSONException {
        this.a = json;
        this.c = new JSONObject(json);
    }

    /**
     * The purchase token, null when the store gave none.
     */
    public String a() {
        return c.optString("purchaseToken", null);
    }

    /**
     * The product ids this purchase holds.
     */
    public ArrayList<String> b() {
        ArrayList<String> skus = new ArrayList<>();
        if (c.has("productId")) {
            skus.add(c.optString("productId"));
        }
        return skus;
    }

    /**
     * Two purchases are the same when the store reported the same JSON.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Purchase && a.equals(((Purchase) o).a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + a;
    }
}
