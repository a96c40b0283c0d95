package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * A desktop page of the Workspace: the icon grid of the configured rows and columns. Dragging an
 * icon to a side edge carries it to the neighbouring page.
 */
public class DesktopLayout extends CellLayout {
    public int columnCount;
    public int iconSize;

    public DesktopLayout(Context context, LayoutConfig config) {
        super(context, config.columnCount * config.rowCount, config.columnCount, config.rowCount,
                config);
    }

    @Override
    void setConfig(LayoutConfig config) {
        columnCount = config.columnCount;
        iconSize = config.iconSize;
        firstCellIndex = config.rowCount;
        setGridSize(config.columnCount * config.rowCount, config.columnCount, config.rowCount);
        super.setConfig(config);
    }

    @Override
    public void onDragStart(View cell) {
        super.onDragStart(cell);
        // An empty last page is kept so the item can be carried onto a page of its own.
        if (getParent() instanceof Workspace) {
            ((Workspace) getParent()).ensureTrailingScreen();
        }
    }

    @Override
    public boolean moveToNextPage(DragParent source, View view, int direction) {
        if (!(getParent() instanceof Workspace) || !(source instanceof CellLayout)) {
            return false;
        }
        Workspace workspace = (Workspace) getParent();
        int target = workspace.getCurrentScreen() + direction;
        if (!workspace.tryScrollToAdjacent(this, direction)) {
            return false;
        }
        CellLayout next = workspace.getScreen(target);
        if (next == null || next == source) {
            return false;
        }
        CellLayout from = (CellLayout) source;
        view.clearAnimation();
        from.removeChildView(view);
        from.updateCells();
        if (next.isFull()) {
            workspace.insertAndShift(view, target);
        } else {
            next.addItem(view, next.getItemCount(), true);
        }
        return true;
    }

    public void refreshItems() {
        updateCells();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.destroyDrawingCache();
            child.invalidate();
        }
    }

    /** Draws the items moved down by offsetY, as the garden shows the desktop behind it. */
    public void drawPreview(Canvas canvas, int offsetY) {
        canvas.save();
        canvas.translate(0, offsetY);
        drawCache(canvas, 255);
        canvas.restore();
    }

    /**
     * Draws the items whose centre lies above splitY (lower false) or at or below it (lower true),
     * with the given alpha.
     */
    public void drawSplitPreview(Canvas canvas, int splitY, boolean lower, int alpha) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int centerY = (child.getTop() + child.getBottom()) / 2;
            if (child.getVisibility() == VISIBLE && (centerY >= splitY) == lower) {
                canvas.saveLayerAlpha(child.getLeft(), child.getTop(), child.getRight(),
                        child.getBottom(), alpha);
                canvas.translate(child.getLeft(), child.getTop());
                child.draw(canvas);
                canvas.restore();
            }
        }
    }

    public void drawWithAlpha(Canvas canvas, int alpha) {
        drawCache(canvas, alpha);
    }
}
