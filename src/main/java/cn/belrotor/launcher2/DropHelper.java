package cn.belrotor.launcher2;

/**
 * Row metrics of an open folder's pages, filled by GridConfig.computeRectSecondary: the height of
 * a row with its spacing, of the last row, and the extra room below the rows.
 */
public class DropHelper {
    public int rowHeight;
    public int lastRowHeight;
    public int extraHeight;
}
