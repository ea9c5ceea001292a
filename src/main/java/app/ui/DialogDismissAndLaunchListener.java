/*
 * Dismisses the activity's open dialog and clears activity.dialog, then opens the purchases dialog
 * through MainActivity.showPurchasesDialog.
 */
package app.ui;

import android.view.View;

import albetra.core.MainActivity;

public class DialogDismissAndLaunchListener implements View.OnClickListener {
    public final MainActivity activity;

    public DialogDismissAndLaunchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dialog.dismiss();
        activity.dialog = null;
        MainActivity.showPurchasesDialog(activity);
    }
}
