/*
 * Turns one theme package into icon bitmaps, previews and masks. A constructor with a path
 * resolves the package's context and resources, parses its XML into data, inverts the
 * drawable-to-components map into componentMap and loads the icon mask. The two-argument
 * constructor instead wraps the app itself and parses no XML. valid records whether loading got
 * through. Icon methods scale to manager.sizeConfig, which must be set before construction because
 * the mask is loaded there.
 */
package cn.belrotor.theme2;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * One loaded theme. The path is "package" or "package/entry", where entry names the raw theme XML
 * of that package (default base_theme, then ralvoto_theme). The XML is read by ThemeXmlParser into
 * a ThemeData; drawables are looked up by name in the theme package, the dpi-suffixed name first.
 */
public class ThemeIconLoader {

    /**
     * Supplies sizeConfig, the pixel size that every icon and the mask are scaled to.
     */
    protected final IconThemeManager manager;

    /**
     * The app's own context, used for package lookups.
     */
    protected final Context context;

    public String themePath;

    /**
     * Set only through setDefault(true), and kept by release for the default theme.
     */
    public Bitmap defaultMask;

    /**
     * The theme's icon_mask drawable at icon size, or null when the theme has none.
     */
    public Bitmap themeMask;

    /** 4 when icons are drawn scaled onto the theme's icon backgrounds, else 0. */
    public int maskType;

    /** The icon version the theme was created with (see IconThemeManager.createTheme). */
    public int iconCount;

    public ThemeRenderConfig themeConfig;

    /**
     * Equals context when the theme package is the app itself.
     */
    public Context themeContext;

    protected ThemeData data;

    /**
     * Resources of the theme package. They stay null when load fails before reaching them, which
     * findDrawable tolerates.
     */
    protected Resources resources;

    protected String packageName;

    private boolean valid;

    private boolean isDefault;

    /**
     * Background used when the theme has no icon backgrounds; only setDefaultIcon(-1, …) sets it.
     */
    private Bitmap defaultIcon;

    /**
     * Maps each component to a drawable name, built in load by inverting data.appIconMap.
     */
    private final HashMap componentMap = new HashMap();

    /**
     * Built-in theme: it uses the app's own resources and base theme id and parses no XML, so data
     * stays empty and only the app's icon_mask is looked up.
     */
    public ThemeIconLoader(IconThemeManager manager, Context context) {
        this.manager = manager;
        this.context = context;
        this.themeContext = context;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        this.themePath = ThemeScanner.getBaseThemeId(context);
        this.data = new ThemeData();
        this.themeConfig = data.config;
        themeConfig.packageName = packageName;
        themeConfig.path = themePath;
        themeMask = loadMask();
        valid = true;
    }

    public ThemeIconLoader(IconThemeManager manager, Context context, String path) {
        this(manager, context, path, 0);
    }

    /**
     * Fields such as resources are set only inside load, so a failing path can leave them null
     * with valid false.
     */
    public ThemeIconLoader(IconThemeManager manager, Context context, String path, int iconVersion) {
        this.manager = manager;
        this.context = context;
        this.themePath = path;
        this.iconCount = iconVersion;
        this.data = new ThemeData();
        this.themeConfig = data.config;
        valid = load(path);
    }

