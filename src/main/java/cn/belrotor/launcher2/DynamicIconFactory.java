/*
 * Builds the launcher's live date and clock icons, and loads decorated icons for items. A static
 * map, filled once in the static block, ties type 1 to a DateIconProvider and type 2 to a
 * ClockIconProvider. Those providers call back into getDateIcon and drawDate, or getClockIcon and
 * drawClock, here. The draw methods copy a background bitmap and paint today's date and weekday,
 * or the current hand positions, onto the copy, so the background itself is not drawn on.
 * drawClock shares one static Time across calls, and drawClock, drawDate and getDateIcon are
 * synchronized on the class.
 */
package cn.belrotor.launcher2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.Time;

import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.lib.BitmapUtils;
import cn.belrotor.theme2.IconThemeManager;

import java.util.Collection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * 动态图标生成工具
 */
public final class DynamicIconFactory {

    // 图标提供器的映射表
    private static final HashMap providers = new HashMap();

    // 时钟图标绘制时间
    private static Time clockTime;

    /**
     * 日期图标
     */

    // 初始化
    static {
        // 日历图标提供器
        IconProvider dateProvider = new DateIconProvider();
        // The int keys are autoboxed to Integer, which matches the Integer.valueOf lookups in
        // getProvider and isProviderActive.
        providers.put(IconProvider.TYPE_DATE, dateProvider);

        // 时钟图标提供器
        IconProvider clockProvider = new ClockIconProvider();
        providers.put(IconProvider.TYPE_CLOCK, clockProvider);

        // Shared by every drawClock call; because drawClock is synchronized, two draws cannot set
        // it at the same time.
        clockTime = new Time();
    }

    /**
     * In theme-only mode just the cached icon is returned, possibly null. Otherwise a null cache
     * result falls back to loadIcon(2, null).
     */
    public static synchronized Bitmap getDateIcon(LauncherApplication app) {
        if (LauncherApplication.themeIconOnly) {
            return app.loadCachedIcon(9, null);
        } else {
            Bitmap bitmap = app.loadCachedIcon(9, null);
            if (bitmap == null) {
                bitmap = app.loadIcon(2,
                        null);
            }
            return bitmap;
        }
    }

    public static synchronized Bitmap drawDate(LauncherApplication app, Bitmap bg){
        // A null bg is replaced by the base date icon. If that is also null, drawing is skipped
        // and null is returned.
        if (bg == null) {
            bg = getDateIcon(app);
        }
        if (bg == null) {
            return null; // give it up.
        }
        final Calendar calendar = Calendar.getInstance();
        final int date = calendar.get(Calendar.DATE);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is used below as a 1-based index
        // into R.array.week.
        final int week = calendar.get(Calendar.DAY_OF_WEEK);

        // getConfig can return null for some bitmaps; ARGB_8888 is then used so the copy always
        // has a config.
        Bitmap.Config cfg = bg.getConfig();
        if (cfg == null) {
            cfg = Bitmap.Config.ARGB_8888;
        }
        // The mutable copy is cleared to transparent and bg is drawn back over it, so the result
        // holds bg's pixels on a transparent base and bg itself stays unchanged.
        Bitmap bitmap = bg.copy(cfg, true);
        bitmap.eraseColor(0);
        final int h = bg.getHeight();
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(bg, 0, 0, null);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);

        // draw date number
        Rect b = new Rect();
        // The horizontal centre is taken from the height, so it matches the width's centre only
        // for square icons.
        float x = h / 2.f;
        String date_str = String.valueOf(date);
        IconThemeManager provider = LauncherApplication.getIconProvider();
        Typeface typeface = provider.getTypeface();
        p.setTypeface(typeface);
        // Sizes are fractions of h, as in drawClock. For example, h = 96 gives 48 px text.
        p.setColor(0xFF333333);
        p.setTextSize(h * 0.5f);
        p.getTextBounds(date_str, 0, date_str.length(), b);
        // Subtracting b.bottom raises the baseline so the lowest glyph pixel lands at h * 0.85.
        c.drawText(date_str, x, h * 0.85f - b.bottom, p);

