package albetra.core;

import albetra.rabbit_bunny.avatarsmaker.R;
import app.billing.BillingManager;

public class BillingErrorHandler implements BillingManager.ErrorListener {
	public final MainActivity activity;

	public BillingErrorHandler(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Callable from any thread, since the toast is always posted to the UI thread.
	 */
	public void showMessage(int resId) {
		if (activity.isFinishing())
			return;
		activity.runOnUiThread(new ToastRunnable(this, resId));
	}

	/**
	 * Called when no product details could be loaded.
	 */
	@Override
	public void onError() {
		showMessage(R.string.error_load_products);
	}
}
