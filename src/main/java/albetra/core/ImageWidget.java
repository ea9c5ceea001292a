package albetra.core;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.widget.RemoteViews;

import albetra.core.model.ImageItem;
import albetra.core.model.ImagePart;
import albetra.rabbit_bunny.avatarsmaker.R;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.ui.AvatarImageUtils;
import app.ui.PreferencesStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImageWidget extends AppWidgetProvider {
	/**
	 * Walks adjacent pairs and inserts a null-named part where their 0-based indices differ by
	 * more than one, for example 2 then 5. Only one gap is inserted per pair, and the loop then
	 * resumes with the inserted null entry.
	 */
	public final void insertGaps(List<ImagePart> list) {
		int i = 0;
		while (i < list.size()) {
			ImagePart imagePart1 = list.get(i);
			i++;
			if (i >= list.size()) {
				break;
			}
			ImagePart imagePart2 = list.get(i);
			// Pairs that touch a gap or null entry are skipped, so inserted gaps are never
			// compared.
			if (imagePart1.getImageName() == null || imagePart2.getImageName() == null) {
				continue;
			}
			int step = 0;
			// Names containing "saved" count as index 0 instead of being parsed.
			if (!imagePart1.getImageName().contains("saved")) {
				step = Integer.parseInt(imagePart1.getImageName().substring(0,
					imagePart1.getImageName().indexOf("."))) - 1;
			}
			int step2 = step;
			step = 0;
			if (!imagePart2.getImageName().contains("saved")) {
				step = Integer.parseInt(imagePart2.getImageName().substring(0,
					imagePart2.getImageName().indexOf("."))) - 1;
			}
			if (step - step2 > 1) {
				list.add(i, new ImagePart(null));
			}
		}
	}

	/**
	 * Same scan as App.onCreate, but parts are attached directly and nothing unmatched is
	 * recorded.
	 */
	public final void loadItems(Context context, List<ImageItem> imageItems) {
		AssetManager assets = context.getAssets();
		try {
			final String[] fileNameList = assets.list("parts");
			if (fileNameList != null) {
				for (String partName : fileNameList) {
					if (partName.endsWith(".png")) {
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
							for (ImageItem i : imageItems) {
								if (i.preview.startsWith(prefix)) {
									i.addItem(partName);
								}
							}
						}
					} else {
						break;
					}
				}
			}
			AvatarImageUtils.sortItemsByIndex(imageItems);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, List<ImagePart> imagePartList) {
		List<ImageItem> allItems = new ArrayList<>();
		loadItems(context, allItems);
		// A null list means the default avatar: the ".1.png" variant of every item, sorted and
		// gap-filled.
		if (imagePartList == null) {
			imagePartList = new ArrayList<>();
			for (ImageItem item : allItems) {
				List<String> items = item.items;
				for (String partName : items) {
					if (partName.endsWith(".1.png")) {
						imagePartList.add(new ImagePart(partName));
						// The text after "_" names a linked part that is always added alongside,
						// in both the default and random paths.
						if (partName.contains("_")) {
							int linkId = partName.indexOf("_");
							String link = partName.substring(linkId + 1);
							imagePartList.add(new ImagePart(link));
						}
					}
				}
			}
			AvatarImageUtils.sortPartsByIndex(imagePartList);
			insertGaps(imagePartList);
		}

		Intent randomIntent = new Intent(context, ImageWidget.class);
		randomIntent.setAction("ACTION_RANDOM");
		randomIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The widget id is used as the request code so each widget keeps its own PendingIntent and
		// FLAG_UPDATE_CURRENT doesn't overwrite another widget's extras.
		PendingIntent randomPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, randomIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent openIntent = new Intent(context, MainActivity.class);
		openIntent.setAction("WIDGET_OPEN");
		ArrayList<String> list = new ArrayList<>();
		for (ImagePart i : imagePartList) {
			list.add(i.getImageName());
		}
		// The open intent carries every part name, including the nulls for gaps.
		openIntent.putStringArrayListExtra("WIDGET_OPEN", new ArrayList<>(list));
		PendingIntent pendingOpenIntent = PendingIntent.getActivity(context, appWidgetId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Construct the RemoteViews object
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		Bitmap preview = AvatarImageUtils.composeAvatar(context, imagePartList, 300, 300, Configuration.ORIENTATION_UNDEFINED);
		remoteViews.setImageViewBitmap(R.id.iv_widget_image, preview);
		// Before Lollipop, RemoteViews cannot load vector resources directly, so the icon is
		// rasterized into a bitmap at its intrinsic size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			remoteViews.setImageViewResource(R.id.iv_widget_random, R.drawable.ic_random);
		} else {
			VectorDrawableCompat vectorDrawable;

			vectorDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_random, context.getTheme());
			if (vectorDrawable != null) {
				Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
					vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				vectorDrawable.draw(canvas);
				remoteViews.setImageViewBitmap(R.id.iv_widget_random, bitmap);
			}
		}

		remoteViews.setOnClickPendingIntent(R.id.iv_widget_random, randomPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.iv_widget_image, pendingOpenIntent);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction() != null) {
			if (intent.getAction().equals("ACTION_RANDOM")) {
				final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					List<ImageItem> allItems = new ArrayList<>();
					loadItems(context, allItems);
					if (PreferencesStore.instance == null) {
						PreferencesStore.instance = new PreferencesStore(context);
					}
					List<ImagePart> imagePartList = new ArrayList<>();
					List<String> boughtUnlockedParts = PreferencesStore.instance.getBoughtUnlockedParts();
					for (int i = 0; i < allItems.size(); i++) {
						ImageItem item = allItems.get(i);
						// A fresh Random is created for each item.
						Random random = new Random();
						List<String> randomList = new ArrayList<>();
						// Free users see only their bought parts of an item with ten or more
						// parts, matched by the prefix before the first dot.
						if (!PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false) &&
							!PreferencesStore.instance.preferences.getBoolean("PREF_UNLOCKED_PACKS", false) &&
							item.items.size() >= 10) {
							if (boughtUnlockedParts.size() > 0) {
								ArrayList<String> filtered = new ArrayList<>();
								for (String boughtPart : boughtUnlockedParts) {
									String boughtPrefix = boughtPart.substring(0, boughtPart.indexOf("."));
									String prefix = item.preview.substring(0, item.preview.indexOf("."));
									if (boughtPrefix.equals(prefix)) {
										filtered.add(boughtPart);
									}
								}
								randomList = new ArrayList<>(filtered);
							} else {
								randomList = new ArrayList<>(item.items);
							}
						} else {
							randomList = new ArrayList<>(item.items);
						}
						// nextInt throws IllegalArgumentException when the list is empty, for
						// example when bought parts exist but none match this item.
						int index = random.nextInt(randomList.size());
						ImagePart imagePart = new ImagePart(randomList.get(index));
						imagePartList.add(imagePart);
						if (imagePart.getImageName().contains("_")) {
							int linkId = imagePart.getImageName().indexOf("_");
							String link = imagePart.getImageName().substring(linkId + 1);
							imagePartList.add(new ImagePart(link));
						}
					}
					AvatarImageUtils.sortPartsByIndex(imagePartList);
					insertGaps(imagePartList);
					if (imagePartList.size() > 0) {
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
						updateWidget(context, appWidgetManager, appWidgetId, imagePartList);
					}
				}
			}
		}
		// The superclass call still runs, so the standard widget broadcasts reach onUpdate.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// There may be multiple widgets active, so update all of them
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId, null);
		}
	}
}
