package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertController;

import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

/**
 * Opens a dialog with a text field for an unlock code; OK passes the field to
 * UnlockCodeClickListener.
 */
public class CodeEntryClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public CodeEntryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        c.b.c.g.a builder = new c.b.c.g.a(activity);
        View dialogCodeView = LayoutInflater.from(activity).inflate(R.layout.dialog_code, null, false);
        builder.b(dialogCodeView);
        EditText editBox = (EditText) dialogCodeView.findViewById(R.id.et_code);
        AlertController.b_2 dialogParams = builder.a;
        dialogParams.h = dialogParams.a.getText(R.string.cancel);
        // A null negative listener means Cancel only closes the dialog.
        builder.a.i = null;
        // Gets the EditText itself, so the code is read when OK is pressed, not when the dialog is
        // built.
        UnlockCodeClickListener clickListener = new UnlockCodeClickListener(activity, editBox);
        AlertController.b_2 ap = builder.a;
        ap.f = ap.a.getText(R.string.ok);
        builder.a.g = clickListener;
        c.b.c.g d = builder.a();
        d.show();
    }
}
