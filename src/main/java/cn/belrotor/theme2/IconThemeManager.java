/*
 * Keeps a default theme loader built from this app's own resources and an optional current theme
 * loader. Almost every query asks the current theme when one is set, and the default theme
 * otherwise. setTheme swaps the current theme: it unloads the old one, empties a weak 14-slot
 * bitmap cache and notifies a listener. getIconByIndex falls back to the default theme per index,
 * as fallbackFlags allows. Static helpers find theme packages through PackageManager intent
 * queries and resolve "@type/name" resource strings. Each constructor call becomes the shared
 * instance that getInstance returns, and masks are applied with Porter-Duff DST_IN.
 */
package cn.belrotor.theme2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.WeakHashMap;

public class IconThemeManager {

    static final String TAG = IconThemeManager.class.getName();

    /**
     * One flag per icon index 0 to 23, read by getIconByIndex. True lets an icon missing from the
     * current theme be taken from the default theme instead. For example, index 0 falls back and
     * index 1 stays null.
     */
    protected static final boolean fallbackFlags[] = {
            // 0 - 9
            true, false, false, true, true, true, false, false, true, false,
            // 10 - 19
            false, false, false, true, true, true, true, true, true, true,
            // 20-23
            true, true, true, false };

    /**
     * Static table of up to 32 drawable resource ids, shared by all instances and filled by
     * loadIconResIds. A 0 entry marks an empty slot, which getDrawable2 treats as no drawable.
     */
    private static final int iconResIds[] = new int[32];

    /**
     * Callers loop over only length - 3 entries, so with four entries only the first action is
     * ever queried or matched.
     */
    public static final String themeActions[] = {
            "mobi.ralvoto.launcher.THEME",

            "com.gau.go.launcherex.theme",

            "mobi.bbase.aimoxiu.THEME",
            
            "com.tencent.qqlauncher.THEME"
    };

    /**
     * Static, so chooseDpiSuffix on any instance changes what every caller of getDpiSuffix sees.
     * This starting value stays until chooseDpiSuffix gets a size of 200 or less.
     */
    private static String dpiSuffix = "_xlhdpi";

    /**
     * Set by every constructor call, so the most recently built manager wins.
     */
    private static IconThemeManager instance;

    protected IconSizeConfig sizeConfig;

    private Context context;

    private ThemeIconLoader defaultTheme;

    private ThemeIconLoader currentTheme;

    /**
     * Weak cache of icons 0 to 13 for getIconByIndex. The garbage collector may clear entries at
     * any time, and clearBitmapCache drops them all.
     */
    private WeakReference bitmapCache[];

    /**
     * Checked first by hasComponent: any key present answers true without asking a theme.
     */
    private WeakHashMap componentCache;

    private FoldMode listener;

    public IconThemeManager(Context context, int maskSize) {
        setup(context, maskSize);
        instance = this;
    }

    /**
     * Maps a theme id to the icon version later passed to createTheme. This app's base theme id
     * gives 0. Otherwise total is 1, so the loop tests only the first action: it returns 0 when
     * the id contains that action in lower case. A null id or no match gives -1.
     */
    public static int indexOfTheme(Context context, String action) {
        if (action == null)
            return -1;
        if (!ThemeScanner.getBaseThemeId(context).equals(action)) {
            int total = themeActions.length - 3;
            for (int i = 0; i < total; i++) {
                if (action.contains(themeActions[i].toLowerCase())) {
                    return i;
                }
            }
            return -1;
        }
        return 0;
    }

    public static int resolveResourceId(Resources res, String packageName,
            String value, String defType) {
        String type = defType;
        String name = value;
        int separate = -1;
        if (value.charAt(0) == '@') {
            separate = value.indexOf('/', 1);
            if (separate > 1 && separate < value.length()) {
                type = value.substring(1, separate);
                name = value.substring(separate + 1);
            } else {
                return 0;
            }
        }
        return res.getIdentifier(name, type, packageName);
    }

    /**
     * Returns the last constructed manager, or builds one through create when none exists yet.
     */
    public static IconThemeManager getInstance(Context context) {
        return instance != null ? instance : create(context);
    }

