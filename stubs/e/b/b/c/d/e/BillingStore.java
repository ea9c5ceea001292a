// Stand-in for the Google Play store behind the billing service: answers unpaid; it knows no products and no purchases unless a test adds them.
package e.b.b.c.d.e;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sells in-app products only. Every buy request is refused as billing unavailable (3); an
 * acknowledge or consume of a purchase it holds is OK, of any other token "item not owned" (8).
 * A consumed purchase is gone.
 */
public class BillingStore implements d_2 {
    /** Product id to price, as only a test's addSku sets them. */
    private static final Map<String, String> prices = new LinkedHashMap<>();
    /** Purchase token to purchase JSON, as only a test's addPurchase sets them. */
    private static final Map<String, JSONObject> purchases = new LinkedHashMap<>();

    /** For tests: the store offers the product at the given price. */
    public static synchronized void addSku(String sku, String price) {
        prices.put(sku, price);
    }

    /** For tests: the user owns the product under the given token. */
    public static synchronized void addPurchase(String sku, String purchaseToken, int purchaseState, boolean acknowledged) throws JSONException {
        JSONObject purchase = new JSONObject();
        purchase.put("productId", sku);
        purchase.put("purchaseToken", purchaseToken);
        purchase.put("purchaseState", purchaseState);
        purchase.put("acknowledged", acknowledged);
        purchases.put(purchaseToken, purchase);
    }

    /** For tests: whether the store holds the purchase and it is acknowledged. */
    public static synchronized boolean isAcknowledged(String purchaseToken) {
        JSONObject purchase = purchases.get(purchaseToken);
        return purchase != null && purchase.optBoolean("acknowledged");
    }

    /** For tests: whether the store still holds the purchase. */
    public static synchronized boolean owns(String purchaseToken) {
        return purchases.containsKey(purchaseToken);
    }

    /** For tests: forgets every product and purchase. */
    public static synchronized void reset() {
        prices.clear();
        purchases.clear();
    }

    @Override
    public Bundle N2(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        synchronized (BillingStore.class) {
            JSONObject purchase = purchases.get(purchaseToken);
            if (purchase == null) {
                return answer(8, "Item is not owned by the user.");
            }
            try {
                purchase.put("acknowledged", true);
            } catch (JSONException ex) {
                return answer(6, ex.toString());
            }
            return answer(0, "");
        }
    }

    @Override
    public Bundle p2(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return answer(3, "Billing is unavailable: this store takes no payments.");
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return p2(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle consumePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        synchronized (BillingStore.class) {
            if (purchases.remove(purchaseToken) == null) {
                return answer(8, "Item is not owned by the user.");
            }
            return answer(0, "");
        }
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus, Bundle extraParams) {
        ArrayList<String> details = new ArrayList<>();
        synchronized (BillingStore.class) {
            if ("inapp".equals(type)) {
                for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                    String price = prices.get(sku);
                    if (price == null) {
                        continue;
                    }
                    try {
                        // This stub's details JSON has only four fields. Google Play's also
                        // carries fields such as price_amount_micros, price_currency_code, title
                        // and description.
                        JSONObject json = new JSONObject();
                        json.put("productId", sku);
                        json.put("type", type);
                        json.put("price", price);
                        json.put("packageName", packageName);
                        details.add(json.toString());
                    } catch (JSONException ex) {
                        return answer(6, ex.toString());
                    }
                }
            }
        }
        Bundle bundle = answer(0, "");
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        ArrayList<String> owned = new ArrayList<>();
        synchronized (BillingStore.class) {
            if ("inapp".equals(type)) {
                for (JSONObject purchase : purchases.values()) {
                    owned.add(purchase.toString());
                }
            }
        }
        // Only the purchase JSON list is sent. Google Play also returns INAPP_PURCHASE_ITEM_LIST
        // and INAPP_DATA_SIGNATURE_LIST, with a signature for each purchase.
        Bundle bundle = answer(0, "");
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
        return bundle;
    }

    public static Bundle answer(int code, String debugMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        bundle.putString("DEBUG_MESSAGE", debugMessage);
        return bundle;
    }
}
