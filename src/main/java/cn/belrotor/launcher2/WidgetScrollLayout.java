/*
 * Lays out widget views on a cell grid inside a scrolling container and lets the user move or
 * remove the selected widget by touch. Each child's pixel box comes from its WidgetLayoutParams
 * cell, its span and the container's cell size, gaps and margins; the layout grows as tall as its
 * lowest widget needs. Cell occupancy is kept in an OccupancyGrid that is built lazily and updated
 * as items are added or removed. Touch handling and drawing share the drag state kept on the
 * container (press and current finger position, frame position, drag target) and the flags of its
 * dragController.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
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
    /**
     * Built by getGrid; gridColumns and gridRows hold the size it was built for, so a change in
     * either source size forces a rebuild.
     */
    private OccupancyGrid grid;
    private int gridColumns;
    private int gridRows;
    /** What the current press does beside moving: 1 the container resizes, 2 the editing ends. */
    private int pressMode;

    public WidgetScrollLayout(Context context, WidgetScrollContainer container) {
        super(context);
        this.container = container;
        setAlwaysDrawnWithCacheEnabled(false);
    }

    /** The occupancy of the grid, rebuilt from the visible children when its size changed. */
    public WidgetContainer.WidgetGrid getGrid() {
        if (grid == null || gridColumns != GridConfig.columnsPortrait
                || gridRows != container.getGridBottomMax()) {
            // Sizes are clamped to at least one, so a zero or negative setting still yields a
            // one-cell-wide or one-row grid.
            gridColumns = Math.max(1, GridConfig.columnsPortrait);
            gridRows = Math.max(1, container.getGridBottomMax());
            grid = new OccupancyGrid(gridColumns, gridRows);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Hidden children are skipped here, so only visible widgets claim cells when the
                // grid is rebuilt.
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
        // The view is added before getGrid is called, so if that call rebuilds the grid the new
        // child is already among the children it scans.
        addView(widget, index, lp);
        getGrid().markOccupied(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
    }

    public void removeItem(View widget) {
        // A view with another parent is ignored, which leaves this grid's cells untouched.
        if (widget.getParent() != this) {
            return;
        }
        WidgetLayoutParams lp = (WidgetLayoutParams) widget.getLayoutParams();
        // Cells are freed while the layout params are still read from the view, before it is
        // removed.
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

    /**
     * Example: top margin 10, cell height 100, gap 8 and cellY 2 give 10 + 2 * 108 = 226.
     */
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
            // The size spans the cells plus the gaps between them: spanX 3, cell width 80 and gap
            // 10 give 3 * 80 + 2 * 10 = 260.
            int w = lp.spanX * cw + (lp.spanX - 1) * container.getWidthGap();
            int h = lp.spanY * ch + (lp.spanY - 1) * container.getHeightGap();
            lp.height = h;
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            // The top margin is added again below the lowest widget as bottom space.
            bottom = Math.max(bottom, rowTop(lp.cellY) + h + container.getCellTopMargin());
        }
        // The height never falls below the container's minimum or its current height, so the
        // content fills the container and grows past it only when widgets reach lower.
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
            // Unlike the paged layout, no offset is subtracted: rows are measured from this
            // layout's own top.
            int top = rowTop(lp.cellY);
            lp.posY = top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // The container's frame position is kept in step with the target, for dispatchDraw.
            if (child == container.getDragTarget()) {
                // The frame of the selected widget is drawn where the widget lies.
                container.setDragLeft(left);
                container.setDragTop(top);
            }
        }
        // A widget drag of the Workspace has been dropped and laid out: the drag mode ends.
        if ((Workspace.flags & 0x20) != 0 && container.getDragTarget() == null) {
            post(new ScrollLauncherRunnable(this));
        }
    }

    /** True while a widget of the container is selected: its frame takes the touches. */
    private boolean isEditing() {
        return container.dragController.isShowing() && container.getDragTarget() != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new press starts with no mode and records its down point; the drag offset in
            // dispatchDraw is measured from it.
            pressMode = 0;
            container.setDragDownX((int) ev.getX());
            container.setDragDownY((int) ev.getY());
        }
        // While a widget is selected the whole gesture is taken from the children.
        return isEditing();
    }

    /**
     * With a widget selected: a press on its frame moves it (the drop cell follows the finger, the
     * container scrolls near its edges), a press on the frame's delete badge removes it on
     * release, a press beside it ends the editing. Positions are this layout's.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEditing()) {
            return super.onTouchEvent(ev);
        }
        // Editing touches must not also fire a long press on this view.
        cancelLongPress();
        WidgetDragManager dragManager = container.dragController;
        View target = container.getDragTarget();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        container.setDragCurX(x);
        container.setDragCurY(y);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A press that starts while the container scrolls only waits for its release.
                pressMode = container.isScrolling() ? 1 : 0;
                if (pressMode != 0) {
                    break;
                }
                if (container.isPointInDragArea(x, y)) {
                    dragManager.addFlags(16);
                } else if (x >= target.getLeft() && x < target.getRight() && y >= target.getTop()
                        && y < target.getBottom()) {
                    dragManager.removeFlags(~16);
                    // beginDrag is skipped when a move is already under way.
                    if (!dragManager.isRemoving()) {
                        container.beginDrag();
                    }
                } else {
                    // A press beside the widget ends editing; its later events are swallowed by
                    // pressMode 2.
                    pressMode = 2;
                    post(new ScrollLauncherRunnable(this));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves update nothing for a scrolling or outside press, or while the manager is
                // locked.
                if (pressMode == 0 && dragManager.isRemoving() && !dragManager.isLocked()) {
                    container.updateDropTarget();
                    // The auto-scroll direction is refreshed on every move, so scrolling follows
                    // the finger near the edges.
                    container.setAutoScrollDirection(container.getScrollDirection());
                    invalidate();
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
                // Deletion is decided from the release point and the lock state, before commitDrop
                // runs.
                boolean deleting = dragManager.isLocked() && container.isPointInDragArea(x, y);
                container.commitDrop();
                if (!deleting) {
                    // Dropped: the widget stays selected, with its frame, at its new place.
                    dragManager.addFlags(16);
                    // target was read at the start of this event, so the animation runs on the
                    // widget that was being moved.
                    container.scheduleDropAnimation(target);
                }
                break;
            default:
                break;
        }
        // Every event is consumed while editing.
        return true;
    }

    /** The selected widget's frame: following the finger while moved, else with its handles. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        WidgetDragManager dragManager = container.dragController;
        View target = container.getDragTarget();
        if (!dragManager.isShowing() || target == null) {
            return;
        }
        int left = container.getDragLeft();
        int top = container.getDragTop();
        // Views that are not LauncherAppWidgetHostView get no info and fall through to the plain
        // frame.
        AppWidgetProviderInfo info = target instanceof LauncherAppWidgetHostView
                ? ((LauncherAppWidgetHostView) target).getAppWidgetInfo() : null;
        if (dragManager.isRemoving()) {
            // While moving, the frame is shifted by how far the finger has travelled since the
            // press: frame left 100, down x 50 and current x 80 draw it at 130.
            dragManager.drawFrame(canvas, left + container.getDragCurX() - container.getDragDownX(),
                    top + container.getDragCurY() - container.getDragDownY(), container.getCellWidth());
        } else if (info != null && info.resizeMode != AppWidgetProviderInfo.RESIZE_NONE) {
            // Unless the resize has been invalidated, the frame stays at the old position rather
            // than the laid-out one.
            if (!container.isResizeWidgetInvalidate()) {
                left = container.getOldLeft();
                top = container.getOldTop();
            }
            dragManager.drawWithDropZone(canvas, left, top, info.resizeMode, container.getWidgetResizeDir(),
                    container.getWidgetResizeOffset(), container.getCellWidth());
        } else {
            dragManager.drawFrame(canvas, left, top, container.getCellWidth());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof WidgetLayoutParams;
    }
}
