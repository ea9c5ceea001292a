package app.ui;

import android.view.View;

import c.b.c.g;

/**
 * Click handler that closes the given dialog.
 */
public class DismissDialogClick implements View.OnClickListener {

    public final g dialog;

    public DismissDialogClick(g aDialog) {
        dialog = aDialog;
    }

    @Override
    public void onClick(View v) {
        // Calls the dialog's own dismiss with no other side effects.
        dialog.dismiss();
    }
}
