/*
 * Converts between the stored origin path of a designed icon and its bitmap, and turns a picked
 * image into a local file shrunk to icon size. makeOriginPath and getFileType add and read the
 * prefix, and loadBitmap picks its source by that type. getAppList and clearCache track the
 * launcher apps installed since the last snapshot kept in the app_list_cache preferences.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import cn.belrotor.launcher2.util.BitmapEffects;
import cn.belrotor.theme2.IconThemeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Origin paths of designed icons: "theme://component" (type 0, the theme's icon of a component),
 * "app://component" (type 1, the application's own icon) or a plain image file path (type 2).
 */
public class ImageFileUtils {
    private static final String THEME_PREFIX = "theme://";
    private static final String APP_PREFIX = "app://";
    /**
     * Edge in pixels that processImage shrinks the larger side of a picked image to.
     */
    private static final int MAX_ICON_SIZE = 192;

    public static String makeOriginPath(String value, int type) {
        if (value == null) {
            return null;
        }
        switch (type) {
            case 0:
                return THEME_PREFIX + value;
            case 1:
                return APP_PREFIX + value;
            default:
                return value;
        }
    }

    /**
     * Throws on null; any path without one of the two prefixes counts as a file.
     */
    public static int getFileType(String originPath) {
        if (originPath.startsWith(THEME_PREFIX)) {
            return 0;
        }
        return originPath.startsWith(APP_PREFIX) ? 1 : 2;
    }

    public static Bitmap loadBitmap(Context context, String originPath) {
        if (originPath == null) {
            return null;
        }
        // The prefix is cut off before unflattening, so the rest must be in flattened
        // ComponentName form such as pkg/.Cls; a malformed rest gives null.
        switch (getFileType(originPath)) {
            case 0: {
                ComponentName component = ComponentName.unflattenFromString(
                        originPath.substring(THEME_PREFIX.length()));
                return component != null ? IconThemeManager.getInstance(context).getIcon(component) : null;
            }
            case 1: {
                ComponentName component = ComponentName.unflattenFromString(
                        originPath.substring(APP_PREFIX.length()));
                if (component == null) {
                    return null;
                }
                // A missing activity raises NameNotFoundException, which becomes a null bitmap.
                try {
                    Drawable icon = context.getPackageManager().getActivityIcon(component);
                    return BitmapEffects.drawableToBitmap(icon);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }
            default:
                // decodeFile returns null when the file is missing or is not an image.
                return BitmapFactory.decodeFile(originPath);
        }
    }

    /**
     * The picked image as a file: a file Uri as is, other content copied into the app's files.
     */
    public static File getImageFile(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File dir = new File(context.getFilesDir(), "custom_icons");
        // The result of mkdirs is not checked; if the directory is missing, opening the output
        // throws and the catch below returns null.
        dir.mkdirs();
        // Each copy is named icon_ followed by the current time in milliseconds.
        File file = new File(dir, "icon_" + System.currentTimeMillis());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // A null stream from the resolver skips the loop and leaves an empty file, which is
            // still returned.
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // On a read or write failure the partial copy is closed and deleted, and null is
            // returned; the second close in finally is harmless because close ignores errors.
            e.printStackTrace();
            close(out);
            file.delete();
            return null;
        } finally {
            close(in);
            close(out);
        }
        return file;
    }

    /**
     * Delegates to getImageFile and adds nothing.
     */
    public static File resolveOriginalIcon(Context context, Uri uri) {
        return getImageFile(context, uri);
    }

    /**
     * Shrinks a picked image to icon size and saves it as PNG beside the original; returns the
     * new path, or the given one when the image cannot be read or written.
     */
    public static String processImage(String path, int type) {
        // Only type 2, a plain file, is processed; theme and app origins, and a null path, pass
        // through unchanged.
        if (type != 2 || path == null) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int largest = Math.max(options.outWidth, options.outHeight);
        // A size of 0 or less means the file could not be decoded as an image.
        if (largest <= 0) {
            return path;
        }
        options.inJustDecodeBounds = false;
        // Subsampling keeps the decoded image near twice the target. A 1600 px side gives 1600 /
        // 384 = 4, so about 400 px is decoded; any side under 768 px gives 1, a full decode.
        options.inSampleSize = Math.max(1, largest / (MAX_ICON_SIZE * 2));
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // Scale never exceeds 1, so small images are not enlarged: a 400 by 300 bitmap gives 192 /
        // 400 = 0.48 and becomes 192 by 144.
        float scale = Math.min(1f, MAX_ICON_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Each side is kept at least 1 pixel, since createScaledBitmap rejects a zero size.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        // The output goes next to the source with _icon.png appended, and replaces an earlier
        // result for the same path.
        String target = path + "_icon.png";
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
            return target;
        } catch (IOException e) {
            return path;
        } finally {
            close(out);
        }
    }

    /**
     * Closes a stream if it is not null and swallows IOException, so cleanup in finally blocks
     * cannot throw.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    /**
     * Installed launcher apps that were not installed when clearCache last ran (all of them before
     * its first run).
     */
    public static java.util.ArrayList<cn.belrotor.launcher2.AppInfo> getAppList(Context context) {
        // Components are compared in flattened string form, the same form that clearCache stores.
        java.util.Set<String> known = context.getSharedPreferences("app_list_cache", Context.MODE_PRIVATE).getStringSet("components", null);
        java.util.ArrayList<cn.belrotor.launcher2.AppInfo> result = new java.util.ArrayList<cn.belrotor.launcher2.AppInfo>();
        for (android.content.pm.ResolveInfo info : queryLauncherApps(context)) {
            if (known == null || !known.contains(new ComponentName(info.activityInfo.packageName, info.activityInfo.name).flattenToString())) {
                result.add(new cn.belrotor.launcher2.AppInfo(info));
            }
        }
        return result;
    }

    /**
     * Keeps the apps installed now, so getAppList gives only those installed later.
     */
    public static void clearCache(Context context) {
        java.util.HashSet<String> current = new java.util.HashSet<String>();
        for (android.content.pm.ResolveInfo info : queryLauncherApps(context)) {
            current.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name).flattenToString());
        }
        // The stored set replaces the earlier snapshot entirely.
        context.getSharedPreferences("app_list_cache", Context.MODE_PRIVATE).edit().putStringSet("components", current).commit();
    }

    private static java.util.List<android.content.pm.ResolveInfo> queryLauncherApps(Context context) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_MAIN);
        intent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        // Finds every activity that handles MAIN with category LAUNCHER; flag 0 adds no extra
        // filtering.
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }
}
