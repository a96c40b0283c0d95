package cn.belrotor.launcher2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.belrotor.launcher2.grid.OccupancyGrid;

/**
 * The content of the WidgetScrollContainer: widgets on a grid GridConfig.columnsPortrait cells wide
 * and the container's gridBottomMax rows tall, as high as the lowest widget needs (at least the
 * container's height).
 */
public class WidgetScrollLayout extends ViewGroup implements LayoutChildren {
    final WidgetScrollContainer container;
    private OccupancyGrid grid;
    private int gridColumns;
    private int gridRows;

    public WidgetScrollLayout(Context context, WidgetScrollContainer container) {
        super(context);
        this.container = container;
        setAlwaysDrawnWithCacheEnabled(false);
    }

    /** The occupancy of the grid, rebuilt from the visible children when its size changed. */
    public WidgetContainer.WidgetGrid getGrid() {
        if (grid == null || gridColumns != GridConfig.columnsPortrait
                || gridRows != container.getGridBottomMax()) {
            gridColumns = Math.max(1, GridConfig.columnsPortrait);
            gridRows = Math.max(1, container.getGridBottomMax());
            grid = new OccupancyGrid(gridColumns, gridRows);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == VISIBLE) {
                    WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
                    grid.occupy(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
                }
            }
        }
        return grid;
    }

    public int getItemCount() {
        return getChildCount();
    }

    public View getItemAt(int index) {
        return getChildAt(index);
    }

    public void addItem(View widget, int index, WidgetLayoutParams lp) {
        addView(widget, index, lp);
        getGrid().markOccupied(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
    }

    public void removeItem(View widget) {
        if (widget.getParent() != this) {
            return;
        }
        WidgetLayoutParams lp = (WidgetLayoutParams) widget.getLayoutParams();
        getGrid().markFree(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
        removeView(widget);
    }

    @Override
    public int getChildCount2() {
        return getChildCount();
    }

    @Override
    public View getChildAt2(int i) {
        return getChildAt(i);
    }

    private int rowTop(int cellY) {
        return container.getCellTopMargin()
                + cellY * (container.getCellHeight() + container.getHeightGap());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cw = container.getCellWidth();
        int ch = container.getCellHeight();
        int bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
            int w = lp.spanX * cw + (lp.spanX - 1) * container.getWidthGap();
            int h = lp.spanY * ch + (lp.spanY - 1) * container.getHeightGap();
            lp.height = h;
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            bottom = Math.max(bottom, rowTop(lp.cellY) + h + container.getCellTopMargin());
        }
        int height = Math.max(bottom, Math.max(container.getMinHeight(), container.getHeight()));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
            int left = container.getCellLeftMargin()
                    + lp.cellX * (container.getCellWidth() + container.getWidthGap());
            int top = rowTop(lp.cellY);
            lp.posY = top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // A widget drag of the Workspace has been dropped and laid out: the drag mode ends.
        if ((Workspace.flags & 0x20) != 0 && container.getDragTarget() == null) {
            post(new ScrollLauncherRunnable(this));
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof WidgetLayoutParams;
    }
}
