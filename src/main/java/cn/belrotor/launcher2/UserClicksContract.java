/*
 * Content URIs for the user-clicks table of the settings provider; the silent one passes
 * notify=false and the other passes notify=true.
 */
package cn.belrotor.launcher2;

import android.net.Uri;
import android.provider.BaseColumns;

final class UserClicksContract implements BaseColumns {

	static final Uri CONTENT_URI_SILENT;

	static final Uri CONTENT_URI;

	static {

		CONTENT_URI_SILENT = Uri
				.parse("content://cn.belrotor.launcher7hdpro.settings/userclicks?notify=false");

		CONTENT_URI = Uri
				.parse("content://cn.belrotor.launcher7hdpro.settings/userclicks?notify=true");

	}

}
