/*
 * Consumes a purchase: run() takes the purchase token, puts it in ConsumeParams and passes it with
 * the listener to the BillingManager's client. The listener hears back through the client, or from
 * run() itself with v.m or client.h() when the request is not started.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import e.a.a.a.BillingClientImpl;
import e.a.a.a.ConsumeParams;
import e.a.a.a.ConsumeResponseListener;
import e.a.a.a.b0;
import e.a.a.a.f0;
import e.a.a.a.v;

import java.util.concurrent.Future;

public class AcknowledgePurchaseTask implements Runnable {

	public final BillingManager billingManager;
	public final Purchase purchase;
	/**
	 * Must be a ConsumeListener, since run() casts it for the replies it sends itself.
	 */
	public final ConsumeResponseListener listener;

	public AcknowledgePurchaseTask(final BillingManager billingManager, final Purchase purchase, final ConsumeResponseListener listener) {
		this.billingManager = billingManager;
		this.purchase = purchase;
		this.listener = listener;
	}

	@Override
	public void run() {
		// No billing client means nothing is sent and the listener is never called.
		if (billingManager.billingClient == null) {
			return;
		}

		String purchaseToken = purchase.a();
		if (purchaseToken == null) {
			throw new IllegalArgumentException("Purchase token must be set");
		}
		ConsumeParams consumeParams = new ConsumeParams();
		consumeParams.a = purchaseToken;
		BillingClientImpl client = (BillingClientImpl) billingManager.billingClient;
		// The result goes straight to the listener when the request cannot be started
		if (!client.b()) {
			((ConsumeListener) listener).onConsumeResponse(v.m, consumeParams.a);
		} else if ((Future) client.i(new b0(client, consumeParams, listener), 30000L, new f0(listener, consumeParams), client.f()) == null) {
			((ConsumeListener) listener).onConsumeResponse(client.h(), consumeParams.a);
		}
	}
}
