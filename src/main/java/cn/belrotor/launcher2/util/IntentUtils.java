package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.Intent;

/**
 * Intents that never become desktop items.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * HOME intents (the launcher itself, other home screens) are left off the desktop.
     */
    public static boolean isExcluded(Context context, Intent intent) {
        return intent.hasCategory(Intent.CATEGORY_HOME);
    }
}
