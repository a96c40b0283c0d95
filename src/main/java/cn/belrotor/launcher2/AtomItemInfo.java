package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;

import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.ui.ios.IconMask;
import cn.belrotor.launcher2.ui.ios.ImageFileUtils;
import cn.belrotor.lib.IconRule;
import cn.belrotor.theme2.ComponentKeys;

/**
 * A launchable desktop item (app, shortcut, dock or tool entry): carries its custom title and icon
 * path, its dynamic icon provider, its designer style, its themed icon source and its download state.
 */
public class AtomItemInfo extends ItemInfo {

    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(AtomItemInfo.class);

    /**
     * Column values still to be written for this item; AtomItemLoaderThread stores them.
     */
    ContentValues content;

    /**
     * Background the icon is drawn on, set from the designer style; null draws the icon alone.
     */
    public Bitmap iconBackground;

    /**
     * Component key ("pkg/cls") of the theme icon this item shows, or null.
     */
    public String iconKey;

    private String customTitle;
    private String customIconPath;
    private IconSource iconSource;
    private IconProvider iconProvider;
    private IconStyleSettings iconStyle;
    private boolean disabled = false;
    private boolean showBubble = false;
    private DownloadTask downloadTask;
    private int spanX = 1;

    AtomItemInfo() {
    }

    AtomItemInfo(Intent intent) {
        super(intent);
    }

    public AtomItemInfo(ContentValues values) {
        super(values);
    }

    /**
     * Writes the atom's columns after the base ones; ItemInfo.fillValues comes here, so
     * subclasses that override this method get their own columns saved too.
     */
    void fillContentValues(ContentValues values, long container, int screen, int cellX) {
        super.fillValues(values, container, screen, cellX);
        values.put("customTitle", customTitle);
        values.put("customIconPath", customIconPath != null ? customIconPath : "");
        values.put("spanX", spanX);
    }

    @Override
    void fillValues(ContentValues values, long container, int screen, int cellX) {
        fillContentValues(values, container, screen, cellX);
    }

    public void setLocation(long container, int screen, int cellX, int cellY,
            int spanX, long columnId) {
        this.container = container;
        this.screen = screen;
        this.cellX = cellX;
        this.spanX = spanX;
        this.taskbarOrder = columnId;
    }

    /**
     * values maps column names to cursor indices.
     */
    @Override
    public void loadFromCursor(LauncherApplication app, Cursor cursor, ContentValues values) {
        super.loadFromCursor(app, cursor, values);
        Integer index = values.getAsInteger("customTitle");
        if (index != null && index >= 0) {
            customTitle = cursor.getString(index);
        }
        index = values.getAsInteger("customIconPath");
        if (index != null && index >= 0) {
            String path = cursor.getString(index);
            customIconPath = (path != null && path.length() > 0) ? path : null;
        }
        index = values.getAsInteger("spanX");
        if (index != null && index >= 0) {
            spanX = cursor.getInt(index);
        }
    }

    /**
     * Items with a dynamic icon provider (calendar, clock) draw their icon themselves.
     */
    public boolean isBuiltInItem() {
        return iconProvider != null;
    }

    /**
     * True while the item's app is unavailable (uninstalled, on unmounted storage).
     */
    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * The cell layout that shows this item, or null when it is not on screen.
     */
    public CellLayout getParentFolder() {
        ArrayList<View> views = getViews();
        if (views != null) {
            for (View v : views) {
                if (v.getParent() instanceof CellLayout) {
                    return (CellLayout) v.getParent();
                }
            }
        }
        return null;
    }

    /**
     * Unscaled icon: custom icon, theme icon, then the icon of the intent.
     */
    @Override
    public Bitmap loadIcon(LauncherApplication app, ItemCache cache) {
        if (isBuiltInItem()) {
            return loadBuiltInIcon(app, cache);
        }
        Bitmap icon = loadCustomIcon(app, cache);
        if (icon == null) {
            icon = loadThemeIcon(app, cache);
        }
        if (icon == null && intent != null) {
            icon = cache.loadIconForIntent(intent, this);
        }
        return icon;
    }

