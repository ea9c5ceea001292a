/*
 * Runs one product-details query on the manager's billing client and adds each returned SkuDetails
 * to the shared skuDetailsMap under skuDetails.c(). After every response the onComplete callback
 * runs when given, or else the error listener fires if the map is empty.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import e.a.a.a.BillingResult;
import e.a.a.a.SkuDetailsParams;
import e.a.a.a.SkuDetailsResponseListener;

import java.util.List;

public class QuerySkuDetailsTask implements Runnable {

	public final BillingManager billingManager;
	public final SkuDetailsParams.Builder skuParams;
	public final Runnable onComplete;

	public QuerySkuDetailsTask(final BillingManager billingManager, SkuDetailsParams.Builder skuParams, String itemType, final Runnable onComplete) {
		this.billingManager = billingManager;
		this.skuParams = skuParams;
		this.onComplete = onComplete;
	}

	@Override
	public void run() {
		if (billingManager.billingClient == null) {
			return;
		}

		billingManager.billingClient.d(skuParams.a(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult,
													 List<SkuDetails> skuDetailsList) {
						// A response code of 0 means the query succeeded
						if (billingResult.a == 0 &&
								skuDetailsList != null && skuDetailsList.size() > 0) {
							for (SkuDetails skuDetails : skuDetailsList) {
								// An equal key replaces the older entry; nothing here removes
								// entries.
								billingManager.skuDetailsMap.put(skuDetails.c(), skuDetails);
							}
						}

						if (onComplete != null) {
							onComplete.run();
						} else {
							// The check covers the whole map, so a failed query raises no error if
							// an earlier one filled it.
							if (billingManager.skuDetailsMap.size() == 0 && billingManager.errorListener != null) {
								billingManager.errorListener.onError();
							}
						}
					}
				});
	}
}
