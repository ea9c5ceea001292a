package albetra.core;

import app.ui.BannerManager;

/**
 * It only holds the activity; no listener methods are overridden here.
 */
public class ActivityCallback implements BannerManager.BannerListener {
	public final MainActivity activity;

	public ActivityCallback(MainActivity activity) {
		this.activity = activity;
	}
}