    /**
     * The icon as shown on the desktop, in the order of ShortcutInfo.loadBadgedIcon: with a theme
     * the themed icon; else the custom icon, the stored icon, the component's theme icon or the
     * intent's icon, masked and scaled, and stored unless custom.
     */
    public Bitmap loadBadgedIcon(LauncherApplication app, ItemCache cache) {
        if (isBuiltInItem()) {
            return loadBuiltInBadgedIcon(app, cache);
        }
        if (LauncherApplication.isThemeEnabled()) {
            Bitmap bitmap = loadIcon(app, cache);
            return iconBackground != null ? composeIcon(bitmap) : cache.makeIconBitmap(this, bitmap);
        }
        Bitmap custom = loadCustomIcon(app, cache);
        if (custom != null) {
            return cache.makeIconBitmap(this, custom);
        }
        Bitmap bitmap = cache.getCachedIcon(this);
        if (bitmap != null || intent == null) {
            return bitmap;
        }
        boolean needMask = true;
        bitmap = loadThemeIcon(app, cache);
        if (bitmap != null) {
            needMask = IconMask.getMaskMode(iconKey) != 0;
        } else {
            bitmap = cache.loadIconForComponent(intent.getComponent(), this);
            if (bitmap == null) {
                bitmap = cache.loadIconFromIntent(intent);
            } else {
                needMask = false;
            }
        }
        if (bitmap != null) {
            if (needMask) {
                bitmap = app.scaleBitmap(bitmap, intent.toUri(0).hashCode(), 0, this);
            }
            cache.saveIcon(this, bitmap);
        }
        return bitmap;
    }

    public Bitmap loadBuiltInIcon(LauncherApplication app, ItemCache cache) {
        return DynamicIconFactory.loadDecoratedIcon(app, cache, this, false);
    }

    public Bitmap loadBuiltInBadgedIcon(LauncherApplication app, ItemCache cache) {
        Bitmap bitmap = loadBuiltInIcon(app, cache);
        if (iconBackground != null) {
            return composeIcon(bitmap);
        }
        return bitmap;
    }

    /**
     * Theme icon of the item's component, or null when the theme has none or is off.
     */
    public Bitmap loadThemeIcon(LauncherApplication app, ItemCache cache) {
        if (intent == null || !LauncherApplication.isThemeEnabled()) {
            return null;
        }
        ComponentName component = intent.getComponent();
        Bitmap icon = cache.loadIconForComponent(component, this);
        if (icon != null && component != null) {
            iconKey = ComponentKeys.toKey(component);
        }
        return icon;
    }

    /**
     * The icon the user picked: an image file, else the item's own custom bitmap.
     */
    public Bitmap loadCustomIcon(LauncherApplication app, ItemCache cache) {
        Bitmap icon = null;
        String path = customIconPath;
        if (path == null && iconStyle != null) {
            path = iconStyle.originPath;
        }
        if (path != null) {
            // An image file, or a theme's or an app's icon ("theme://", "app://") picked in the designer.
            icon = ImageFileUtils.loadBitmap(app, path);
        }
        if (icon == null) {
            icon = getCustomIcon();
        }
        return icon;
    }

    /**
     * Draws the icon centred on iconBackground. Returns the icon unchanged when there is no
     * background.
     */
    public Bitmap composeIcon(Bitmap icon) {
        Bitmap bg = iconBackground;
        if (bg == null || icon == null) {
            return icon;
        }
        Bitmap result = bg.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(icon, (bg.getWidth() - icon.getWidth()) / 2f,
                (bg.getHeight() - icon.getHeight()) / 2f, null);
        return result;
    }

    /**
     * The icon with this item's background, used for themed components.
     */
    public Bitmap withIcon(Bitmap icon) {
        return composeIcon(icon);
    }

    /**
     * Dynamic items decorate the given background (date, clock hands); others keep it.
     */
    public Bitmap applyIconBitmap(LauncherApplication app, Bitmap bitmap) {
        return iconProvider != null ? iconProvider.decorate(app, bitmap) : bitmap;
    }

    public Bitmap getDefaultIcon(LauncherApplication app) {
        return iconProvider != null ? iconProvider.getIcon(app) : null;
    }

    /**
     * The component whose theme icon this item shows, taken from its icon source.
     */
    public ComponentName getCustomComponent() {
        if (iconSource == null || iconSource.originPath == null
                || !iconSource.originPath.startsWith("theme://")) {
            return null;
        }
        return ComponentName.unflattenFromString(iconSource.originPath.substring(8));
    }

    /**
     * Records the theme source the icon was made from; the rule is the theme's own.
     */
    public void applyIcon(LauncherApplication app, IconRule rule, String source) {
        setIconSource(source);
    }

    public Bitmap getCustomIcon() {
        return null;
    }

    public boolean needsIconEffect() {
        return iconStyle == null && !isBuiltInItem();
    }

    public IconSource getIconSource() {
        return iconSource;
    }

    /**
     * A "theme://<component>" source also sets iconKey to the component.
     */
    public void setIconSource(String source) {
        iconSource = source != null ? new IconSource(source) : null;
        if (source != null && source.startsWith("theme://")) {
            iconKey = source.substring(8);
        }
    }

    public IconProvider getIconProvider() {
        return iconProvider;
    }

