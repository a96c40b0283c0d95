package cn.belrotor.launcher2;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import cn.belrotor.launcher2.util.BitmapEffects;

/**
 * Leftovers of older versions: their icon files and caches, and the item class of intents stored
 * before the class extra existed.
 */
public final class LegacyCleaner {
    /** Folder names older versions kept icons and thumbnails in. */
    private static final String[] LEGACY_DIRS = { "icons", "thumbs", "http" };
    private static String ownPackage;

    private LegacyCleaner() {
    }

    public static void clearLegacyFiles(Context context) {
        ownPackage = context.getPackageName();
        for (String name : LEGACY_DIRS) {
            File dir = new File(context.getFilesDir(), name);
            if (dir.exists()) {
                BitmapEffects.deleteRecursively(dir);
            }
        }
    }

    public static void clearLegacyCaches(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                BitmapEffects.deleteRecursively(f);
            }
        }
    }

    /**
     * Item class of an old intent without the class extra: custom actions give CustomItemInfo,
     * the internal action and the launcher's own components give RalvotoToolItemInfo; null for
     * anything else.
     */
    public static String getClassName(Intent intent) {
        String action = intent.getAction();
        if (action != null && action.endsWith(IntentActions.CUSTOM_ACTION_SUFFIX)) {
            return CustomItemInfo.class.getName();
        }
        if (IntentActions.ACTION_INTERNAL.equals(action)) {
            return RalvotoToolItemInfo.class.getName();
        }
        if (ownPackage != null && intent.getComponent() != null
                && ownPackage.equals(intent.getComponent().getPackageName())) {
            return RalvotoToolItemInfo.class.getName();
        }
        return null;
    }

    /**
     * Forgets the package learned, so the next clean-up reads it again.
     */
    public static void reset() {
        ownPackage = null;
    }
}
