package app.ui;

import android.view.View;

import albetra.core.MainActivity;
import albetra.core.model.ImagePart;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * The snackbar's cancel after a gallery slot was emptied: puts the removed parts back into the
 * same slot, saves the slots and updates that row.
 */
public class UndoAction implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * The list is untyped; onClick treats it as the removed List<ImagePart>, and the unchecked
     * casts rely on that.
     */
    public final List parts;
    public final int position;
    public final Snackbar snackbar;

    public UndoAction(MainActivity activity, List parts, int position, Snackbar snackbar) {
        this.activity = activity;
        this.parts = parts;
        this.position = position;
        this.snackbar = snackbar;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View view) {
        // This replaces whatever the slot holds now, and set throws if the list has shrunk so that
        // position no longer exists.
        activity.savedImages.set(position, (List<ImagePart>) parts);
        PreferencesStore.instance.saveImagePartsGroups("PREF_SAVED_IMAGES", activity.savedImages);
        // Without an adapter only the stored slots are updated.
        if (activity.galleryRecycler.getAdapter() != null) {
            SavedAdapter adapter = (SavedAdapter) activity.galleryRecycler.getAdapter();
            adapter.updateItem(position, (List<ImagePart>) parts);
        }
    }
}
