package cn.belrotor.launcher2;

/**
 * Cell geometry of an icon page: cell size, gaps, paddings and the grid size. GridConfig fills it,
 * the cell layouts read it.
 */
public class LayoutConfig {
    public int cellWidth;
    public int cellHeight;
    public int columnCount;
    public int rowCount;
    public int iconSize;
    public int widthGap;
    public int heightGap;
    public int leftPadding;
    public int topPadding;
    public int padding;
    public int systemBarHeight;

    public LayoutConfig() {
    }

    public void copyFrom(LayoutConfig other) {
        cellWidth = other.cellWidth;
        cellHeight = other.cellHeight;
        columnCount = other.columnCount;
        rowCount = other.rowCount;
        iconSize = other.iconSize;
        widthGap = other.widthGap;
        heightGap = other.heightGap;
        leftPadding = other.leftPadding;
        topPadding = other.topPadding;
        padding = other.padding;
        systemBarHeight = other.systemBarHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LayoutConfig)) {
            return false;
        }
        LayoutConfig c = (LayoutConfig) o;
        return cellWidth == c.cellWidth && cellHeight == c.cellHeight && columnCount == c.columnCount
                && rowCount == c.rowCount && iconSize == c.iconSize && widthGap == c.widthGap
                && heightGap == c.heightGap && leftPadding == c.leftPadding
                && topPadding == c.topPadding && padding == c.padding
                && systemBarHeight == c.systemBarHeight;
    }

    @Override
    public int hashCode() {
        return ((cellWidth * 31 + cellHeight) * 31 + columnCount) * 31 + rowCount;
    }
}