    private boolean load(String path) {
        if (path == null) {
            return false;
        }
        int slash = path.indexOf('/');
        // Example: "a.b/night" gives package a.b and entry night. Without a slash the entry is
        // null and openThemeXml picks the default XML.
        packageName = slash < 0 ? path : path.substring(0, slash);
        String entry = slash < 0 ? null : path.substring(slash + 1);
        try {
            // The app's own package reuses its context; any other package needs a package context
            // to read its resources and assets.
            themeContext = packageName.equals(context.getPackageName()) ? context
                    : context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        try {
            resources = themeContext == context ? context.getResources()
                    : context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        themeConfig.packageName = packageName;
        themeConfig.path = path;
        try {
            // The label becomes the theme title; a package missing here marks the theme invalid.
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            themeConfig.title = String.valueOf(pm.getApplicationLabel(ai));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        InputStream in = null;
        try {
            in = openThemeXml(entry);
            if (in == null) {
                return false;
            }
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            // ThemeXmlParser fills data as it reads. Any exception while opening or parsing is
            // logged and leaves the theme invalid.
            parser.parse(in, new ThemeXmlParser(packageName, resources, data));
        } catch (Exception e) {
            Log.e(ThemeConstants.TAG, "theme xml of " + path + ": " + e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        // A drawable that lists several components becomes one entry per component. A component
        // listed under two drawables keeps whichever the map iteration reaches last.
        for (Iterator it = data.appIconMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            List components = (List) e.getValue();
            for (int i = 0; i < components.size(); i++) {
                componentMap.put(components.get(i), e.getKey());
            }
        }
        // Slot 8 (icon background) falls back to the first listed icon background.
        if (data.drawableNames[8] == null && !data.iconBackgrounds.isEmpty()) {
            data.drawableNames[8] = (String) data.iconBackgrounds.get(0);
        }
        maskType = data.iconBackgrounds.isEmpty() ? 0 : 4;
        // The mask is loaded only here, after resources point at the theme package.
        themeMask = loadMask();
        return true;
    }

    /**
     * Opens the theme XML: the raw resource the entry names, else base_theme, else ralvoto_theme.
     */
    protected InputStream openThemeXml(String entry) {
        int id = 0;
        // An explicit entry is tried first; a lookup result of 0 falls through to the two default
        // names.
        if (entry != null && entry.length() > 0) {
            id = IconThemeManager.resolveResourceId(resources, packageName, entry, "raw");
        }
        if (id == 0) {
            id = resources.getIdentifier("base_theme", "raw", packageName);
        }
        if (id == 0) {
            id = resources.getIdentifier("ralvoto_theme", "raw", packageName);
        }
        return id != 0 ? resources.openRawResource(id) : null;
    }

    private Bitmap loadMask() {
        Bitmap mask = getBitmapByName("icon_mask");
        // The mask is scaled to icon size so it lines up with the icons that createIconFromBitmap
        // draws at 0,0.
        return mask != null ? scale(mask, manager.sizeConfig.width, manager.sizeConfig.height) : null;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
        // The default theme keeps its mask as defaultMask, and createIconFromBitmap also skips
        // masking for it.
        if (isDefault) {
            defaultMask = themeMask;
        }
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isLoaded() {
        // True only when the theme maps at least one component to its own icon.
        return valid && !componentMap.isEmpty();
    }

    public boolean isReady() {
        return valid && usesMask();
    }

    public boolean isAdaptive() {
        return valid && !data.iconBackgrounds.isEmpty();
    }

    public boolean usesMask() {
        return themeMask != null;
    }

    private int findDrawable(String name) {
        if (name == null || resources == null) {
            return 0;
        }
        // Names from the XML may carry the @drawable/ prefix; lookups use the bare name.
        if (name.startsWith("@drawable/")) {
            name = name.substring("@drawable/".length());
        }
        // The dpi-suffixed resource wins, and without it the plain name is used; 0 means neither
        // exists.
        int id = resources.getIdentifier(name + IconThemeManager.getDpiSuffix(), "drawable", packageName);
        if (id == 0) {
            id = resources.getIdentifier(name, "drawable", packageName);
        }
        return id;
    }

    public Bitmap getBitmapByName(String name) {
        int id = findDrawable(name);
        if (id == 0) {
            return null;
        }
        try {
            return toBitmap(resources.getDrawable(id), 0, 0);
        } catch (Exception e) {
            return null;
        }
    }

    static Bitmap toBitmap(Drawable d, int w, int h) {
        if (d == null) {
            return null;
        }
        // At intrinsic size, a BitmapDrawable gives back its own bitmap without drawing.
        if (d instanceof BitmapDrawable && w <= 0) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // A w of 0 or less means intrinsic size, at least 1 pixel each way.
        if (w <= 0) {
            w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 1;
            h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 1;
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Bounds are restored after drawing so the drawable keeps its layout wherever else it is
        // used.
        Rect old = new Rect(d.getBounds());
        d.setBounds(0, 0, w, h);
        d.draw(c);
        d.setBounds(old);
        return b;
    }

    static Bitmap scale(Bitmap b, int w, int h) {
        // Returns the same bitmap when there is nothing to do; otherwise returns a filtered copy
        // at w by h.
        if (b == null || w <= 0 || h <= 0 || (b.getWidth() == w && b.getHeight() == h)) {
            return b;
        }
        return Bitmap.createScaledBitmap(b, w, h, true);
    }

    public Bitmap loadBitmap(int idx) {
        if (idx < 0 || idx >= data.drawableNames.length) {
            return null;
        }
        return getBitmapByName(data.drawableNames[idx]);
    }

    public boolean hasComponent(ComponentName name) {
        return name != null && componentMap.containsKey(name);
    }

    /**
     * The theme's own icon for the component at the configured icon size, or null when the theme
     * has none.
     */
    public Bitmap getIcon(ComponentName component, int defaultIconId, int style) {
        // Only components mapped in the theme XML get an icon; all others get null.
        String name = (String) componentMap.get(component);
        if (name == null) {
            return null;
        }
        return scale(getBitmapByName(name), manager.sizeConfig.width, manager.sizeConfig.height);
    }

    /**
     * Icon background number pos, or null.
     */
    public Bitmap getIconBitmap(int pos) {
        if (pos < 0 || pos >= data.iconBackgrounds.size()) {
            return null;
        }
        return getBitmapByName((String) data.iconBackgrounds.get(pos));
    }

    /**
     * Draws the given icon at the configured size onto a background: the one the id picks among
     * the theme's icon backgrounds, else the default icon. With style 4 the icon is shrunk by
     * getScale() so the background shows around it. A theme other than the default then cuts the
     * result with its mask.
     */
    public Bitmap createIconFromBitmap(Bitmap base, int defaultIconId, int style) {
        if (base == null) {
            return null;
        }
        int w = manager.sizeConfig.width;
        int h = manager.sizeConfig.height;
        Bitmap bg = defaultIcon;
        int count = data.iconBackgrounds.size();
        if (count > 0) {
            // Clearing the sign bit keeps the index non-negative. For example, id 7 with 3
            // backgrounds picks 1, and -1 becomes 2147483647 % 3 = 1.
            bg = getIconBitmap((defaultIconId & 0x7fffffff) % count);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (bg != null) {
            // The background is stretched to the full icon size.
            canvas.drawBitmap(bg, null, new Rect(0, 0, w, h), paint);
        }
        float s = style == 4 ? getScale() : 1f;
        int dw = (int) (w * s);
        int dh = (int) (h * s);
        // Example: size 96 and scale 0.75 give a 72-pixel icon at (12, 12, 84, 84).
        canvas.drawBitmap(base, null, new Rect((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2), paint);
        if (!isDefault && themeMask != null) {
            // DST_IN keeps the drawn pixels in proportion to the mask's alpha, so transparent
            // areas of the mask are cut away.
            paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(themeMask, 0, 0, paint);
        }
        return result;
    }

    public Bitmap createIconFromDrawable(Drawable base, int defaultIconId, int style) {
        // The drawable is rendered at icon size first, so a BitmapDrawable is redrawn rather than
        // reused.
        return createIconFromBitmap(toBitmap(base, manager.sizeConfig.width, manager.sizeConfig.height),
                defaultIconId, style);
    }

    /**
     * The theme's thumbnail (slot 23), else its first wallpaper, else its application icon.
     */
    public Bitmap getDefaultBitmap(int w, int h) {
        Bitmap b = loadBitmap(23);
        if (b == null && !data.wallpapers.isEmpty()) {
            b = getBitmapByName((String) data.wallpapers.get(0));
        }
        if (b == null) {
            try {
                // The application icon is rendered at w by h; a missing package yields null.
                b = toBitmap(context.getPackageManager().getApplicationIcon(packageName), w, h);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return scale(b, w, h);
    }

    /**
     * Preview page number i (the theme's wallpapers).
     */
    public Bitmap getBitmapAt(int i, int w, int h) {
        if (i < 0 || i >= data.wallpapers.size()) {
            return null;
        }
        return scale(getBitmapByName((String) data.wallpapers.get(i)), w, h);
    }

    public int getDrawableCount() {
        return data.wallpapers.size();
    }

    /** Index of the last icon background, -1 when there is none. */
    public int getMaskIndex() {
        return data.iconBackgrounds.size() - 1;
    }

    public void setDefaultIcon(int idx, Bitmap icon) {
        // Other indexes are ignored.
        if (idx == -1) {
            defaultIcon = icon;
        }
    }

    public boolean getComponentNames(ArrayList results) {
        if (results == null || componentMap.isEmpty()) {
            return false;
        }
        // Appends the component keys to results without clearing it; returns false when results is
        // null or the theme maps no components.
        results.addAll(componentMap.keySet());
        return true;
    }

    public InputStream openIconStream(int idx) {
        if (idx < 0 || idx >= data.drawableNames.length) {
            return null;
        }
        int id = findDrawable(data.drawableNames[idx]);
        // Opens the drawable file's bytes for slot idx, or returns null when the slot has no
        // drawable.
        return id != 0 ? resources.openRawResource(id) : null;
    }

    /**
     * Share of the icon size the icon keeps on a background: iconPadding px on each side, else 3/4.
     */
    public float getScale() {
        int w = manager.sizeConfig.width;
        int pad = themeConfig.iconPadding;
        // Example: width 96 with padding 12 gives 72/96 = 0.75. Padding of 0, or of 48 and above,
        // also falls back to 0.75.
        return pad > 0 && w > 2 * pad ? (float) (w - 2 * pad) / w : 0.75f;
    }

    public void release() {
        componentMap.clear();
        defaultIcon = null;
        themeMask = null;
        // The default theme keeps defaultMask after release.
        if (!isDefault) {
            defaultMask = null;
        }
    }
}