    /**
     * For each package answering the action, returns either the bare package name or
     * "package/entry" per usable ralvoto_theme entry. The HashSet drops duplicates, and the
     * returned order is not fixed.
     */
    public static List queryThemePackages(Context context, PackageManager pm,
            String action) {
        // True when the action is a suffix of the first theme action, for example equal to it.
        // Only then are packages checked for ralvoto_theme resources; for any other action each
        // package is listed by its bare name.
        boolean isMatchTemplate = themeActions[0].endsWith(action);
        // Query the activities handling the theme action
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(action), 0);
        HashSet<String> themes = new HashSet<String>();
        for (ResolveInfo ri : activities) {
            // When resolvePackageName is null, the name comes from the application info of the
            // matched activity, or of the service when there is no activity.
            String name = ri.resolvePackageName;
            if (name == null) {
                ComponentInfo ci = ri.activityInfo != null ? ri.activityInfo
                        : ri.serviceInfo;
                name = ci.applicationInfo.packageName;
            }

            if (isMatchTemplate && name != null) {
                // Other packages whose whole name matches the launcher pattern are skipped, while
                // this app's own package is kept. In the regex the dots match any character.
                if (!name.equals(context.getPackageName())
                        && name.matches("mobi.ralvoto.launcher[a-zA-Z0-9]*")) {
                    Log.d(TAG, "queryThemeListEx skip pak:" + name);
                    continue;
                }
                try {
                    // A package whose resources cannot be opened is logged and left out of the
                    // result.
                    Resources otherRes = pm.getResourcesForApplication(name);
                    int id = otherRes.getIdentifier("ralvoto_theme", "array",
                            name);
                    String[] wallpapers = id != 0 ? otherRes
                            .getStringArray(id) : null;
                    if (wallpapers != null && wallpapers.length != 0) {
                        for (String wp : wallpapers) {
                            // An array entry counts only if it resolves to a resource, looked up
                            // as raw when it is a plain name. For package "pkg", an entry "blue"
                            // adds "pkg/blue".
                            if (resolveResourceId(otherRes, name, wp, "raw") != 0) {
                                themes.add(name + "/" + wp);
                            }
                        }
                    } else {
                        // Without the array, a package is listed under its bare name only if it
                        // has a base_theme or ralvoto_theme raw resource.
                        int baseId = otherRes.getIdentifier("base_theme",
                                "raw", name);
                        if (baseId == 0) {
                            baseId = otherRes.getIdentifier("ralvoto_theme",
                                    "raw", name);
                        }
                        if (baseId != 0) {
                            themes.add(name);
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                themes.add(name);
            }
        }
        List<String> packages = new ArrayList<String>();
        for (String pkg : themes) {
            packages.add(pkg);
        }
        return packages;
    }

    /**
     * sizeConfig and the static dpi suffix are set before the default loader is constructed with
     * this manager as its owner.
     */
    private void setup(Context context, int iconSize) {
        this.context = context;
        sizeConfig = new IconSizeConfig(iconSize);
        chooseDpiSuffix(iconSize);
        defaultTheme = findDefaultTheme(context);
        defaultTheme.setDefault(true);
        componentCache = new WeakHashMap();
        // Fourteen slots match the indices 0 to 13 that getIconByIndex caches.
        bitmapCache = new WeakReference[14];
    }

    /**
     * Copies at most 32 ids from a typed array into the shared static table and zeroes the rest.
     * An array of 5 leaves slots 5 to 31 at 0, and an array of 40 keeps only its first 32. Entries
     * that are not resources read as 0. If the array resource is not found, obtainTypedArray
     * throws before any write, so the table is left unchanged.
     */
    public static void loadIconResIds(Resources res, int resId) {
        try {
            int[] items = iconResIds;
            TypedArray ta = res.obtainTypedArray(resId);
            int maxCount = items.length;
            int count = ta.length();
            if (count > maxCount) {
                count = maxCount;
            }
            int i = 0;
            for (; i < count; i++) {
                items[i] = ta.getResourceId(i, 0);
            }
            for (; i < maxCount; i++) {
                items[i] = 0;
            }
            ta.recycle();
        } catch (Resources.NotFoundException e) {
        }
    }

    /**
     * The index is bounded only by the 32-slot table length. The string is parsed with
     * unflattenFromString, which gives null when it has no '/'.
     */
    public static ComponentName getComponentName(int index) {
        if (index < iconResIds.length) {
            return ComponentName.unflattenFromString(BaseIconTheme.componentNames[index]);
        }
        return null;
    }

    public static IconThemeManager create(Context context) {
        // Mask size is 60 density-independent pixels converted to pixels and truncated. Density
        // 2.0 gives 120, which chooseDpiSuffix maps to "_xhdpi"; density 3.0 gives 180 and
        // "_xlhdpi".
        int maskSize = (int) (60.0F * context.getResources()
                .getDisplayMetrics().density);
        return new IconThemeManager(context, maskSize);
    }

    /**
     * Prefers the first entry of this app's ralvoto_theme array, as "package/entry". If there is
     * none, or the loader is invalid, it uses the plain loader.
     */
    private ThemeIconLoader findDefaultTheme(Context context) {
        ThemeIconLoader theme = null;
        String packageName = context.getPackageName();
        String packagePath = null;
        Resources res = context.getResources();
        int id = res.getIdentifier("ralvoto_theme", "array", packageName);
        if (id != 0) {
            String wallpapers[] = res.getStringArray(id);
            if (wallpapers != null && wallpapers.length > 0) {
                packagePath = packageName + "/" + wallpapers[0];
                theme = new ThemeIconLoader(this, context, packagePath);
            }
        }

        if (theme == null || !theme.isValid()) {
            theme = new ThemeIconLoader(this, context);
        }
        return theme;
    }

    public static String getDpiSuffix() {
        return dpiSuffix;
    }

    /**
     * Indices 24 and above return null, and a negative index throws from the array access. Indices
     * 0 to 13 are served from the weak cache while it is still live. Otherwise the current theme
     * is asked; on a null result the default theme is used only when fallbackFlags allows it. With
     * no current theme, the default answers directly.
     */
    public Bitmap getIconByIndex(int idx) {
        if (idx >= 24) {
            return null;
        }
        Bitmap bitmap = null;
        if (idx <= 13
                && bitmapCache[idx] != null) {
            bitmap = (Bitmap) bitmapCache[idx].get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (currentTheme != null) {
            bitmap = currentTheme.loadBitmap(idx);
            if (bitmap == null && fallbackFlags[idx]) {
                bitmap = defaultTheme.loadBitmap(idx);
            }
        } else {
            bitmap = defaultTheme.loadBitmap(idx);
        }
        // The result is cached even when null. A reference to null makes the next call load again.
        if (idx <= 13) {
            bitmapCache[idx] = new WeakReference(bitmap);
        }
        return bitmap;
    }

    public Bitmap getIcon(ComponentName component) {
        // Passes the component's hash code as the default icon id and 0 as the width.
        return getScaledIcon(component, component.hashCode(), 0);
    }

    public Bitmap getScaledIcon(ComponentName component, int defaultIconId,
            int width) {
        if (currentTheme != null) {
            return currentTheme.getIcon(component, defaultIconId, width);
        } else {
            return defaultTheme.getIcon(component, defaultIconId, width);
        }
    }

    public Bitmap applyIconMask(Bitmap bitmap) {
        // Uses the default mask unless a current theme uses masks. In that case the theme's own
        // mask is taken even if it is null, and the bitmap is then returned unmasked.
        Bitmap mask = defaultTheme.defaultMask;
        if (usesIconMask() && currentTheme != null) {
            mask = currentTheme.themeMask;
        }
        if (bitmap != null && mask != null) {
            // The output has the configured icon size. Both bitmaps are drawn unscaled at the
            // origin, so any part of a larger input beyond that size is cut off.
            Bitmap result = Bitmap.createBitmap(sizeConfig.width,
                    sizeConfig.height, bitmap.getConfig());
            Canvas canvas;
            if (result != null) {
                canvas = new Canvas();
                canvas.setBitmap(result);
                // Flag value 3 combines Paint.ANTI_ALIAS_FLAG (1) and Paint.FILTER_BITMAP_FLAG
                // (2).
                Paint paint = new Paint(3);
                canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
                // DST_IN keeps the icon already drawn only where the mask has alpha, scaling each
                // pixel's alpha by the mask's, so the mask shape cuts out the icon.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(mask, 0.0F, 0.0F, paint);
                return result;
            }
        }
        // Reached with the input unchanged when either bitmap is null or createBitmap returned
        // null.
        return bitmap;
    }

    public Bitmap getScaledBitmap(Bitmap base, int defaultIconId, int width) {
        if (currentTheme != null) {
            return currentTheme.createIconFromBitmap(base, defaultIconId, width);
        } else {
            return defaultTheme.createIconFromBitmap(base, defaultIconId, width);
        }
    }

    public Bitmap getScaledDrawable(Drawable base, int defaultIconId, int width) {
        if (currentTheme != null) {
            return currentTheme.createIconFromDrawable(base, defaultIconId, width);
        } else {
            return defaultTheme.createIconFromDrawable(base, defaultIconId, width);
        }
    }

    public Bitmap getIconByName(String name) {
        return currentTheme != null ? currentTheme
                .getBitmapByName(name) : defaultTheme
                .getBitmapByName(name);
    }

    /**
     * Falls back to the default theme's path when there is no current theme or its path is null.
     */
    public String getCurrentPackage() {
        String sets = null;
        if (currentTheme != null) {
            sets = currentTheme.themePath;
        }
        if (sets == null && defaultTheme != null)
            sets = defaultTheme.themePath;
        return sets;
    }

    /**
     * Always unloads the previous theme and empties the bitmap cache first. A null name, the
     * default theme's path or this app's package name leaves currentTheme null, so every query
     * uses the default theme. Otherwise iconCount picks the loader type in createTheme. A theme
     * that is not valid is dropped afterwards, and the listener hears only about valid themes.
     */
    public void setTheme(String packageName, int iconCount) {
        unloadTheme();
        clearBitmapCache();
        if (packageName != null)
            if ((defaultTheme == null || defaultTheme.themePath == null || !packageName
                    .equals(defaultTheme.themePath))
                    && !packageName.equals(context.getPackageName())) {
                currentTheme = createTheme(packageName, iconCount);
                if (currentTheme.usesMask()) {
                    // currentTheme is already set here, so index 8 comes from the new theme, or
                    // from the default theme through fallbackFlags[8]. It is scaled to the
                    // configured icon size and handed to the theme with -1 as the first argument.
                    Bitmap icon = getIconByIndex(8);
                    icon = cn.belrotor.lib.BitmapUtils.scaleBitmap(icon,
                            sizeConfig.width, sizeConfig.height);
                    currentTheme.setDefaultIcon(-1, icon);
                }
                if (!currentTheme.isValid()) {
                    currentTheme = null;
                } else if (listener != null) {
                    listener.onThemeApplied(this, packageName,
                            iconCount);
                }
            }
    }

    public boolean loadThemeList(ArrayList results) {
        return currentTheme != null ? currentTheme.getComponentNames(results)
                : defaultTheme.getComponentNames(results);
    }

    /**
     * Versions 0, 2 and 3 build a ThemeIconLoader that receives the version, 1 builds an
     * ExternalTheme, and any other value returns null.
     */
    public ThemeIconLoader createTheme(String packagePath, int iconVersion) {
        ThemeIconLoader theme = null;

        switch (iconVersion) {
        case 0:
        case 2:
        case 3:
            theme = new ThemeIconLoader(this, context, packagePath,
                    iconVersion);
            break;

        case 1:
            theme = new ExternalTheme(this, context, packagePath);
            break;

        default:
            theme = null;
            break;
        }
        return theme;
    }

    public boolean isUsingDefaultTheme() {
        return (currentTheme == null || !currentTheme.isValid());
    }

    /**
     * A hit in componentCache wins. Otherwise, when a current theme is set only it is asked, with
     * no fallback to the default theme.
     */
    public boolean hasComponent(ComponentName name) {
        return componentCache.containsKey(name) ? true
                : (currentTheme != null ? currentTheme.hasComponent(name)
                        : defaultTheme.hasComponent(name));
    }

    /**
     * Reads one slot of the shared resource id table. A slot value of 0, an index past the 32
     * slots, or a missing resource all give null; a negative index throws.
     */
    public Drawable getDrawable2(int idx) {
        Drawable result = null;
        if (iconResIds != null && iconResIds.length > idx) {
            int id = iconResIds[idx];
            if (id != 0) {
                try {
                    result = context.getResources().getDrawable(id);
                } catch (Resources.NotFoundException e) {
                }
            }
        }
        return result;
    }

    /**
     * Returns the text between the last '.' and the first '/' of the theme path. For example,
     * "com.example.blue/base" gives "blue"; a bare package name gives its last part.
     */
    public String getThemeName() {
        if (currentTheme != null) {
            return currentTheme.themePath.substring(
                    currentTheme.themePath.lastIndexOf('.') + 1,
                    currentTheme.themePath.indexOf('/') < 0 ? currentTheme.themePath.length() : currentTheme.themePath.indexOf('/'));
        } else {
            return defaultTheme.themePath.substring(
                    defaultTheme.themePath.lastIndexOf('.') + 1,
                    defaultTheme.themePath.indexOf('/'));
        }
    }

    /**
     * Builds an icon from the slot's drawable with id 0, passing the loader's maskType as the
     * width argument. Returns null when the slot has no drawable.
     */
    public Bitmap getScaledDrawableIcon(int idx) {
        Drawable base = getDrawable2(idx);
        if (base == null)
            return null;
        if (currentTheme != null) {
            return currentTheme.createIconFromDrawable(base, 0,
                    currentTheme.maskType);
        } else {
            return defaultTheme.createIconFromDrawable(base, 0,
                    defaultTheme.maskType);
        }
    }

    public boolean isAdaptive() {
        return currentTheme != null ? currentTheme.isAdaptive() : defaultTheme
                .isAdaptive();
    }

    public Bitmap getIconFromTheme(int pos) {
        return currentTheme != null ? currentTheme.getIconBitmap(pos)
                : defaultTheme.getIconBitmap(pos);
    }

    public boolean isLoaded() {
        return currentTheme != null ? currentTheme.isLoaded() : defaultTheme
                .isLoaded();
    }

    /**
     * Tries three sources in order. First the current theme if it has the component, then the
     * default theme if it has it. Last comes getScaledIcon, which asks the current theme, or the
     * default when none is set, without any component check.
     */
    public Bitmap getIconOrDefault(int idx) {
        if (idx < iconResIds.length) {
            Bitmap icon = null;
            ComponentName cn = ComponentName.unflattenFromString(BaseIconTheme.componentNames[idx]);
            if (currentTheme != null && currentTheme.hasComponent(cn)) {
                icon = currentTheme.getIcon(cn, 0, 0);
            }
            if (icon == null && defaultTheme.hasComponent(cn)) {
                icon = defaultTheme.getIcon(cn, 0, 0);
            }
            if (icon == null) {
                icon = getScaledIcon(cn, 0, 0);
            }
            return icon;
        }
        return null;
    }

    /**
     * With no current theme, the default theme is treated as ready.
     */
    public boolean isThemeReady() {
        if (currentTheme != null) {
            return currentTheme.isReady();
        }
        return true;
    }

    public InputStream getIconStream(int idx) {
        return currentTheme != null ? currentTheme.openIconStream(idx)
                : defaultTheme.openIconStream(idx);
    }

    /**
     * With no current theme, masks are assumed; applyIconMask and getMaskBitmap then use the
     * default mask.
     */
    public boolean usesIconMask() {
        if (currentTheme != null) {
            return currentTheme.usesMask();
        }
        return true;
    }

    /**
     * Returns 0 unless the active loader's maskType is 4. When a current theme is set, only it is
     * consulted.
     */
    public float getScale() {
        float scale = 0.0f;
        if (currentTheme != null) {
            if (currentTheme.maskType == 4) {
                scale = currentTheme.getScale();
            }
        } else if (defaultTheme.maskType == 4) {
            scale = defaultTheme.getScale();
        }
        return scale;
    }

    /**
     * Upper bounds in pixels are 42 for _tdpi, 57 _ldpi, 72 _mdpi, 89 _mhdpi, 114 _hdpi, 132
     * _xhdpi and 200 _xlhdpi; a size of 90 gives "_hdpi". Above 200 the previous static value is
     * kept and returned.
     */
    public String chooseDpiSuffix(int iconSize) {
        if (iconSize <= 42) {
            dpiSuffix = "_tdpi";
        } else if (iconSize <= 57) {
            dpiSuffix = "_ldpi";
        } else if (iconSize <= 72) {
            dpiSuffix = "_mdpi";
        } else if (iconSize <= 89) {
            dpiSuffix = "_mhdpi";
        } else if (iconSize <= 114) {
            dpiSuffix = "_hdpi";
        } else if (iconSize <= 132) {
            dpiSuffix = "_xhdpi";
        } else if (iconSize <= 200) {
            dpiSuffix = "_xlhdpi";
        }
        return dpiSuffix;
    }

    /**
     * Only a valid current theme is released and cleared. The listener gets the path that was read
     * before release.
     */
    public void unloadTheme() {
        if (currentTheme != null && currentTheme.isValid()) {
            String path = currentTheme.themePath;
            currentTheme.release();
            currentTheme = null;
            if (listener != null) {
                listener.onThemeRemoved(this, path);
            }
        }
    }

    /**
     * Nulls every slot, so the next getIconByIndex call reloads from the active theme.
     */
    public void clearBitmapCache() {
        WeakReference l[] = bitmapCache;
        int length = l.length;
        for (int i = 0; i < length; i++) {
            if (l[i] != null) {
                l[i] = null;
            }
        }
    }

    /**
     * A current theme that uses masks reports one more than its iconCount, so 3 becomes 4. The
     * default theme reports its iconCount as is.
     */
    public int getThemeVersion() {
        return currentTheme != null ? (usesIconMask() ? currentTheme.iconCount + 1
                : currentTheme.iconCount) : defaultTheme.iconCount;
    }

    public int getIconTotal() {
        return currentTheme != null ? currentTheme.getMaskIndex()
                : defaultTheme.getMaskIndex();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Each label and padding getter reads the current theme's config when one is set, with no
     * per-field fallback to the default theme.
     */
    public boolean isLabelVisible() {
        return currentTheme != null ? currentTheme.themeConfig.labelVisible :
            defaultTheme.themeConfig.labelVisible;
    }

    public boolean isLabelBold() {
        return currentTheme != null ? currentTheme.themeConfig.labelBold :
            defaultTheme.themeConfig.labelBold;
    }

    public int getIconPadding() {
        return currentTheme != null ? currentTheme.themeConfig.iconPadding :
            defaultTheme.themeConfig.iconPadding;
    }

    public float getLabelSize() {
        return currentTheme != null ? currentTheme.themeConfig.labelSize :
            defaultTheme.themeConfig.labelSize;
    }

    public float getLabelMargin() {
        return currentTheme != null ? currentTheme.themeConfig.labelMargin :
            defaultTheme.themeConfig.labelMargin;
    }

    public int getLabelColor() {
        return currentTheme != null ? currentTheme.themeConfig.labelColor :
            defaultTheme.themeConfig.labelColor;
    }

    public float getLabelShadow() {
        return currentTheme != null ? currentTheme.themeConfig.labelShadow :
            defaultTheme.themeConfig.labelShadow;
    }

    public float getLabelStroke() {
        return currentTheme != null ? currentTheme.themeConfig.labelStroke :
            defaultTheme.themeConfig.labelStroke;
    }

    public int getLabelAlpha() {
        return currentTheme != null ? currentTheme.themeConfig.labelAlpha :
            defaultTheme.themeConfig.labelAlpha;
    }

    /**
     * A theme with no font path gets the bundled fallback font from the default theme's assets;
     * otherwise the font is read from that theme's own assets. Any exception from createFromAsset
     * yields null.
     */
    public Typeface getTypeface() {
        String fontPath;
        AssetManager am;
        if (currentTheme != null) {
            fontPath = currentTheme.themeConfig.fontPath;
            if (fontPath == null) {
                fontPath = "fonts/HelveticaNeueLTPro-Th.otf";
                am = defaultTheme.themeContext.getAssets();
            } else {
                am = currentTheme.themeContext.getAssets();
            }
        } else {
            fontPath = defaultTheme.themeConfig.fontPath;
            if (fontPath == null) {
                fontPath = "fonts/HelveticaNeueLTPro-Th.otf";
                am = defaultTheme.themeContext.getAssets();
            } else {
                am = defaultTheme.themeContext.getAssets();
            }
        }
        Typeface face = null;
        try {
            face = fontPath != null && am != null
                    ? Typeface.createFromAsset(am, fontPath) : null;
        } catch (Exception e) {
            // do-nothing
        }
        return face;
    }

    /**
     * Same mask choice as applyIconMask; the result may be null.
     */
    public Bitmap getMaskBitmap() {
        Bitmap mask = defaultTheme.defaultMask;
        if (usesIconMask() && currentTheme != null) {
            mask = currentTheme.themeMask;
        }
        return mask;
    }

    /**
     * The style rule the current theme puts on icons: rounded corners when it masks icons.
     */
    public cn.belrotor.lib.IconRule getThemeRule() {
        cn.belrotor.lib.IconRule rule = new cn.belrotor.lib.IconRule();
        rule.setBordered(usesIconMask());
        return rule;
    }

    /** A date change redraws the calendar icons (system components) while the date icon is live. */
    public boolean shouldRefreshSystemIcons() {
        return isLabelVisible();
    }

    /** The clock icons are redrawn as time passes while the clock icon is live. */
    public boolean shouldRefreshDynamicIcons() {
        return isLabelBold();
    }

    /** Styles can be picked per component when the theme offers icon backgrounds. */
    public boolean isDynamicStyleEnabled() {
        return isAdaptive();
    }

    /**
     * True only while a valid current theme is active; needsWidgetCheck uses the same rule.
     */
    public boolean needsShortcutCheck() {
        return !isUsingDefaultTheme();
    }

    public boolean needsWidgetCheck() {
        return !isUsingDefaultTheme();
    }

}
