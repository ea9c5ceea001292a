package app.ui;

import albetra.core.MainActivity;

/**
 * The purchases dialog's callback; the adapter reads the activity from it to launch a purchase.
 */
public class PurchaseDialogListener implements PurchaseAdapter.PurchaseCallback {
    /**
     * This is public because PurchaseAdapter reads it directly when it launches a purchase.
     */
    public final MainActivity activity;

    public PurchaseDialogListener(MainActivity activity) {
        this.activity = activity;
    }
}
