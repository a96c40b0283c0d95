package cn.belrotor.launcher2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import cn.belrotor.lib.BitmapPool;
import mobi.ralvoto.launcher7hdpro.R;

/**
 * The home screen grid worked out once from the screen size and the "home_settings" choices (rows,
 * columns, icon size mode): cell and icon sizes, label, badge and page indicator sizes, the dock
 * and the widget grid. Workspace calls initLayout with its own size before the first layout.
 */
public final class GridConfig {
    private static boolean initialized;
    private static int overrideWidth;
    private static int overrideHeight;

    public static int screenWidth;
    public static int screenHeight;
    public static int shortSide;
    public static int longSide;
    public static int densityDpi;
    public static int systemBarHeight;

    public static int columnCount;
    public static int rowCount;
    public static int iconSizeMode;
    public static int iconRow;
    public static int iconColumn;
    public static int suitableRow;

    /** Icon size in pixels. */
    public static int cellSize;
    public static int cellWidth;
    public static int cellHeight;
    public static int cellInnerWidth;
    public static int workspaceCellWidth;
    public static int leftEdgeMargin;
    public static int textHeight;
    public static int minIconSpacing;
    public static int topPadding;
    public static int dockHeight;
    public static float labelTextSize;
    /** Page indicator dot size. */
    public static int labelOffset;
    /** Page indicator bar height. */
    public static int labelSpacing;
    /** Page indicator bar width. */
    public static int badgeSize;
    /** Page indicator gap. */
    public static int badgeOffset;

    public static float badgeRadius;
    public static float badgeWideRadius;
    public static float badgeMarginX;
    public static float badgeWideMarginX;
    public static float badgeOffsetY;
    public static float badgeWideOffsetY;
    public static float deleteBadgeRadius;

    public static int toolbarItemCount;
    /** Widget grid columns. */
    public static int columnsPortrait;
    /** Widget grid rows. */
    public static int columnsLandscape;

    private GridConfig() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The next initLayout uses this size instead of the display's. */
    public static void setSizeOverride(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
    }

    public static void clearSizeOverride() {
        overrideWidth = 0;
        overrideHeight = 0;
    }

    public static void initLayout(Context context) {
        init(context, false);
    }

    /** The alternate layout keeps the dock and indicator but leaves no spacing between rows. */
    public static void initAlternateLayout(Context context) {
        init(context, true);
    }

    private static void init(Context context, boolean alternate) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float d = dm.density;
        screenWidth = overrideWidth > 0 ? overrideWidth : dm.widthPixels;
        screenHeight = overrideHeight > 0 ? overrideHeight : dm.heightPixels;
        shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        longSide = Math.max(dm.widthPixels, dm.heightPixels);
        densityDpi = dm.densityDpi;
        systemBarHeight = (int) (25 * d);

        SharedPreferences prefs = context.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        LauncherPrefs launcherPrefs = LauncherPrefs.getInstance(context);
        iconSizeMode = prefs.getInt("icon_size_mode", 0);
        suitableRow = prefs.getInt("icon_suitable_row", 0);
        iconColumn = launcherPrefs.columnCount;
        iconRow = launcherPrefs.rowCount;
        GridLayoutSpec spec = new GridLayoutSpec(context, iconSizeMode, iconRow, iconColumn);
        columnCount = spec.columnCount;
        rowCount = iconRow;
        cellSize = spec.iconSize;
        textHeight = spec.labelHeight;
        minIconSpacing = alternate ? 0 : spec.spacing;
        // A theme that gives a label size (sp) sets it; else the launcher's own size.
        float themeLabelSize = LauncherApplication.getIconProvider().getLabelSize();
        labelTextSize = themeLabelSize > 0 ? themeLabelSize * context.getResources().getDisplayMetrics().scaledDensity : launcherPrefs.textSize;

        cellWidth = screenWidth / columnCount;
        workspaceCellWidth = cellWidth;
        cellInnerWidth = cellSize;
        leftEdgeMargin = (cellWidth - cellSize) / 2;
        // BubbleTextView pads its top by half the icon size, so a cell holds that, the icon and the
        // label.
        cellHeight = cellSize / 2 + cellSize + textHeight;
        // The icons' wobble caches hold a whole cell.
        BitmapPool.configure(cellWidth, cellHeight, Bitmap.Config.ARGB_8888);
        dockHeight = cellHeight + spec.padding * 2;
        topPadding = spec.padding;

        labelOffset = (int) (7 * d);
        labelSpacing = (int) (3 * d);
        badgeSize = (int) (12 * d);
        badgeOffset = (int) (7 * d);
        badgeRadius = 11 * d;
        badgeWideRadius = 9 * d;
        badgeMarginX = 2 * d;
        badgeWideMarginX = 4 * d;
        badgeOffsetY = 2 * d;
        badgeWideOffsetY = 3 * d;
        deleteBadgeRadius = 12 * d;

        toolbarItemCount = launcherPrefs.toolbarCount;
        int widgetCellWidth = res.getDimensionPixelSize(R.dimen.workspace_cell_width);
        int widgetCellHeight = res.getDimensionPixelSize(R.dimen.workspace_cell_height);
        columnsPortrait = Math.max(1, shortSide / widgetCellWidth);
        columnsLandscape = Math.max(1, (longSide - systemBarHeight - dockHeight) / widgetCellHeight);
        initialized = true;
    }

    /** Desktop page geometry: rows centred in the height left above the dock. */
    public static void computeRectPrimary(LayoutConfig config) {
        config.columnCount = columnCount;
        config.rowCount = rowCount;
        config.iconSize = cellSize;
        config.cellWidth = cellWidth;
        config.cellHeight = cellHeight;
        config.widthGap = 0;
        config.heightGap = minIconSpacing;
        config.leftPadding = (screenWidth - cellWidth * columnCount) / 2;
        int areaHeight = screenHeight - getFirstRowTop();
        config.topPadding = Math.max(systemBarHeight, (areaHeight - computeTotalHeight()) / 2);
        config.padding = topPadding;
        config.systemBarHeight = systemBarHeight;
    }

    /** Folder page rows: same cells and spacing as the desktop. */
    public static void computeRectSecondary(DropHelper helper) {
        helper.rowHeight = cellHeight + minIconSpacing;
        helper.lastRowHeight = cellHeight;
        helper.extraHeight = topPadding;
    }

    /** Height of the desktop rows with the spacing between them. */
    public static int computeTotalHeight() {
        return rowCount * cellHeight + (rowCount - 1) * minIconSpacing;
    }

    /** Height taken by the dock at the bottom; the pages get the rest. */
    public static int getFirstRowTop() {
        return dockHeight;
    }

    public static int getHalfIconSize() {
        return cellSize / 2;
    }

    /** True when count icons of iconSize, with the least spacing (6 dp), fit across the short side. */
    public static boolean fitsWidth(int count, int iconSize) {
        int spacing = Math.max(densityDpi * 6 / 160, 1);
        return count * iconSize + (count + 1) * spacing <= shortSide;
    }

    public static void saveSuitableGrid(Context context, int rows, int columns) {
        context.getSharedPreferences("home_settings", Context.MODE_PRIVATE).edit()
                .putInt("icon_suitable_row", rows).putInt("icon_suitable_column", columns).commit();
    }
}
