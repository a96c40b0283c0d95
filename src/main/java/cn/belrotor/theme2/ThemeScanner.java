/*
 * Finds installed theme packages and turns them into ThemeInfo records. Both scan methods ask
 * IconThemeManager for the packages answering its first theme action. For each one they either
 * load a full record through loadThemeInfo or make a placeholder holding only the id and the
 * default title. loadThemeInfo builds a loader through the shared manager, copies the title,
 * author, preview and page bitmaps, then releases it. The static manager and default title are set
 * lazily by ensureInitialized, which every loading path calls first. Theme ids are a package name,
 * optionally followed by "/entry".
 */
package cn.belrotor.theme2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import cn.belrotor.lib.IconSizes;
import cn.belrotor.lib.Logger;
import cn.belrotor.theme.ThemeIds;

public class ThemeScanner {
    /**
     * Shared across all calls and filled once by ensureInitialized.
     */
    private static IconThemeManager manager = null;
    private static String defaultThemeName = null;

    /**
     * Parses the number before the first '.' of versionName, so "2.3.1" gives 2. Any failure
     * returns -1: a package that is not installed, a null name, or a name with no '.'.
     */
    public static int getVersionMajor(PackageManager pm, String packagePath) {
        int major = -1;
        try {
            PackageInfo pi = pm.getPackageInfo(packagePath,
                    PackageManager.GET_CONFIGURATIONS);
            String version = pi.versionName;
            major = Integer.valueOf(version.substring(0, version.indexOf('.')));
        } catch (Exception e) {
        }
        return major;
    }

    /**
     * Uses the current IconSizes values as the preview and page bitmap sizes.
     */
    public static ThemeInfo loadTheme(Context context, String packagePath) {
        return loadThemeInfo(context, packagePath, IconSizes.getIconWidth(),
                IconSizes.getIconHeight(), IconSizes.getPageWidth(),
                IconSizes.getPageHeight());
    }

    /**
     * Returns null for a null path, a path indexOfTheme does not accept, or an invalid loader. The
     * loader is released once its data has been copied. Page bitmaps that come back null are
     * skipped, so info.bitmaps may hold fewer than getDrawableCount entries.
     */
    public static ThemeInfo loadThemeInfo(Context context, String packagePath,
            int iconWidth, int iconHeight, int pageWidth, int pageHeight) {
        ThemeInfo info = null;
        if (packagePath != null) {
            ensureInitialized(context);
            int iconVersion = IconThemeManager.indexOfTheme(context,
                    packagePath);
            if (iconVersion > -1) {
                ThemeIconLoader theme = manager.createTheme(packagePath,
                        iconVersion);
                if (theme.isValid()) {
                    info = new ThemeInfo();
                    info.packagePattern = packagePath;
                    if (theme.themeConfig.title != null) {
                        info.defaultTitle = theme.themeConfig.title;
                    } else {
                        info.defaultTitle = defaultThemeName;
                    }
                    info.author = theme.themeConfig.author;
                    info.packageName = theme.themeConfig.packageName;
                    info.path = theme.themeConfig.path;
                    info.preview = theme.getDefaultBitmap(
                                    iconWidth, iconHeight);
                    int count = theme.getDrawableCount();
                    for (int i = 0; i < count; i++) {
                        Bitmap b = theme.getBitmapAt(i,
                                        pageWidth, pageHeight);
                        if (b != null) {
                            info.bitmaps.add(b);
                        }
                    }
                    // The record keeps the icon version from indexOfTheme in iconCount.
                    info.iconCount = iconVersion;
                    theme.release();
                }
            }
        }
        return info;
    }

    public static String getBaseThemeId(Context context) {
        return context.getPackageName() + "/base_theme";
    }

