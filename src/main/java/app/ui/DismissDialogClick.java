/*
 * Click listener that closes its dialog by calling dismiss on it.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class DismissDialogClick implements View.OnClickListener {

    public final AlertDialog dialog;

    public DismissDialogClick(AlertDialog aDialog) {
        dialog = aDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
