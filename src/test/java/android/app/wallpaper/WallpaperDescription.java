package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this SDK 36 class in its fields and methods, so on
 * SDK 35 WallpaperManager cannot load without it. Nothing in the app uses it.
 */
public final class WallpaperDescription {
}
