/*
 * Dismisses the given dialog whenever the view this listener is attached to is clicked.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class CloseListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public CloseListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
