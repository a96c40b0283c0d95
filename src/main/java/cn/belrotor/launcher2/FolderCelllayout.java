package cn.belrotor.launcher2;

import android.view.View;

/**
 * A page of an open folder: Launcher.folderCellCountX x Launcher.rowCount icons with the desktop's
 * cell size, centred across the page, the row height taken from the folder metrics.
 */
public class FolderCelllayout extends CellLayout {

    public FolderCelllayout(Launcher launcher, DropHelper helper) {
        super(launcher, Launcher.folderCellCountX * Launcher.rowCount, Launcher.folderCellCountX,
                Launcher.rowCount, folderConfig(helper));
    }

    private static LayoutConfig folderConfig(DropHelper helper) {
        LayoutConfig config = new LayoutConfig();
        GridConfig.computeRectPrimary(config);
        config.topPadding = 0;
        if (helper != null) {
            config.heightGap = helper.rowHeight - config.cellHeight;
        }
        return config;
    }

    /** A view dragged in from outside the folder joins the open folder's items. */
    @Override
    public boolean acceptDrop(DragParent source, View dragView, int index) {
        return getParent() instanceof FolderLayout
                && ((FolderLayout) getParent()).acceptDrop(this, (CellLayout) source, dragView, index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        leftPadding = Math.max(0, (getMeasuredWidth() - cellCountX * cellWidth) / 2);
    }
}
