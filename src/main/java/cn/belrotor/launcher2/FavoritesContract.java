/*
 * Content URIs for the favorites table, in notifying and silent form, plus per-item URIs. For
 * example, buildItemUri(42, true) gives a URI ending in favorites/42?notify=true.
 */
package cn.belrotor.launcher2;

import android.net.Uri;

public final class FavoritesContract implements LauncherSettingsColumns {

	static final Uri CONTENT_URI_SILENT;

	public static final Uri CONTENT_URI;

	static {

		CONTENT_URI_SILENT = Uri
				.parse("content://cn.belrotor.launcher7hdpro.settings/favorites?notify=false");

		CONTENT_URI = Uri
				.parse("content://cn.belrotor.launcher7hdpro.settings/favorites?notify=true");

	}

	static Uri buildItemUri(long itemId, boolean notify) {

		return Uri.parse("content://cn.belrotor.launcher7hdpro.settings/favorites/"
				+ itemId + "?notify=" + notify);

	}

}
