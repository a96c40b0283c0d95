package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.Intent;

/**
 * The launcher's own intents: the HOME intent its old "home" shortcut stored, and the launch
 * intent that replaces it.
 */
public final class DefaultIntents {
    private DefaultIntents() {
    }

    public static Intent getHomeIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    public static Intent getDefaultIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
