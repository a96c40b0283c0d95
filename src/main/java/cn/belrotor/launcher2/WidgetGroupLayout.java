package cn.belrotor.launcher2;

import android.content.Context;
import android.view.MotionEvent;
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
    /** What the current press does beside moving: 1 the container resizes, 2 the editing ends. */
    private int pressMode;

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
            if (child == container.getDraggedView()) {
                // The frame of the selected widget is drawn where the widget lies.
                container.setDragLeft(left);
                container.setDragTop(top + getTop());
            }
        }
        // A widget drag of the Workspace has been dropped and laid out: the drag mode ends.
        if ((Workspace.flags & 0x20) != 0 && container.getDraggedView() == null) {
            post(new PostLayoutTask(this));
        }
    }

    /** True while a widget of the container is selected: its frame takes the touches. */
    private boolean isEditing() {
        return container.dragController.isShowing() && container.getDraggedView() != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            pressMode = 0;
            container.setDragDownX((int) ev.getX());
            container.setDragDownY((int) ev.getY());
        }
        return isEditing();
    }

    /**
     * With a widget selected: a press on its frame moves it (the drop cell follows the finger, the
     * container scrolls at the edges), a press on the frame's delete badge removes it on release,
     * a press beside it ends the editing. Positions are this page's, as the container reads them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEditing()) {
            return super.onTouchEvent(ev);
        }
        cancelLongPress();
        WidgetDragManager dragManager = container.dragController;
        View dragged = container.getDraggedView();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        container.setDragCurX(x);
        container.setDragCurY(y);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pressMode = container.isScrolling() ? 1 : 0;
                if (pressMode != 0) {
                    break;
                }
                if (dragged.getParent() == this && container.canDropAt(x, y)) {
                    dragManager.addFlags(16);
                } else if (dragged.getParent() == this && x >= dragged.getLeft() && x < dragged.getRight()
                        && y >= dragged.getTop() && y < dragged.getBottom()) {
                    dragManager.removeFlags(~16);
                    if (!dragManager.isRemoving()) {
                        container.beginDrag();
                    }
                } else {
                    pressMode = 2;
                    post(new PostLayoutTask(this));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressMode == 0 && dragManager.isRemoving() && !dragManager.isLocked()) {
                    container.updateDropCell();
                    container.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressMode != 0) {
                    pressMode = 0;
                    break;
                }
                if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    dragManager.removeFlags(~16);
                }
                boolean deleting = dragManager.isLocked() && dragged.getParent() == this
                        && container.canDropAt(x, y);
                container.finishDrop();
                if (!deleting) {
                    // Dropped: the widget stays selected, with its frame, at its new place.
                    dragManager.addFlags(16);
                    container.completeDrop(dragged);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof WidgetLayoutParams;
    }
}
