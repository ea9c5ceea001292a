package albetra.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;

import albetra.core.model.ImageItem;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import app.ui.AvatarImageUtils;
import app.ui.BannerManager;
import app.ui.PreferencesStore;

import lib.data.cache.CacheManager;
import lib.data.cache.ResourceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class App extends Application {
	public static final CacheManager cacheManager = new CacheManager();
	public static final ResourceHelper resourceHelper = new ResourceHelper();
	public static final List<ImageItem> imageItems = new ArrayList<>();
	public static List<Integer> unmatchedPartIndices = new ArrayList<>();

	public final void addPart(String prefix, String partName) {
		boolean match = false;
		for (ImageItem i : imageItems) {
			// A part may join more than one item, since every item whose preview starts with the
			// prefix gets it.
			if (i.preview.startsWith(prefix)) {
				i.addItem(partName);
				match = true;
			}
		}
		if (!match) {
			// The number before the first dot is taken as a 1-based index and stored 0-based, so
			// "3.7.png" records 2; a name whose prefix isn't an integer throws
			// NumberFormatException.
			int unmatchedIndex = Integer.parseInt(partName.substring(0, partName.indexOf(".")));
			if (!unmatchedPartIndices.contains(unmatchedIndex - 1)) {
				unmatchedPartIndices.add(unmatchedIndex - 1);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		if (PreferencesStore.instance == null) {
			PreferencesStore.instance = new PreferencesStore(this);
		}

		// On this manufacturer and API level, ad removal and pack unlocking are both switched on
		// once at startup.
		if (Build.MANUFACTURER.toUpperCase(Locale.US).equals("MEIZU") && Build.VERSION.SDK_INT == Build.VERSION_CODES.M &&
			!PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false)) {
			SharedPreferences.Editor editor = PreferencesStore.instance.preferences.edit();
			editor.putBoolean("PREF_AD_REMOVED", true);
			editor.apply();
			editor = PreferencesStore.instance.preferences.edit();
			editor.putBoolean("PREF_UNLOCKED_PACKS", true);
			editor.apply();
		}

		BannerManager.instance = new BannerManager();

		YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();

		// Initializing the AppMetrica SDK.
		YandexMetrica.activate(getApplicationContext(), config);

		// Automatic tracking of user activity.
		YandexMetrica.enableActivityAutoTracking(this);

		AssetManager assets = getAssets();
		try {
			// This relies on each ".0.png" preview being listed before the other parts of its
			// prefix; a part listed earlier matches no item and is recorded as unmatched.
			final String[] fileNameList = assets.list("parts");
			if (fileNameList != null) {
				// Listing stops at the first non-PNG name, so files sorting after it are never
				// loaded.
				part:
				for (String partName : fileNameList) {
					if (partName.endsWith(".png")) {
						// Names containing ".0.png" become item previews, and later names of the
						// same prefix become their parts.
						if (partName.contains(".0.png")) {
							imageItems.add(new ImageItem(partName));
						} else {
							String prefix;
							int endIndex = partName.indexOf(".");
							if (endIndex != -1) {
								prefix = partName.substring(0, endIndex);
							} else {
								continue;
							}
							addPart(prefix, partName);
						}
					} else {
						break part;
					}
				}
			}
			// Items are sorted only after all parts are attached, so the attaching never depends
			// on item order.
			AvatarImageUtils.sortItemsByIndex(imageItems);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
