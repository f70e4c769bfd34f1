// Test support for the host, not the app: Robolectric 4.18.1's WallpaperManager shadow names this
// SDK 36 class, which android-all 15 lacks, so WallpaperManager can't load under SDK 35 without it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
