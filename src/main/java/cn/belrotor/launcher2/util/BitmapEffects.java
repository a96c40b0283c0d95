/*
 * Groups static helpers for bitmaps (drawable conversion, scaling, a gloss overlay), for intent,
 * package and theme queries, and for copying or deleting files. The only shared state is the
 * application context and a cached icon width. init sets the context and clears the width, and
 * getIconWidth fills the width lazily from LauncherPrefs or a 60dp fallback. clearCache,
 * onSettingsApplied and onSettingsUnchanged empty it, so the next read picks up changed settings.
 */
package cn.belrotor.launcher2.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherPrefs;
import cn.belrotor.launcher2.itemcache.ItemCache;

/**
 * Bitmap, intent, package and file helpers shared by the launcher.
 */
public final class BitmapEffects {
    private static Context appContext;
    /**
     * -1 marks the width as not worked out yet; any value of 0 or below makes getIconWidth compute
     * it again.
     */
    private static int iconWidth = -1;

    private BitmapEffects() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        iconWidth = -1;
    }

    /**
     * The application context of the given context.
     */
    public static Context fromContext(Context context) {
        // Falls back to the given context when it has no application context, so a non-null
        // argument never gives null.
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Package of the activity that answers HOME now, or null when none is chosen.
     */
    public static String getLauncherPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY limits the answer to activities that declare the default category.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    /**
     * Forgets the sizes worked out so far (icon size follows the settings and language again).
     */
    public static void clearCache() {
        iconWidth = -1;
    }

    public static void onSettingsApplied(Context context) {
        clearCache();
        // The item cache is reloaded only when getInstance hands back an instance; otherwise only
        // the icon width is cleared.
        ItemCache cache = ItemCache.getInstance(null);
        if (cache != null) {
            cache.reload();
        }
    }

    public static void onSettingsUnchanged(Context context) {
        clearCache();
    }

    /**
     * Two intents match when both name the same component, or, lacking components, when they
     * are equal as intent filters go (action, data, type, categories).
     */
    public static boolean intentsMatch(Intent a, Intent b) {
        if (a == null || b == null) {
            return false;
        }
        ComponentName ca = a.getComponent();
        ComponentName cb = b.getComponent();
        // Once either side has a component, both must have equal ones, so a component intent never
        // matches a component-less one, even with the same action.
        if (ca != null || cb != null) {
            return ca != null && ca.equals(cb);
        }
        // filterEquals ignores extras and flags, so two HOME intents with different extras still
        // match.
        return a.filterEquals(b);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable hands back its own bitmap, not a copy, so drawing on the result changes
        // what the drawable shows.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1; clamping to 1 gives a 1x1 bitmap instead
        // of a failed createBitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float sx, float sy) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        // With filtering on, a 100x80 bitmap scaled by sx 0.5 and sy 2 becomes a smoothed 50x160
        // bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleByRatio(Bitmap bitmap, float ratio) {
        return scaleBitmap(bitmap, ratio, ratio);
    }

    /**
     * The icon with a light gloss over its upper half, drawn only where the icon is opaque.
     */
    public static Bitmap applyIconEffect(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The copy is mutable, so the overlay can be drawn on it and the caller's bitmap is left
        // as it was.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (result == null) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The clamped gradient runs from the top edge to half height, so on a 100px icon the gloss
        // covers rows 0 to 50 and fades downward.
        paint.setShader(new LinearGradient(0, 0, 0, h / 2f, 0x66FFFFFF, 0x10FFFFFF, Shader.TileMode.CLAMP));
        // SRC_ATOP keeps the icon's own alpha, so transparent corners get no gloss.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        new Canvas(result).drawRect(0, 0, w, h / 2f, paint);
        return result;
    }

    /**
     * Width of a desktop icon in pixels.
     */
    public static int getIconWidth() {
        if (iconWidth <= 0) {
            // The launcher setting wins. The 60dp fallback applies only when that setting is unset
            // and init has supplied a context.
            iconWidth = LauncherPrefs.iconWidth;
            if (iconWidth <= 0 && appContext != null) {
                iconWidth = dipToPx(appContext, 60f);
            }
        }
        return iconWidth;
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 60dp at density 2.625 is
        // 157.5, which becomes 158.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Themes of the old package family ("mobi.ralvoto.launcher.theme.*").
     */
    public static boolean isLegacyTheme(Context context) {
        String pkg = LauncherApplication.themePackage;
        return pkg != null && pkg.startsWith("mobi.ralvoto.launcher.theme.");
    }

    /**
     * Version code of the current theme package; 0 for the built-in theme.
     */
    public static int getThemeVersion(Context context) {
        String pkg = LauncherApplication.themePackage;
        if (pkg == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A theme package that is named but no longer installed also gives 0.
            return 0;
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                // read returns -1 at the end of the stream, which ends the loop. The nested
                // finally blocks close the output before the input, and still close the input when
                // opening the output fails.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static boolean deleteRecursively(File file) {
        // Children are deleted first because a directory can only be deleted once it is empty.
        // listFiles gives null for an unreadable directory. Failures on children are not reported;
        // only the final delete's result is.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Makes the directory when missing; true when it exists afterwards.
     */
    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        // mkdirs returns false for a folder that already exists, so isDirectory is checked first.
        return dir.isDirectory() || dir.mkdirs();
    }
}
