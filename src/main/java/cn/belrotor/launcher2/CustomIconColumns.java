/*
 * Builds content URIs for the custom icon table of the settings provider: a notifying table URI, a
 * silent one, and per-item URIs with a chosen notify flag. The table name can change; setTableName
 * rebuilds both cached URIs, and buildItemUri reads the current name on each call.
 */
package cn.belrotor.launcher2;

import android.net.Uri;
import android.provider.BaseColumns;

final class CustomIconColumns implements BaseColumns {

	private static String tableName = "customicon";

	static Uri contentUri = Uri
			.parse("content://cn.belrotor.launcher7hdpro.settings/" + tableName
					+ "?notify=true");

	static Uri contentUriSilent = Uri
			.parse("content://cn.belrotor.launcher7hdpro.settings/" + tableName
					+ "?notify=false");

	/**
	 * Example: itemId 7 with notify false gives a URI ending in customicon/7?notify=false.
	 */
	static Uri buildItemUri(long itemId, boolean notify) {

		return Uri.parse("content://cn.belrotor.launcher7hdpro.settings/"
				+ tableName + "/" + itemId + "?notify=" + notify);

	}

	public static String getTableName() {

		return tableName;

	}

	/**
	 * Both cached URIs are rebuilt here; otherwise they would keep pointing at the old table.
	 */
	public static void setTableName(String tableName) {

		CustomIconColumns.tableName = tableName;

		contentUri = Uri
				.parse("content://cn.belrotor.launcher7hdpro.settings/"
						+ CustomIconColumns.tableName + "?notify=true");

		contentUriSilent = Uri
				.parse("content://cn.belrotor.launcher7hdpro.settings/"
						+ CustomIconColumns.tableName + "?notify=false");

	}

}
