package albetra.core;

import android.widget.Toast;

public class ToastRunnable implements Runnable {
	public final BillingErrorHandler errorHandler;
	public final int messageId;

	/**
	 * messageId is a string resource id.
	 */
	public ToastRunnable(BillingErrorHandler errorHandler, int messageId) {
		this.errorHandler = errorHandler;
		this.messageId = messageId;
	}

	@Override
	public void run() {
		// The activity is checked again when the toast runs, because it may have started finishing
		// after this was posted.
		if (errorHandler.activity.isFinishing())
			return;
		Toast.makeText(errorHandler.activity.getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
	}
}
