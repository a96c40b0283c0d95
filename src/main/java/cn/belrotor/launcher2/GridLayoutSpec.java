package cn.belrotor.launcher2;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Icon grid measures for an icon size mode (0 big, 1 middle, 2 small, 3 custom) and a wished row
 * and column count on this screen: icon size, label height, the top padding, the spacing between
 * rows, and the most rows that fit (bestFitRowCount).
 */
public class GridLayoutSpec {
    public int rowCount;
    public int bestFitRowCount;
    public int columnCount;
    public int iconSize;
    public int labelHeight;
    public int padding;
    public int spacing;

    public GridLayoutSpec(Context context, int mode, int rows, int cols) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int shortSide = GridConfig.shortSide > 0 ? GridConfig.shortSide
                : Math.min(dm.widthPixels, dm.heightPixels);
        int longSide = GridConfig.longSide > 0 ? GridConfig.longSide
                : Math.max(dm.widthPixels, dm.heightPixels);
        columnCount = Math.max(3, cols);
        // Share of a column taken by the icon: big, middle, small; custom uses middle.
        int percent = mode == 0 ? 76 : (mode == 2 ? 58 : 67);
        iconSize = shortSide / columnCount * percent / 100;
        labelHeight = (int) (16 * dm.scaledDensity);
        padding = (int) (12 * dm.density);
        // The rows share the height left after the status bar, the top padding and the dock row.
        // A cell is GridConfig's: BubbleTextView's top padding of half an icon, the icon, the label.
        int cell = iconSize / 2 + iconSize + labelHeight;
        int available = longSide - (int) (25 * dm.density) - padding - (cell + padding);
        bestFitRowCount = Math.max(1, available / cell);
        rowCount = Math.max(1, Math.min(rows, bestFitRowCount));
        // The rows asked for fit: more than bestFitRowCount overlap in their top padding.
        spacing = rows > 1 ? Math.min((available - rows * cell) / (rows - 1), cell) : 0;
    }
}
