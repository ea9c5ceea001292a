/*
 * Opens a code-entry dialog on each click. It inflates the dialog_code layout and shows it with
 * two buttons: Cancel, and OK wired to an UnlockCodeClickListener that is given the activity and
 * the dialog's EditText.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

public class CodeEntryClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public CodeEntryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogCodeView = LayoutInflater.from(activity).inflate(R.layout.dialog_code, null, false);
        builder.setView(dialogCodeView);
        EditText editBox = dialogCodeView.findViewById(R.id.et_code);
        // A null listener makes Cancel only close the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        // The listener is handed the EditText itself, not its text, because the dialog has not
        // been shown or typed into yet.
        UnlockCodeClickListener clickListener = new UnlockCodeClickListener(activity, editBox);
        builder.setPositiveButton(R.string.ok, clickListener);
        AlertDialog d = builder.create();
        d.show();
    }
}
