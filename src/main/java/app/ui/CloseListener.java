package app.ui;

import android.view.View;

import c.b.c.g;

/**
 * Click handler that closes the given dialog.
 */
public class CloseListener implements View.OnClickListener {

    public final g dialog;

    public CloseListener(g dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
