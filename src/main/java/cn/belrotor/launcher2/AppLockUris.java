/*
 * Holds the two content URIs for the applock table of the settings provider; they differ only in
 * the notify query flag, false or true.
 */
package cn.belrotor.launcher2;

import android.net.Uri;

public final class AppLockUris {

	static final Uri APPLOCK_SILENT_URI;

	public static final Uri APPLOCK_NOTIFY_URI;

	static {

		APPLOCK_SILENT_URI = Uri
				.parse("content://cn.belrotor.launcher7hdpro.settings/applock?notify=false");

		APPLOCK_NOTIFY_URI = Uri
				.parse("content://cn.belrotor.launcher7hdpro.settings/applock?notify=true");

	}

}