    /**
     * With loadInfo and a list, the list is cleared and filled with fully loaded records, and
     * themes that fail to load are dropped. Otherwise placeholder records are added to what the
     * list already holds. Every list change is made under the list's lock. Returns false when
     * getPackageManager gives null.
     */
    public static boolean scanThemes(Context context, ArrayList list,
            boolean loadInfo, ScanProgressListener listener) {
        boolean retVal = false;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            ensureInitialized(context);

            int i = 0;
            boolean cleanup = false;
            synchronized (list) {
                if (loadInfo && list != null) {
                    list.clear();
                    cleanup = true;
                }
            }
            // length - 3 means only the first action is scanned.
            int total = IconThemeManager.themeActions.length - 3;
            for (; i < total; i++) {
                List themes = IconThemeManager.queryThemePackages(context, pm,
                        IconThemeManager.themeActions[i]);
                for (int j = 0; j < themes.size(); j++) {
                    String name = (String) themes.get(j);
                    Logger.info("ThemeScanner", "pkgName:  " + name);
                    if (cleanup) {
                        ThemeInfo info = loadTheme(
                                context, name);
                        if (info != null) {
                            synchronized (list) {
                                list.add(info);
                            }
                        }
                    } else {
                        ThemeInfo info = new ThemeInfo();
                        info.packagePattern = name;
                        info.defaultTitle = defaultThemeName;
                        synchronized (list) {
                            list.add(info);
                        }
                    }
                    if (listener != null) {
                        // Progress is counted per action. For 4 themes, the reports after each one
                        // are 0, 25, 50 and 75, so it does not reach 100.
                        listener.onProgress((int) ((float) j / (float) themes
                                .size() * 100F));
                    }
                }
            }
            if (!loadInfo || cleanup) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Reports each accepted theme through the listener instead of a list, and themes whose full
     * load returns null are not reported. Returns true whenever a PackageManager is available.
     */
    public static boolean scanThemeInfos(Context context, boolean loadInfo,
            ScanProgressListener listener) {
        boolean retVal = false;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            ensureInitialized(context);

            int i = 0;
            int total = IconThemeManager.themeActions.length - 3;
            for (; i < total; i++) {
                List themes = IconThemeManager.queryThemePackages(context, pm,
                        IconThemeManager.themeActions[i]);
                for (int j = 0; j < themes.size(); j++) {
                    String name = (String) themes.get(j);
                    Logger.info("ThemeScanner", "pkgName:  " + name);

                    int slash = name.indexOf('/');
                    // The "/entry" part is removed so the version is read from the package itself;
                    // "com.example.blue/base" checks "com.example.blue".
                    int major = getVersionMajor(pm, slash < 0 ? name : name.substring(0, slash));
                    // This app's base theme id always passes. Other packages need a readable
                    // version with major 2 or higher.
                    if (getBaseThemeId(context).equals(name) || major >= 2) {
                        ThemeInfo info;
                        if (loadInfo) {
                            info = loadTheme(context, name);
                        } else {
                            info = new ThemeInfo();
                            info.packagePattern = name;
                            info.defaultTitle = defaultThemeName;
                        }
                        if (listener != null && info != null) {
                            listener.onThemeFound(info);
                        }
                    }
                }
            }
            retVal = true;
        }
        return retVal;
    }

    /**
     * True for ids containing "mobi.ralvoto.launcher4/", that is, an entry inside that package.
     */
    private static boolean isLauncherThemePackage(String name) {
        return name == null ? false : name
                .contains("mobi.ralvoto.launcher4/");
    }

    /**
     * getInstance may construct the manager here. The default title comes from the
     * ThemeIds.themeCountId string resource; if reading it throws, the literal "Default Theme" is
     * used.
     */
    private static void ensureInitialized(Context context) {
        if (manager == null) {
            manager = IconThemeManager.getInstance(context);
        }
        if (defaultThemeName == null) {
            try {
                defaultThemeName = context.getResources().getString(
                        ThemeIds.themeCountId);
            } catch (Exception e) {
                defaultThemeName = "Default Theme";
            }
        }
    }

    /**
     * Null is never supported, and this app's base theme id always is.
     */
    public static boolean isSupportedTheme(Context context, String name) {
        return name == null ? false : name.equals(getBaseThemeId(context)) ? true : isLauncherThemePackage(name);
    }

    /**
     * True when the theme's package is no longer installed (nothing left to remove); otherwise
     * false, and the caller asks the system to uninstall it.
     */
    public static boolean tryUninstall(Context context, String packagePath) {
        // Only the package's presence is checked; the entry after '/' plays no part.
        int slash = packagePath.indexOf('/');
        String pkg = slash < 0 ? packagePath : packagePath.substring(0, slash);
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
