/*
 * Pairs a shortcut intent with its icon style and writes both into ContentValues for storage;
 * rowId starts at -1.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;

public class ShortcutData {
	Intent intent;
	IconStyleSettings settings;
	long rowId = -1;

	public ShortcutData(){
		super();
	}

	public ShortcutData(final Intent shortcutIntent, final IconStyleSettings iconStyle) {
		intent = shortcutIntent;
		settings = iconStyle;
	}

	public Intent getIntent() {
		return intent;
	}

	void toContentValues(ContentValues values) {
		// The intent is stored as its toUri(0) string, or as null. Style columns are written only
		// when settings is non-null, with booleans stored as 1 or 0.
		values.put("intent", intent != null ? intent.toUri(0) : null);
		if (settings != null) {
			values.put("origin_path", settings.originPath);
			values.put("icbk_name", settings.iconBackground);
			values.put("icon_rule", settings.iconRule);
			values.put("has_cover", settings.hasCover ? 1 : 0);
			values.put("has_shadow", settings.hasShadow ? 1 : 0);
			values.put("cut_fillet", settings.cutFillet ? 1 : 0);
		}
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
