/*
 * Loads a saved gallery entry back into the editor. Each stored part is copied into a new
 * ImagePart with only its name and color. The copy becomes the activity's working parts, is saved
 * under PREF_SAVED_STATE, is rendered, and then the main screen is shown.
 */
package app.ui;

import android.view.View;

import albetra.core.ActivityCallback;
import albetra.core.MainActivity;
import albetra.core.model.ImagePart;

import java.util.ArrayList;
import java.util.List;

public class RestoreStateClick implements View.OnClickListener {

    public final SavedAdapter.SavedHolder holder;
    public final List parts;

    public RestoreStateClick(SavedAdapter.SavedHolder holder, List parts) {
        this.holder = holder;
        this.parts = parts;
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = ((ActivityCallback) holder.adapter.holderCallback).activity;
        // A fresh list with fresh parts means later edits do not change the saved entry they came
        // from.
        activity.imageParts = new ArrayList<>();
        for (Object obj : parts) {
            // The raw list is cast element by element, so every element must be an ImagePart or a
            // ClassCastException is thrown.
            ImagePart communicate = (ImagePart) obj;
            ImagePart part = new ImagePart(communicate.getImageName());
            part.setColor(communicate.getColor());
            activity.imageParts.add(part);
        }
        // Persisted before rendering, so the restored state is stored even if the user leaves
        // right after.
        PreferencesStore.instance.saveImageParts("PREF_SAVED_STATE", activity.imageParts);
        activity.renderImage();
        activity.goToMainScreen();
    }
}
