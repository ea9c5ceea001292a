/*
 * Click listener that returns the held activity to its main screen.
 */
package app.ui;

import android.view.View;

import albetra.core.MainActivity;

public class RefreshClick implements View.OnClickListener {

    public final MainActivity activity;

    public RefreshClick(MainActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public void onClick(View v) {
        activity.goToMainScreen();
    }
}
