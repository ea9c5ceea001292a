package app.ui;

import albetra.core.MainActivity;

import java.util.ArrayList;

/**
 * Appends two empty pages to the gallery adapter, one at a time.
 */
public class AdapterGrowTask implements Runnable {
    public final MainActivity activity;

    public AdapterGrowTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.galleryRecycler.getAdapter() != null) {
            SavedAdapter adapter = (SavedAdapter) activity.galleryRecycler.getAdapter();

            // Add two new empty lists to the data set, then insert them at the end
            for (int i = 0; i < 2; i++) {
                adapter.items.add(new ArrayList<>());
                // Each list is added first, then its index is reported as inserted, so the adapter
                // and its notifications stay in step.
                int insertIndex = adapter.items.size() - 1;
                adapter.notifyItemRangeInserted(insertIndex, 1);
            }
        }
    }
}
