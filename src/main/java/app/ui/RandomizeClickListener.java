/*
 * Builds a random avatar. For each category in App.imageItems it picks one image name, and adds a
 * second part when the name holds an underscore. It then sorts and pads the list, saves it under
 * PREF_SAVED_STATE and calls renderImage. The randomize button is disabled first;
 * ImageResultPoster re-enables it when the render reports back.
 */
package app.ui;

import android.view.View;

import albetra.core.App;
import albetra.core.MainActivity;
import albetra.core.model.ImageItem;
import albetra.core.model.ImagePart;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomizeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RandomizeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.randomButton.setEnabled(false);
        activity.imageParts = new ArrayList<>();
        List<String> boughtUnlocked = PreferencesStore.instance.getBoughtUnlockedParts();

        for (int i = 0; i < App.imageItems.size(); i++) {
            ImageItem item = App.imageItems.get(i);
            Random rand = new Random();
            List<String> filteredItems = new ArrayList<>();

            // The narrowed pick applies only when all of these hold: ads are not removed, packs
            // are not unlocked, the activity is not editable, the category has at least 10 items,
            // and something has been bought. Then only bought names whose number before the first
            // dot equals the preview's are candidates; for example, bought "5.7.png" matches
            // preview "5.1.png".
            if (!PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false)
                    && !PreferencesStore.instance.preferences.getBoolean("PREF_UNLOCKED_PACKS", false)
                    && !activity.isEditable && item.items.size() >= 10 && boughtUnlocked.size() > 0) {

                List<String> matching = new ArrayList<>();
                for (String boughtItem : boughtUnlocked) {
                    String prefix = boughtItem.substring(0, boughtItem.indexOf("."));
                    String previewPrefix = item.preview.substring(0, item.preview.indexOf("."));
                    if (prefix.equals(previewPrefix)) {
                        matching.add(boughtItem);
                    }
                }
                filteredItems = new ArrayList<>(matching);

            } else {
                filteredItems = new ArrayList<>(item.items);
            }

            ImagePart part = new ImagePart(filteredItems.get(rand.nextInt(filteredItems.size())));
            activity.imageParts.add(part);

            // The text after the first underscore becomes its own part. For example,
            // "3.2.png_7.1.png" also adds "7.1.png", while the first part keeps the full name.
            if (part.getImageName().contains("_")) {
                String linkedPart = part.getImageName().substring(part.getImageName().indexOf("_") + 1);
                activity.imageParts.add(new ImagePart(linkedPart));
            }
        }

        // The list is sorted and padded before it is saved, so the stored state has the same order
        // and placeholders as the list handed to renderImage.
        AvatarImageUtils.sortPartsByIndex(activity.imageParts);
        AvatarImageUtils.insertPlaceholderParts(activity.imageParts);
        PreferencesStore.instance.saveImageParts("PREF_SAVED_STATE", activity.imageParts);

        activity.renderImage();
    }
}
