package albetra.core;

import app.ui.BannerManager;
import app.ui.SavedAdapter;

/**
 * It only holds the activity; no listener methods are overridden here.
 */
public class ActivityCallback implements BannerManager.BannerListener, SavedAdapter.SavedCallback {
	public final MainActivity activity;

	public ActivityCallback(MainActivity activity) {
		this.activity = activity;
	}
}
