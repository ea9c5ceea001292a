/*
 * Clears the saved gallery slot at the clicked holder's position and offers an undo. The slot is
 * replaced by an empty list, not removed, so later positions keep their indices. The change is
 * then persisted under PREF_SAVED_IMAGES and pushed to the gallery adapter. Finally a snackbar
 * with a cancel action hands the original parts to UndoAction.
 */
package app.ui;

import android.view.View;

import albetra.core.ActivityCallback;
import albetra.core.MainActivity;
import albetra.core.model.ImagePart;
import albetra.rabbit_bunny.avatarsmaker.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class ClearImageClick implements View.OnClickListener {

    public final SavedAdapter.SavedHolder holder;
    /**
     * The slot's parts as they were before clearing, kept only so the undo action can put them
     * back.
     */
    public final List parts;

    public ClearImageClick(SavedAdapter.SavedHolder holder, List parts) {
        this.holder = holder;
        this.parts = parts;
    }

    @Override
    public void onClick(View v) {
        // Taken at click time, so the position reflects the holder's current place in the adapter.
        int position = holder.getAdapterPosition();
        MainActivity activity = ((ActivityCallback) holder.adapter.holderCallback).activity;
        List<ImagePart> newList = new ArrayList<>();
        // Очищаем список по этой позиции
        activity.savedImages.set(position, newList);
        // Обновляем настройки, в которых хранится список сохранённых изображений
        PreferencesStore.instance.saveImagePartsGroups("PREF_SAVED_IMAGES", activity.savedImages);
        // Обновляем галерею
        if (activity.galleryRecycler.getAdapter() != null) {
            SavedAdapter adapter = (SavedAdapter) activity.galleryRecycler.getAdapter();
            // Only the changed position is refreshed, and only when the gallery has an adapter
            // set.
            adapter.updateItem(position, newList);
        }
        // Предлагаем пользователю отменить действие
        final Snackbar removeMessage = Snackbar.make(activity.galleryView, activity.getString(R.string.image_removed), Snackbar.LENGTH_LONG);
        // The snackbar itself is passed to UndoAction together with the original parts and
        // position.
        removeMessage.setAction(activity.getString(R.string.cancel), new UndoAction(activity, parts, position, removeMessage));
        removeMessage.show();
    }
}
