package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its method
 * signatures, and the Android 15 framework that the tests run on lacks it, so WallpaperManager
 * could not load. This empty class lets it load; nothing calls it on SDK 35.
 */
public final class WallpaperDescription {
}
