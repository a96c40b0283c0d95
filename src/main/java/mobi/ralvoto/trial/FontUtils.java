/*
 * Supplies the platform's default typeface for dialog buttons and its bold default for titles.
 */
package mobi.ralvoto.trial;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces of the message dialog.
 */
public class FontUtils {
	public static Typeface getButtonTypeface(Context context) {
		return Typeface.DEFAULT;
	}

	public static Typeface getTitleTypeface(Context context) {
		return Typeface.DEFAULT_BOLD;
	}
}
