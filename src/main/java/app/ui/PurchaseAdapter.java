/*
 * Fills a purchase list in which each row shows a label from items and a price looked up by row
 * position in a copy of the SKU details map. Rows 0 to 3 are tied to the fixed ids
 * unlocking_packs_v2, remove_ad_v2, donate_low_v2 and donate_big_v2, so the label list must follow
 * that same order. Clicking a row looks up the same id in the activity's billing manager at click
 * time and launches its purchase flow.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing.BillingManager;
import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseAdapter extends ArrayAdapter {
    public List<String> items;
    public PurchaseCallback callback;
    public Map<String, SkuDetails> skuDetailsMap;

    /**
     * Both the labels and the details map are copied, so the prices shown stay the ones known at
     * construction, even if the billing manager's map later changes.
     */
    public PurchaseAdapter(Context context, Map<String, SkuDetails> skuDetailsMap, int resource, List<String> items, PurchaseCallback callback) {
        super(context, resource);
        this.items = new ArrayList<>(items);
        this.callback = callback;
        this.skuDetailsMap = new HashMap<>(skuDetailsMap);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the label string at that position; row ids below are simply positions.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {
        if (v == null) {
            // A recycled row view is reused when one is passed in and only a missing one is
            // inflated. The typeface, texts and listener below are set again on every call.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_list_item, parent, false);
        }

        String item = items.get( pos );
        LinearLayout itemLayout = v.findViewById(R.id.item_layout);
        TextView purchaseTextView = v.findViewById(R.id.tv_purchase_name);
        TextView costTextView = v.findViewById(R.id.tv_purchase_cost);
        costTextView.setTypeface(MainActivity.font);
        purchaseTextView.setTypeface(MainActivity.font);

        purchaseTextView.setText(item);

        // Cost stays N/A for positions above 3 or when the matching id is absent from the copied
        // map; otherwise it becomes that entry's b() value.
        String cost = "N/A";
        if (pos == 0) {
            for (String s : skuDetailsMap.keySet()) {
                if (s.equals("unlocking_packs_v2")) {
                    cost = skuDetailsMap.get(s).b();
                    break;
                }
            }
        } else if (pos == 1) {
            for (String s : skuDetailsMap.keySet()) {
                if (s.equals("remove_ad_v2")) {
                    cost = skuDetailsMap.get(s).b();
                    break;
                }
            }
        } else if (pos == 2) {
            for (String s : skuDetailsMap.keySet()) {
                if (s.equals("donate_low_v2")) {
                    cost = skuDetailsMap.get(s).b();
                    break;
                }
            }
        } else if (pos == 3) {
            for (String s : skuDetailsMap.keySet()) {
                if (s.equals("donate_big_v2")) {
                    cost = skuDetailsMap.get(s).b();
                    break;
                }
            }
        }

        // Drop a zero fractional part such as ",00" from the price
        if (cost.contains(",00")) {
            // Only the first occurrence is cut. For 4,00 € indexOf gives 1, so substring(0, 1)
            // plus substring(4) yields 4 €.
            int coma = cost.indexOf(",00");
            cost = cost.substring(0, coma) + cost.substring(coma+3);
        }
        costTextView.setText(cost);

        // The listener captures pos from this call, and a new one is attached on every getView, so
        // a recycled view gets a listener for its current position.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pos == 0) {
                    // The callback passed to the constructor must be a PurchaseDialogListener, or
                    // this cast throws ClassCastException on click.
                    PurchaseDialogListener purchaseListener = (PurchaseDialogListener) PurchaseAdapter.this.callback;
                    BillingManager bm = purchaseListener.activity.billingManager;
                    // With no billing manager yet, the click does nothing. The id is searched in
                    // the manager's live map, not the adapter's copy, so the result depends on
                    // that map at click time, and an absent id launches nothing.
                    if (bm != null) {
                        Map<String, SkuDetails> detailsMap = bm.skuDetailsMap;
                        for (String s : detailsMap.keySet()) {
                            if (s.equals("unlocking_packs_v2")) {
                                SkuDetails sd = detailsMap.get(s);
                                MainActivity mainActivity = purchaseListener.activity;
                                mainActivity.billingManager.launchPurchaseFlow(mainActivity,
                                        sd);
                            }
                        }
                    }
                } else if (pos == 1) {
                    // Same steps as row 0, for remove_ad_v2.
                    PurchaseDialogListener purchaseListener = (PurchaseDialogListener) PurchaseAdapter.this.callback;
                    BillingManager bm = purchaseListener.activity.billingManager;
                    if (bm != null) {
                        Map<String, SkuDetails> detailsMap = bm.skuDetailsMap;
                        for (String s : detailsMap.keySet()) {
                            if (s.equals("remove_ad_v2")) {
                                SkuDetails sd = detailsMap.get(s);
                                MainActivity mainActivity = purchaseListener.activity;
                                mainActivity.billingManager.launchPurchaseFlow(mainActivity,
                                        sd);
                            }
                        }
                    }
                } else if (pos == 2) {
                    // Same steps as row 0, for donate_low_v2.
                    PurchaseDialogListener purchaseListener = (PurchaseDialogListener) PurchaseAdapter.this.callback;
                    BillingManager bm = purchaseListener.activity.billingManager;
                    if (bm != null) {
                        Map<String, SkuDetails> detailsMap = bm.skuDetailsMap;
                        for (String s : detailsMap.keySet()) {
                            if (s.equals("donate_low_v2")) {
                                SkuDetails sd = detailsMap.get(s);
                                MainActivity mainActivity = purchaseListener.activity;
                                mainActivity.billingManager.launchPurchaseFlow(mainActivity,
                                        sd);
                            }
                        }
                    }
                } else if (pos == 3) {
                    // Same steps as row 0, for donate_big_v2.
                    PurchaseDialogListener purchaseListener = (PurchaseDialogListener) PurchaseAdapter.this.callback;
                    BillingManager bm = purchaseListener.activity.billingManager;
                    if (bm != null) {
                        Map<String, SkuDetails> detailsMap = bm.skuDetailsMap;
                        for (String s : detailsMap.keySet()) {
                            if (s.equals("donate_big_v2")) {
                                SkuDetails sd = detailsMap.get(s);
                                MainActivity mainActivity = purchaseListener.activity;
                                mainActivity.billingManager.launchPurchaseFlow(mainActivity,
                                        sd);
                            }
                        }
                    }
                }
            }
        });
        return v;
    }

    /**
     * Marker type with no methods; onClick casts the instance to PurchaseDialogListener to reach
     * the activity.
     */
    public interface PurchaseCallback {}
}