        // draw week string
        p.setTypeface(null);
        String week_str;
        // Week names come from the Launcher's resources when a Launcher exists, otherwise from the
        // application's.
        Launcher launcher = app.getLauncher();
        String weeks[] = null;
        if(launcher == null){
            weeks = app.getResources().getStringArray(R.array.week);
        }
        else {
            weeks = launcher.getResources().getStringArray(R.array.week);
        }
        // Guards the index. With a 7-entry array, Monday gives week 2 and weeks[1]; an array
        // shorter than week falls back to the literal placeholder.
        if (1 <= week && week <= weeks.length) {
            week_str = weeks[week - 1];
        } else {
            week_str = "[week]";
        }
        p.setColor(0xFFDE3D07);
        p.setFakeBoldText(false);
        // Weekday text is 16% of h, with its baseline at 28% of h, above the date number. For h =
        // 96 that is 15.36 px text on a baseline at 26.88.
        p.setTextSize(h * 0.16f);
        p.getTextBounds(week_str, 0, week_str.length(), b);
        c.drawText(week_str, x, h * 0.28f, p);
        return bitmap;
    }

    /**
     * For enabled items, scales bitmap to a GridConfig.cellSize square, applies the theme's icon
     * mask, and passes the result to info.applyIconBitmap; if masking gave null, the item's
     * default icon is passed instead. Disabled items get the input bitmap back unchanged.
     */
    public static Bitmap decorateIcon(LauncherApplication app, AtomItemInfo info, Bitmap bitmap) {
        Bitmap bmDecorated = null;
        if(!info.isDisabled()){
            bmDecorated = BitmapUtils.scaleBitmap(bitmap, GridConfig.cellSize,
                    GridConfig.cellSize);
            bmDecorated = LauncherApplication.getIconProvider().applyIconMask(bmDecorated);
            bitmap = info.applyIconBitmap(app, (bmDecorated != null) ? bmDecorated : info.getDefaultIcon(app));
        }
        return bitmap;
    }

    /**
     * Picks a source in this order: the item's custom icon, then its default icon, then the icon
     * the cache resolves from its intent. A default icon skips the scale-and-mask step that the
     * other two sources go through. Outside play mode any non-null result is saved to the cache
     * before applyIconBitmap. Disabled items return null.
     */
    public static Bitmap loadDecoratedIcon(LauncherApplication app, ItemCache cache, AtomItemInfo info, boolean playMode) {
        Bitmap icon = null;
        if(!info.isDisabled()){
            boolean needCache = false;

            Bitmap bitmap = info.loadCustomIcon(app, cache);
            if(bitmap == null){
                bitmap = info.getDefaultIcon(app);
                if(bitmap == null){
                    bitmap = cache.loadIconFromIntent(info.getIntent());
                }else{
                    needCache = true;
                }
            }

            if(! needCache) {
                bitmap = BitmapUtils.scaleBitmap(bitmap, GridConfig.cellSize,
                        GridConfig.cellSize);
                bitmap = LauncherApplication.getIconProvider().applyIconMask(bitmap);
            }
            // Play mode never writes to the cache, and a null bitmap is never saved.
            if(! (playMode || bitmap == null)) {
                cache.saveIcon(info, bitmap);
            }

            icon = info.applyIconBitmap(app, bitmap);
        }
        return icon;
    }

    /**
     * 指定图标类型，获取对应的图标提供器
     */
    public static IconProvider getProvider(int type) {
        IconProvider provider = null;
        // Only the two registered types, 1 and 2, are looked up; any other type returns null.
        if (type > 0 && type <= 2) {
            provider = (IconProvider)providers.get(Integer.valueOf(type));
        }
        return provider;
    }

    /**
     * 判断是否有任何一种动态图标提供者处于激活状态
     */
    public static boolean isAnyProviderActive() {
        // HashMap iteration order is unspecified, but the answer does not depend on it, since the
        // loop only asks whether any provider is available.
        Collection providerCollection = providers.values();
        for (Iterator it = providerCollection.iterator(); it.hasNext();) {
            IconProvider p = (IconProvider) it.next();
            if (p.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 时钟图标工具
     */

    public static Bitmap getClockIcon(LauncherApplication app) {
        // Unlike getDateIcon there is no fallback: a missing cached icon yields null, and
        // drawClock then returns null too.
        return app.loadCachedIcon(10, null);
    }

    public static synchronized Bitmap drawClock(LauncherApplication app, Bitmap bg){
        if (bg == null) {
            bg = getClockIcon(app);
        }
        if (bg == null) {
            return null; // give it up.
        }

        // Same copy-and-redraw setup as drawDate, so bg is left unchanged.
        Bitmap.Config cfg = bg.getConfig();
        if (cfg == null) {
            cfg = Bitmap.Config.ARGB_8888;
        }
        Bitmap bitmap = bg.copy(cfg, true);
        bitmap.eraseColor(0);
        final int w = bg.getWidth();
        final int h = bg.getHeight();
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(bg, 0, 0, null);

        // advance time

        float cx = w / 2.f;
        float cy = h / 2.f;

        clockTime.setToNow();
        float r_sec = clockTime.second;
        // Fractional values let the hands sit between marks. At 15:30:30, r_sec = 30, r_min = 30.5
        // and r_hou is about 15.508.
        float r_min = clockTime.minute + r_sec / 60;
        float r_hou = clockTime.hour + r_min / 60;

        Paint p = new Paint();
        p.setAntiAlias(true);

        // draw clock axis
        p.setColor(0xFF333333);
        c.drawCircle(cx, cy, w * 0.04f, p);

        // draw hour pointer
        p.setStrokeWidth(w * 0.02f);
        c.save();
        // 30 degrees per hour on a 12-hour face. Values above 12 are folded down, so 15.508
        // becomes 3.508 and the hand turns about 105.25 degrees clockwise from 12 o'clock.
        c.rotate(30 * ((r_hou <= 12) ? r_hou : (r_hou - 12)), cx, cy);
        // Each hand is drawn straight up from the centre in the rotated frame; save and restore
        // keep one rotation from carrying into the next drawing.
        c.drawLine(cx, cy, cx, cy - w * 0.22f, p);
        c.restore();

        // draw minute pointer
        c.save();
        // 6 degrees per minute, so r_min = 30.5 turns the minute hand 183 degrees.
        c.rotate(6 * r_min, cx, cy);
        c.drawLine(cx, cy, cx, cy - w * 0.28f, p);
        c.restore();

        // draw axis point
        p.setColor(0xFFDE3D07);
        // The smaller accent dot is drawn after the hour and minute hands so it covers their base.
        // The second hand follows in the same accent color.
        c.drawCircle(cx, cy, w * 0.02f, p);

        // draw second pointer
        p.setStrokeWidth(w * 0.01f);
        c.save();
        // 6 degrees per second from whole seconds only, so the second hand moves in one-second
        // steps between redraws.
        c.rotate(6 * r_sec, cx, cy);
        c.drawLine(cx, cy, cx, cy - w * 0.26f, p);
        c.restore();
        return bitmap;
    }

    /**
     * Outside play mode a cached icon is used when present; otherwise the icon is rebuilt through
     * loadDecoratedIcon. A non-null value comes back only when the theme is enabled: items with a
     * custom component get info.withIcon(icon), and the rest have applyIcon(app, null, null)
     * called and get icon. A disabled item or a disabled theme gives null.
     */
    public static Bitmap loadClockIcon(LauncherApplication app,ItemCache cache, AtomItemInfo info, boolean playMode) {
        Bitmap icon = null;
        if(!info.isDisabled()){
            Bitmap bitmap = null;
            if(!playMode){
                bitmap = cache.getCachedIcon(info);
            }

            if(bitmap == null){
                icon = loadDecoratedIcon(app, cache, info, playMode);
            }else{
                icon = info.applyIconBitmap(app, bitmap);
            }

            if(LauncherApplication.isThemeEnabled()) {
                if (info.getCustomComponent() != null) {
                    return info.withIcon(icon);
                } else {
                    info.applyIcon(app, null, null);
                    return icon;
                }
            }

        }
        return null;
    }

    public static boolean isProviderActive(int type) {
        boolean active = false;
        // Types outside 1 to 2 report inactive without a lookup.
        if (type > 0 && type <= 2) {
            IconProvider p = (IconProvider)providers.get(Integer.valueOf(type));
            active = p.isAvailable();
        }
        return active;
    }
}