    public void setIconProvider(IconProvider provider) {
        iconProvider = provider;
    }

    public IconStyleSettings getIconStyle() {
        return iconStyle;
    }

    public void setIconStyle(IconStyleSettings settings) {
        iconStyle = settings;
        iconBackground = null;
        if (settings != null && settings.iconBackground > 0) {
            LauncherApplication app = LauncherModel.application;
            if (app != null) {
                iconBackground = app.loadCachedIcon(settings.iconBackground, null);
            }
        }
    }

    /** "" when the item has none (the backup writes it as an attribute). */
    public String getCustomTitle() {
        return customTitle != null ? customTitle : "";
    }

    /**
     * Also shows the custom title; with save set, the column is written.
     */
    public void setCustomTitle(String title, boolean save) {
        customTitle = title;
        if (title != null && title.length() > 0) {
            setTitle(title);
        }
        if (save) {
            ContentValues values = new ContentValues();
            values.put("customTitle", title);
            if (title != null && title.length() > 0) {
                values.put("title", title);
            }
            ItemCache.getInstance(null).updateItemValues(this, values);
        }
    }

    public String getCustomIconPath() {
        return customIconPath;
    }

    public void setCustomIconPath(String path) {
        customIconPath = (path != null && path.length() > 0) ? path : null;
    }

    /**
     * Points the item's intent (keeping its extras) at the launcher activity className.
     */
    public void setActivity(ComponentName className, int launchFlags) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
    }

    /**
     * An item whose app is no longer installed shows as disabled.
     */
    public void setRemoved(boolean removed) {
        this.disabled = removed;
    }

    public void setShowBubble(boolean show) {
        showBubble = show;
    }

    /**
     * Takes the item out of the taskbar.
     */
    public void removeFromTasks(Launcher launcher) {
        taskbarOrder = -1;
        ContentValues values = new ContentValues();
        values.put("taskbarOrder", -1);
        ItemCache.getInstance(null).updateItemValues(this, values);
        launcher.getModel().closedTaskItems.add(this);
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    /**
     * A placeholder, an item whose intent names an app that is not installed and carries the address
     * of its APK as data, gets the download of that app; its title shows the download's state.
     */
    void prepareDownload(Launcher launcher) {
        if (downloadTask == null && intent != null && intent.getComponent() != null && intent.getData() != null
                && launcher.getPackageManager().resolveActivity(intent, 0) == null) {
            setLocked(true);
            downloadTask = new DownloadTask(launcher, this);
            downloadTask.setListener(new LauncherItemListener(launcher));
        }
    }

    /**
     * Called once the item's row is gone: the item stops any download and shows as disabled.
     */
    void onRemoved(Context context, long id) {
        if (downloadTask != null && downloadTask.getState() == DownloadTask.STATE_LOADING) {
            // No listener: the removed item's views are not told. The action pauses the download.
            downloadTask.setListener(null);
            downloadTask.performAction();
        }
        downloadTask = null;
        disabled = true;
    }

    public ItemInfo copy() throws CloneNotSupportedException {
        return cloneItem();
    }

    /**
     * Writes the item's pending column values, stamped with the given install time.
     */
    static void load(Context context, ContentValues content, long time) {
        if (content == null) {
            return;
        }
        Long id = content.getAsLong("_id");
        if (id == null) {
            return;
        }
        ContentValues values = new ContentValues(content);
        values.remove("_id");
        values.put("installTime", time);
        context.getContentResolver().update(FavoritesContract.buildItemUri(id, false),
                values, null, null);
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        super.writeToParcel(dest, parcelableFlags);
        dest.writeString(customTitle);
        dest.writeString(customIconPath);
        dest.writeString(iconSource != null ? iconSource.originPath : null);
        // The designer's style goes with the item to the designer and back.
        dest.writeInt(iconStyle != null ? 1 : 0);
        if (iconStyle != null) {
            dest.writeString(iconStyle.originPath);
            dest.writeIntArray(new int[] { iconStyle.iconBackground, iconStyle.iconRule });
            dest.writeBooleanArray(new boolean[] { iconStyle.hasCover, iconStyle.hasShadow, iconStyle.cutFillet });
        }
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        customTitle = source.readString();
        customIconPath = source.readString();
        String path = source.readString();
        iconSource = path != null ? new IconSource(path) : null;
        if (source.readInt() != 0) {
            IconStyleSettings style = new IconStyleSettings();
            style.originPath = source.readString();
            int[] values = source.createIntArray();
            style.iconBackground = values[0];
            style.iconRule = values[1];
            boolean[] flags = source.createBooleanArray();
            style.hasCover = flags[0];
            style.hasShadow = flags[1];
            style.cutFillet = flags[2];
            setIconStyle(style);
        }
    }
}
