package cn.belrotor.launcher2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.belrotor.launcher2.grid.OccupancyGrid;

/**
 * One page of the WidgetGroupContainer: widgets placed on a grid of GridConfig.columnsPortrait x
 * GridConfig.columnsLandscape cells, sized and spaced as the container says.
 */
public class WidgetGroupLayout extends ViewGroup implements LayoutChildren {
    final WidgetGroupContainer container;
    private int index;
    private OccupancyGrid grid;
    private int gridColumns;
    private int gridRows;

    public WidgetGroupLayout(Context context, WidgetGroupContainer container) {
        super(context);
        this.container = container;
        setAlwaysDrawnWithCacheEnabled(false);
    }

    /** Page number in the container. */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /** The occupancy of this page, rebuilt from the children when the grid size changed. */
    public WidgetContainer.WidgetGrid getMapGrid() {
        if (grid == null || gridColumns != GridConfig.columnsPortrait
                || gridRows != GridConfig.columnsLandscape) {
            gridColumns = Math.max(1, GridConfig.columnsPortrait);
            gridRows = Math.max(1, GridConfig.columnsLandscape);
            grid = new OccupancyGrid(gridColumns, gridRows);
            for (int i = 0; i < getChildCount(); i++) {
                WidgetLayoutParams lp = (WidgetLayoutParams) getChildAt(i).getLayoutParams();
                grid.occupy(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
            }
        }
        return grid;
    }

    /** Free cell for a spanX x spanY widget nearest to (cellX, cellY), or {-1, -1}. */
    public int[] findCellAt(int cellX, int cellY, int spanX, int spanY) {
        return getMapGrid().findNearestSlot(cellX, cellY, spanX, spanY);
    }

    /** Free cell nearest to (cellX, cellY) for the widget being dragged. */
    public int[] findNearestVacantCell(int cellX, int cellY) {
        View dragged = container.getDraggedView();
        if (dragged == null || !(dragged.getLayoutParams() instanceof WidgetLayoutParams)) {
            return new int[] {-1, -1};
        }
        WidgetLayoutParams lp = (WidgetLayoutParams) dragged.getLayoutParams();
        return findCellAt(cellX, cellY, lp.spanX, lp.spanY);
    }

    public void addWidgetAt(View widget, int index, WidgetLayoutParams lp) {
        addView(widget, index, lp);
        getMapGrid().markOccupied(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
    }

    /** Takes the widget off this page and frees its cells; the view may be placed again. */
    public void detachWidget(View widget) {
        if (widget.getParent() != this) {
            return;
        }
        WidgetLayoutParams lp = (WidgetLayoutParams) widget.getLayoutParams();
        getMapGrid().markFree(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
        removeView(widget);
    }

    public void deleteWidget(View widget) {
        detachWidget(widget);
    }

    @Override
    public int getChildCount2() {
        return getChildCount();
    }

    @Override
    public View getChildAt2(int i) {
        return getChildAt(i);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cw = container.getCellWidth();
        int ch = container.getCellHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
            int w = lp.spanX * cw + (lp.spanX - 1) * container.getWidthGap();
            int h = lp.spanY * ch + (lp.spanY - 1) * container.getHeightGap();
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The container's margins count from its own top, above this page.
        int top0 = container.getCellTopMargin() - getTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
            int left = container.getCellLeftMargin()
                    + lp.cellX * (container.getCellWidth() + container.getWidthGap());
            int top = top0 + lp.cellY * (container.getCellHeight() + container.getHeightGap());
            lp.posY = top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // A widget drag of the Workspace has been dropped and laid out: the drag mode ends.
        if ((Workspace.flags & 0x20) != 0 && container.getDraggedView() == null) {
            post(new PostLayoutTask(this));
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof WidgetLayoutParams;
    }
}
