/*
 * On each click, opens the purchases dialog through MainActivity.showPurchasesDialog, leaving any
 * dialog already shown as it is.
 */
package app.ui;

import android.view.View;

import albetra.core.MainActivity;

public class OpenDialogClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.showPurchasesDialog(activity);
    }
}
