/*
 * Queries details for all in-app product IDs listed by ProductIds through a QuerySkuDetailsTask;
 * with a null completion callback, an empty result reaches the manager's error listener.
 */
package app.billing;

import e.a.a.a.SkuDetailsParams;

import java.util.List;

public class QueryInventoryTask implements Runnable {

	public final BillingManager billingManager;

	public QueryInventoryTask(final BillingManager billingManager) {
		this.billingManager = billingManager;
	}

	@Override
	public void run() {
		final List<String> skuList = ProductIds.getSkus("inapp");

		SkuDetailsParams.Builder params = new SkuDetailsParams.Builder();
		params.b(skuList);
		params.a = "inapp";
		QuerySkuDetailsTask task = new QuerySkuDetailsTask(billingManager, params,
				"inapp", null);
		if (billingManager.connected) {
			task.run();
		} else {
			billingManager.runWhenConnectedOrRun(task);
		}
	}
}
