/*
 * Lays out widgets and shortcut views on a vertically scrolling cell grid and lets the user move
 * and resize them by touch. A drag begins in detachWidget: setDragView hides the chosen view and
 * hands it to the shared WidgetDragManager, then beginDrag frees its cells in the grid. The
 * pointer position, kept in dragCurX/dragCurY, goes through updateDropTarget, which rounds it to a
 * cell in computeDropCell, looks up the nearest free slot and may arm a delayed row shift that
 * checkRelayoutDeadline carries out. commitDrop or resetDrag settle the final cell, close empty
 * rows with pushWidgetsDown and rebuild the occupancy grid, while resizing runs inside
 * onInterceptTouchEvent. Items moved along the way get isFixed, and finishDrag writes their
 * positions back to their item records.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import cn.belrotor.launcher2.itemcache.ItemCache;
import mobi.ralvoto.launcher7hdpro.R;

/**
 * Scrollable widget area holding one WidgetScrollLayout child. Items sit on a grid of
 * GridConfig.columnsPortrait columns and gridBottomMax rows. The class handles dragging with
 * auto-scroll near the edges, edge-handle resizing, and shifting rows to make room for a dropped
 * widget.
 */
public class WidgetScrollContainer extends ScrollView implements WidgetContainer {

    /**
     * The only child of this ScrollView; its grid records which cells are occupied, and every
     * placement test in this class goes through it.
     */
    private WidgetScrollLayout widgetLayout;

    Workspace workspace;

    /**
     * Shared instance from WidgetDragManager.getInstance; drag flags, drag bitmaps and the
     * dragging and showing states used here live there, not in this view.
     */
    WidgetDragManager dragController;

    /** Visible height, excluding the system bar */
    private int minHeight;

    private View.OnLongClickListener longClickListener;

    private int cellWidth;

    private int cellHeight;

    private int cellLeftMargin;

    private int cellTopMargin;

    /**
     * Horizontal gap between columns in pixels, recomputed in onMeasure from the width left over
     * after the cells; also used to turn resize widths into cell counts.
     */
    private int widthGap;

    /**
     * Vertical gap between rows in pixels, recomputed in onMeasure; it also sets the start offset
     * of the row-shift animation in pushWidgetsDown.
     */
    private int heightGap;

    /** Cell drag x */
    private int dragDownX;

    /** Cell drag y */
    private int dragDownY;

    /** Cell drag to where x */
    private int dragCurX;

    /** Cell drag to where y */
    private int dragCurY;

    /** Current widget drag view */
    View dragTarget;

    /** Current widget drag left */
    private int dragLeft;

    /** Current widget drag top */
    private int dragTop;

    /** Current widget drag width */
    private int dragWidth;

    /** Current widget drag height */
    private int dragHeight;

    private Context context;

    /**
     * Number of rows in the grid, set in initialize to columnsLandscape * 8; it bounds drop rows
     * in computeDropCell, the grid reset in relayoutChildren and the room check in
     * makeRoomForWidget.
     */
    private int gridBottomMax;

    /**
     * Set on ACTION_DOWN and cleared by the first ACTION_MOVE that is not a resize, so that one
     * move returns false from onInterceptTouchEvent without reaching ScrollView.
     */
    private boolean touchActive = false;

    /**
     * Cleared by clearDragState while the drag manager is animating and set again by
     * scheduleDropAnimation.
     */
    boolean interceptEnabled = true;

    /**
     * Resize handle grabbed on ACTION_DOWN, or 0 for none; from the ACTION_MOVE arithmetic, 1 acts
     * as the top edge, 2 the bottom, 3 the left and 4 the right, and only 1 and 3 move the
     * widget's cell origin.
     */
    private int widgetResizeDir = 0;

    /**
     * Pointer position at ACTION_DOWN in this view's coordinates; resize offsets during
     * ACTION_MOVE are measured from here.
     */
    private float touchDownX = 0;

    private float touchDownY = 0;

    /**
     * dragWidth and dragHeight captured at ACTION_DOWN, so each move computes the new size from
     * the gesture start rather than adding to the previous move.
     */
    private int startDragWidth;

    private int startDragHeight;

    /**
     * Drag rectangle left and top saved when a top or left resize moves the origin; 0 after
     * resetDragState.
     */
    private int oldLeft = 0;

    private int oldTop = 0;

    /**
     * Pointer travel along the resize axis since ACTION_DOWN, positive right or down.
     */
    private float widgetResizeOffset = 0;

    /**
     * Smallest span in cells the dragged widget accepts, from its provider's minResizeWidth and
     * minResizeHeight through pixelsToCells; resizeDraggedWidget uses it as a lower bound.
     */
    private int[] minResizeSize;

    /**
     * True after resetDragState and when the pixel size changes without a span change; false once
     * a top or left resize has moved the cell origin.
     */
    private boolean resizeWidgetInvalidate = true;

    /** Temp cell x for drag */
    private int cellX;

    /** Temp cell y for drag */
    private int cellY;

    /** Layout start cell x for drag */
    private int startCellX;

    /** Layout start cell y for drag */
    private int startCellY;

    /** Layout start span x for drag */
    private int startSpanX;

    /** Layout start span y for drag */
    private int startSpanY;

    /**
     * Bit set of pending layout work; markLayoutDirty starts the runnable only when this goes from
     * zero to nonzero.
     */
    int layoutFlags = 0;

    private final int layoutFlagDragMode = 0x1;

    private final int layoutFlagDragEnd = 0x2;

    /**
     * ScrollInvalidateRunnable bound to this view; markLayoutDirty runs it directly.
     */
    private final Runnable autoScrollRunnable = new ScrollInvalidateRunnable(this);

    /**
     * Uptime in milliseconds after which autoScrollStep may scroll again; 0 when no auto-scroll is
     * running.
     */
    private long nextAutoScrollTime = 0;

    /**
     * Value last passed to setAutoScrollDirection; 0 means no auto-scroll, and its sign sets the
     * direction of each half-screen step.
     */
    private int autoScrollDistance = 0;

    /**
     * 24 dp converted to pixels, truncated; at density 2.0 this is 48 px. getScrollDirection asks
     * for scrolling when the pointer is inside this band at the top or bottom of the visible area.
     */
    private int edgeTopMargin;

    private int edgeBottomMargin;

    /**
     * Set when makeRoomForWidget has opened rows, so a forced settleRelayout closes any rows left
     * empty afterwards.
     */
    private boolean needsRelayout = true;

    /**
     * Uptime at which the armed row shift should run, or 0 for none; scheduleRelayout2 sets it 800
     * ms ahead and settleRelayout clears it.
     */
    private long relayoutDeadline = 0;

    public WidgetScrollContainer(Context context, Workspace workspace) {
        super(context);
        this.context = context;
        this.workspace = workspace;
        initialize();
    }

    private void initialize() {

        // Cell sizes come from dimension resources here; onMeasure then fits gaps and margins
        // around them.
        dragController = WidgetDragManager.getInstance(context);

        Resources resources = context.getResources();
        cellWidth = resources.getDimensionPixelSize(R.dimen.workspace_cell_width);
        cellHeight = resources.getDimensionPixelSize(R.dimen.workspace_cell_height);

        setAlwaysDrawnWithCacheEnabled(false);

        // The grid is columnsLandscape * 8 rows tall, so the content can scroll well beyond one
        // screen.
        gridBottomMax = GridConfig.columnsLandscape * 8;

        edgeTopMargin = (int) (24 * Launcher.displayMetrics.density);
        edgeBottomMargin = (int) (24 * Launcher.displayMetrics.density);

        widgetLayout = new WidgetScrollLayout(context, this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Index -1 appends; ScrollView holds a single child, so widgetLayout is child 0, which
        // finishDrag relies on through getChildAt(0).
        addView(widgetLayout, -1, params);
    }

    /**
     * When the content scrolls under a finger that stays still, the pointer's position in content
     * coordinates moves by the scroll amount. This adds the scroll change since the last call to
     * dragCurX and dragCurY and re-evaluates the drop target. Example: lastScrollY 100 and scrollY
     * 400 add 300 to dragCurY.
     */
    private void accumulateScrollDelta() {
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        dragCurX += (scrollX - lastScrollX);
        dragCurY += (scrollY - lastScrollY);
        lastScrollX = scrollX;
        lastScrollY = scrollY;
        updateDropTarget();
    }

    /**
     * Folds scrolling done since the last step into the drag position before clearing, and only
     * while scrolling was running, because lastScrollX and lastScrollY are recorded when
     * auto-scroll starts.
     */
    private void stopAutoScroll() {
        if (autoScrollDistance != 0) {
            accumulateScrollDelta();
        }
        nextAutoScrollTime = 0;
        autoScrollDistance = 0;
    }

    /**
     * Scrolls half the visible height per step in the sign of autoScrollDistance, at most once per
     * second, and only while the drag manager reports isRemoving. Example: minHeight 1200 and
     * direction 1 give smoothScrollBy(0, 600).
     */
    final void autoScrollStep() {
        if (!dragController.isRemoving()) {
            return;
        }
        if (autoScrollDistance == 0) {
            return;
        }
        long time = SystemClock.uptimeMillis();
        if (nextAutoScrollTime < time) {
            nextAutoScrollTime = time + 1000;
            // Scroll finished so far is folded in before the new scroll starts; the scroll started
            // here is picked up by the next step or by stopAutoScroll.
            accumulateScrollDelta();
            smoothScrollBy(0, autoScrollDistance * minHeight / 2);
        }
    }

    /**
     * Evaluates the current screen cell drop point through {@link #dragCurX}
     * and {@link #dragCurY}.
     */
    private int[] computeDropCell() {
        // Rounds the pointer travel since the drag began to the nearest whole cell and adds it to
        // the dragged widget's cell, then clamps so the span fits the grid. Java division
        // truncates toward zero, so half a cell is added for forward travel and subtracted for
        // backward travel to round both ways alike. Example with cellWidth 100: +149 gives
        // (149+50)/100 = 1, -149 gives (-149-50)/100 = -1, +40 gives 0.
        int[] dropCell = new int[2];
        WidgetLayoutParams lp = (WidgetLayoutParams) dragTarget.getLayoutParams();
        int xChange, yChange;
        if (dragCurX > dragDownX) {
            xChange = (dragCurX - dragDownX + cellWidth / 2) / cellWidth;
        } else {
            xChange = (dragCurX - dragDownX - cellWidth / 2) / cellWidth;
        }
        if (dragCurY > dragDownY) {
            yChange = (dragCurY - dragDownY + cellHeight / 2) / cellHeight;
        } else {
            yChange = (dragCurY - dragDownY - cellHeight / 2) / cellHeight;
        }
        int widgetX = lp.cellX + xChange;
        int widgetY = lp.cellY + yChange;
        // Right and bottom clamps run before the zero clamps. Example: columnsPortrait 4, spanX 2
        // and widgetX 3 give widgetX 2.
        if (widgetX + lp.spanX > GridConfig.columnsPortrait) {
            widgetX = GridConfig.columnsPortrait - lp.spanX;
        }
        if (widgetX < 0) {
            widgetX = 0;
        }
        if (widgetY + lp.spanY > gridBottomMax) {
            widgetY = gridBottomMax - lp.spanY;
        }
        if (widgetY < 0) {
            widgetY = 0;
        }
        dropCell[0] = widgetX;
        dropCell[1] = widgetY;
        return dropCell;
    }

    /**
     * Must follow setDragView, because it reads dragTarget's layout params. It records the
     * starting cell and span and frees the widget's cells, so the widget does not block a drop
     * onto its own slot. cellX and cellY start equal to the start cell, so updateDropTarget
     * ignores moves until the pointer crosses into another cell.
     */
    final void beginDrag() {
        dragController.addFlags(8);
        markLayoutDirty(layoutFlagDragMode);
        WidgetLayoutParams lp = (WidgetLayoutParams) dragTarget.getLayoutParams();

        startCellX = lp.cellX;
        startCellY = lp.cellY;
        startSpanX = lp.spanX;
        startSpanY = lp.spanY;

        cellX = startCellX;
        cellY = startCellY;

        WidgetContainer.WidgetGrid grid = widgetLayout.getGrid();
        grid.markFree(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
    }

    /**
     * Re-armed each time the hovered cell changes, because updateDropTarget first clears the
     * deadline through settleRelayout; the shift therefore waits until the pointer has rested on
     * one cell for 800 ms.
     */
    private void scheduleRelayout2() {
        final int delay = 800;
        relayoutDeadline = SystemClock.uptimeMillis() + delay;
    }

    /**
     * Once the deadline has passed, tries to open rows at the hovered cell for the start span. On
     * success the hovered cell becomes the start cell and the occupancy grid is rebuilt. The
     * deadline is cleared before the attempt, so each arming leads to at most one try.
     */
    final void checkRelayoutDeadline() {
        if (relayoutDeadline > 0) {
            long time = SystemClock.uptimeMillis();
            if (relayoutDeadline < time) {
                relayoutDeadline = 0;
                int newX = cellX;
                int newY = cellY;

                if (makeRoomForWidget(newX, newY, startSpanX, startSpanY)) {
                    startCellX = cellX;
                    startCellY = cellY;
                    needsRelayout = true;
                    relayoutChildren();
                }
            }
        }
    }

    /**
     * Rebuilds occupancy from scratch by clearing the whole grid and marking each visible child's
     * rectangle. The dragged view is GONE during a drag, so its cells stay free.
     */
    private void relayoutChildren() {
        WidgetContainer.WidgetGrid grid = widgetLayout.getGrid();
        grid.markFree(0, 0, GridConfig.columnsPortrait, gridBottomMax);
        // Mark visible children as occupied
        int childCount = widgetLayout.getItemCount();
        for (int i = 0; i < childCount; i++) {
            View child = widgetLayout.getItemAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
                grid.markOccupied(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
            }
        }
    }

    /**
     * Clears any armed row shift. With force, and only after makeRoomForWidget has opened rows,
     * closes empty rows over the whole grid and rebuilds occupancy if any item moved.
     */
    private void settleRelayout(boolean force) {
        relayoutDeadline = 0;
        if (force) {
            if (needsRelayout && pushWidgetsDown(0, gridBottomMax) > 0) {
                relayoutChildren();
            }
        }
    }

    /**
     * Counts how many items cover each row in the range [startRow, startRow + emptyRows), then
     * turns each entry into the number of empty rows above it. Items starting below startRow have
     * their cellY decreased by that count, which closes the gaps. Returns how many items moved.
     * Example with startRow 0: row 0 occupied, rows 1 and 2 empty, an item at row 3 gets rowPos[3]
     * = 2 and moves to row 1.
     */
    private int pushWidgetsDown(int startRow, int emptyRows) {
        int processChild = 0;

        final int childCount = widgetLayout.getItemCount();
        final int[] rowPos = new int[emptyRows];
        int rowsToFill = 0;
        final int endRow = startRow + emptyRows;

        int y1, y2;

        // Retrieve grid layout
        for (int i = 0; i < childCount; i++) {
            View child = widgetLayout.getItemAt(i);
            WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();

            y1 = lp.cellY;
            y2 = lp.cellY + lp.spanY;

            // The item's rows are clipped to the range so that only the rows inside it are
            // counted.
            if (y1 < startRow) {
                y1 = startRow;
            }
            if (y2 > endRow) {
                y2 = endRow;
            }

            if (y1 >= y2) {
                continue;
            }

            for (int y = 0, len = y2 - y1; y < len; y++) {
                rowPos[y + y1]++;
            }
        }

        // Figure out which rows don't have anything in them.
        for (int y = 0; y < emptyRows; y++) {
            // An empty row takes the count of empty rows before it and increments the count; an
            // occupied row takes the count unchanged.
            if (rowPos[y] == 0) {
                rowPos[y] = rowsToFill++;
            } else {
                rowPos[y] = rowsToFill;
            }
        }

        // Shift the children below the start row over the empty rows.
        for (int i = 0; i < childCount; i++) {
            View child = widgetLayout.getItemAt(i);
            WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
            // An item starting at startRow has no range rows above it, so it never moves.
            if (lp.cellY > startRow) {
                int row = lp.cellY - startRow;
                // Items starting past the range shift by the total number of empty rows in it.
                int delta = row >= emptyRows ? rowsToFill : rowPos[row];
                if (delta != 0) {
                    processChild += 1;
                    lp.cellY -= delta;
                    // isFixed tells finishDrag to persist the new cell.
                    lp.isFixed = true;

                    // animate pushdown
                    TranslateAnimation anim = null;
                    // The animation starts the item (cellHeight + heightGap) * delta pixels lower,
                    // at its old row, and slides it to 0 over 200 ms. It is skipped for the
                    // dragged view and for items whose new row is at or past columnsLandscape +
                    // delta.
                    if (GridConfig.columnsLandscape + delta > lp.cellY && child != dragTarget) {
                        anim = new TranslateAnimation(0.0f, 0.0f, (cellHeight + heightGap) * delta,
                                0.0f);
                        anim.setDuration(200);
                        child.startAnimation(anim);
                    }

                }
            }
        }

        return processChild;
    }

    /**
     * Running the runnable only on the zero-to-nonzero transition starts it once per burst of
     * requests instead of once per call.
     */
    private void markLayoutDirty(int flag) {
        if (layoutFlags == 0) {
            layoutFlags |= flag;
            // kick off handler
            autoScrollRunnable.run();
        } else {
            layoutFlags |= flag;
        }
    }

    /**
     * The first pass finds the lowest bottom row among visible items and, among items that overlap
     * the target rectangle, the one that needs the most rows to clear it. The second pass moves
     * every visible item at or below that item's row down by that many rows. Returns false when
     * nothing overlaps or the grid would overflow gridBottomMax.
     */
    private boolean makeRoomForWidget(int cellIndexX, int cellIndexY, int spanX, int spanY) {
        /*
         * Work out the amount of space required, from where
         */
        int requiredRows = 0; // rows to be inserted for the widget
        int affectedRows = 0; // rows to be occupied
        int insertPoint = cellIndexY; // row on to which the widget is dropped.
        int childCount = widgetLayout.getItemCount();

        for (int i = 0; i < childCount; i++) {
            View child = widgetLayout.getItemAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
            if (affectedRows < lp.cellY + lp.spanY) {
                affectedRows = lp.cellY + lp.spanY;
            }

            // Both sums are twice the distance between the rectangles' centres; two rectangles
            // overlap when this lies strictly between minus and plus the sum of their spans.
            // Example: target (0,2) span 2x2 against an item at (1,3) span 2x1 gives xDistance -2
            // with bound 4 and yDistance -1 with bound 3, so they overlap, and delta = 4 - 3 = 1
            // row inserted at row 3.
            int xDistance = cellIndexX + cellIndexX + spanX - lp.cellX - lp.cellX - lp.spanX;
            int yDistance = cellIndexY + cellIndexY + spanY - lp.cellY - lp.cellY - lp.spanY;
            if (xDistance < (lp.spanX + spanX) && (xDistance + spanX + lp.spanX > 0)
                    && (yDistance < (lp.spanY + spanY)) && (yDistance + spanY + lp.spanY > 0)) {

                /*
                 * There is widget occupied space. How much space?
                 */
                int delta = (cellIndexY + spanY) - lp.cellY;
                if (delta > requiredRows) {
                    requiredRows = delta;
                    insertPoint = lp.cellY;
                }
            }
        }

        // Have we got enough room?
        if (requiredRows <= 0 || requiredRows + affectedRows > gridBottomMax) {
            return false;
        }

        // Do the required routing
        for (int i = 0; i < childCount; i++) {
            View child = widgetLayout.getItemAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            final WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();

            if (lp.cellY >= insertPoint) {
                lp.cellY = lp.cellY + requiredRows;
                lp.isFixed = true;
            }
        }

        requestLayout();
        return true;
    }

    /**
     * Nearest free slot for the dragged widget's span; callers treat -1 coordinates as no slot.
     */
    private int[] findNearestFreeCell(int coordinateX, int coordinateY) {
        int[] pos;
        WidgetLayoutParams lp = (WidgetLayoutParams) dragTarget.getLayoutParams();
        WidgetContainer.WidgetGrid grid = widgetLayout.getGrid();
        pos = grid.findNearestSlot(coordinateX, coordinateY, lp.spanX, lp.spanY);
        return pos;
    }

    /**
     * Uses the listener stored by setOnLongClickListener, so views added later get the same
     * handler as existing children.
     */
    private void configureLongClick(View v) {
        v.setHapticFeedbackEnabled(false);
        v.setOnLongClickListener(longClickListener);
    }

    /**
     * Switches which view is being dragged. The old target gets its cells marked occupied again,
     * becomes visible and leaves its span in startSpanX and startSpanY. The new target has its
     * pixel bounds recorded, is handed to the drag manager and is set GONE, so relayoutChildren
     * skips it. For a resizable provider widget on SDK 12 or later, its minimum resize span is
     * computed here. Passing the current target only updates the flags.
     */
    final void setDragView(View dragView) {

        if (dragView != null) {
            dragController.addFlags(4);
        } else {
            dragController.removeFlags(-5);
        }

        if (dragView == dragTarget) {
            return;
        }

        // Recycle old drawing bitmaps
        dragController.recycleBitmaps();

        if (dragTarget != null) {
            // Mark the cell as occupied again
            WidgetLayoutParams lp = (WidgetLayoutParams) dragTarget.getLayoutParams();
            WidgetContainer.WidgetGrid grid = widgetLayout.getGrid();
            grid.markOccupied(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
            dragTarget.setVisibility(View.VISIBLE);
            dragTarget = null;
            startSpanX = lp.spanX;
            startSpanY = lp.spanY;
        }

        dragTarget = dragView;
        if (dragTarget != null) {
            this.dragLeft = dragTarget.getLeft();
            this.dragTop = dragTarget.getTop();
            this.dragWidth = dragTarget.getMeasuredWidth();
            this.dragHeight = dragTarget.getMeasuredHeight();
            WidgetLayoutParams lp = (WidgetLayoutParams) dragTarget.getLayoutParams();
            dragController.startDrag(dragTarget, dragWidth, dragHeight, lp.spanX, lp.spanY);

            dragTarget.setVisibility(View.GONE);

            if (dragTarget instanceof LauncherAppWidgetHostView
                    && PackageUtils.getSdkVersion() >= 12) {
                LauncherAppWidgetHostView view = (LauncherAppWidgetHostView) dragTarget;
                AppWidgetProviderInfo info = view.getAppWidgetInfo();
                if (info != null && info.resizeMode != AppWidgetProviderInfo.RESIZE_NONE) {
                    minResizeSize = pixelsToCells(info.minResizeWidth, info.minResizeHeight);
                }
            }
        }
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getCellLeftMargin() {
        return cellLeftMargin;
    }

    public int getCellTopMargin() {
        return cellTopMargin;
    }

    public int getStartSpanX() {
        return startSpanX;
    }

    /**
     * Clears all resize gesture state and the drag manager's dragging flag; called on ACTION_UP
     * and ACTION_CANCEL.
     */
    public void resetDragState() {
        widgetResizeDir = 0;
        widgetResizeOffset = 0;
        touchDownX = 0;
        touchDownY = 0;
        resizeWidgetInvalidate = true;
        startDragWidth = 0;
        startDragHeight = 0;
        oldLeft = 0;
        oldTop = 0;

        dragController.setDragging(false);
    }

    public int getWidgetResizeDir() {
        return widgetResizeDir;
    }

    public float getWidgetResizeOffset() {
        return widgetResizeOffset;
    }

    public boolean isResizeWidgetInvalidate() {
        return resizeWidgetInvalidate;
    }

    public int getOldLeft() {
        return oldLeft;
    }

    public int getOldTop() {
        return oldTop;
    }

    /**
     * find the nearest cell
     */
    @Override
    public int findNearestCell(int[] cellXY, int[] spanXY, int ignore) {
        // Returns -1 when the grid has no slot for the span. Otherwise it writes the slot into
        // cellXY and returns -300, which addWidget stores as the item's screen.
        int currentScreen = -1;
        int[] pos = widgetLayout.getGrid().findNearestSlot(cellXY[0], cellXY[1], spanXY[0],
                spanXY[1]);
        if (pos[0] == -1 || pos[1] == -1) {
            return currentScreen;
        } else {
            cellXY[0] = pos[0];
            cellXY[1] = pos[1];
            currentScreen = -300;
        }
        return currentScreen;
    }

    @Override
    public void clearDragState() {
        // Acts only while the drag manager reports isAnimating; it then disables workspace
        // dragging until scheduleDropAnimation turns it back on.
        if (dragController.isAnimating()) {
            dragController.removeFlags(-19);
            workspace.setDragEnabled(false);
            interceptEnabled = false;
        }
    }

    @Override
    public void setCurrentScreen(int currentScreen) {
    }

    @Override
    public void setZoom(int color, float fontSizeRatio) {
        for (int i = 0; i < widgetLayout.getItemCount(); i++) {
            View view = widgetLayout.getItemAt(i);
            if (view instanceof BubbleTextView) {
                // The drawing cache is dropped first so that a stale bitmap with the old text is
                // not drawn.
                view.destroyDrawingCache();
                ((BubbleTextView) view).setTextColor(color);
                ((BubbleTextView) view).setFontSizeRate(fontSizeRatio);
            }
        }
        postInvalidate();
    }

    @Override
    public void deleteWidget(View view) {
        widgetLayout.removeItem(view);
    }

    @Override
    public void placeWidget(View view, int cellX, int cellY, int spanX, int spanY, int screen,
            boolean animate) {
        // Find free space
        int[] xy = findFreeCell(cellX, cellY, spanX, spanY);
        if (xy[0] != cellX || xy[1] != cellY) {
            LauncherModel.sAllAppsLoaded = true;
        } else {
            // Add the widget to the layout
            WidgetLayoutParams lp = new WidgetLayoutParams(screen, cellX, cellY, spanX, spanY);
            widgetLayout.addItem(view, -1, lp);
            configureLongClick(view);
            if (!animate) {
                return;
            }

            // With animate, the screen indicator is updated and WidgetAddRunnable runs 200 ms
            // later.
            scheduleRelayout();
            postDelayed(new WidgetAddRunnable(this, view), 200);
        }
    }

    /**
     * Converts the target pixel size into cell counts through countFittingCells and raises it to
     * minResizeSize. If the span is unchanged, only the drag image is refreshed when the pixel
     * size differs, and false is returned. Otherwise the new rectangle must fit where it lies: top
     * and left handles move the origin by the growth so the opposite edge stays fixed. Returns
     * true only when the span was applied.
     */
    public boolean resizeDraggedWidget(int oldDir, int widthOfTargetSpace,
            int heightOfTargetSpace) {

        if (dragTarget == null || !(dragTarget instanceof LauncherAppWidgetHostView)) {
            return false;
        }

        int width = dragController.countFittingCells(0, widthOfTargetSpace, cellWidth, widthGap);
        int height = dragController.countFittingCells(1, heightOfTargetSpace, cellHeight,
                heightGap);

        if (width < minResizeSize[0]) {
            width = minResizeSize[0];
        }
        if (height < minResizeSize[1]) {
            height = minResizeSize[1];
        }

        WidgetLayoutParams lp = (WidgetLayoutParams) dragTarget.getLayoutParams();

        if (lp.spanX == width && lp.spanY == height) {
            // user resize widget, but the cell not changed
            if (dragWidth != dragTarget.getMeasuredWidth()
                    || dragHeight != dragTarget.getMeasuredHeight()) {
                resizeWidgetInvalidate = true;
                dragController.recycleBitmaps();
                dragWidth = dragTarget.getMeasuredWidth();
                dragHeight = dragTarget.getMeasuredHeight();

                dragController.startDrag(dragTarget, dragWidth, dragHeight, lp.spanX, lp.spanY);
                invalidate();
            }
            return false;
        }

        switch (this.widgetResizeDir) {
            case 1:
                // Example: startCellY 5, spanY 2 and new height 3 give startY = 5 - (3 - 2) = 4,
                // so the bottom stays at row 7.
                int startY = startCellY - (height - lp.spanY);
                if (needsRelocation(startCellX, startY, width, height)) {
                    return false;
                }

                resizeWidgetInvalidate = false;
                // The pre-resize rectangle origin is kept for getOldLeft and getOldTop.
                oldLeft = dragLeft;
                oldTop = dragTop;
                startCellY = startY;
                break;

            case 2:
                if (needsRelocation(startCellX, startCellY, width, height)) {
                    return false;
                }
                break;

            case 3:
                int startX = startCellX - (width - lp.spanX);
                if (needsRelocation(startX, startCellY, width, height)) {
                    return false;
                }

                resizeWidgetInvalidate = false;
                oldLeft = dragLeft;
                oldTop = dragTop;
                startCellX = startX;
                break;

            case 4:
                if (needsRelocation(startCellX, startCellY, width, height)) {
                    return false;
                }
                break;
            default:
                break;
        }

        // startCellX and startCellY now hold the origin; for handles 2 and 4 it is unchanged.
        lp.cellX = startCellX;
        lp.cellY = startCellY;
        lp.spanX = width;
        lp.spanY = height;
        lp.isFixed = true;

        dragTarget.setLayoutParams(lp);
        dragTarget.requestLayout();
        invalidate();
        return true;
    }

    @Override
    public boolean addWidget(AppWidgetHostView view, int detailWidth, int detailHeight,
            LauncherAppWidgetInfo widgetInfo) {
        // Turns the pixel size into a span, finds the nearest free slot to the stored cell and, if
        // found, adds the view with a 2000 ms fade-in, posts HostViewAddRunnable after 200 ms and
        // records the final screen, cell and span in widgetInfo. Returns false when no slot fits.
        int[] span = pixelsToCells(detailWidth, detailHeight);
        int[] cellXY = {
                widgetInfo.getCellX(), widgetInfo.getCellY()
        };

        int screen = findNearestCell(cellXY, span, 0);

        if (screen != -1) {
            WidgetLayoutParams lp = new WidgetLayoutParams(screen, cellXY[0], cellXY[1], span[0],
                    span[1]);
            widgetLayout.addItem(view, -1, lp);
            configureLongClick(view);

            // do animate
            int animTime = 2000;
            int delayMillis = 200;
            WidgetDragManager.startFadeIn(view, animTime);
            HostViewAddRunnable runnable = new HostViewAddRunnable(this, view);
            postDelayed(runnable, delayMillis);
            // The workspace is switched to screen -1 without animation when it shows any other
            // screen.
            if (workspace.getCurrentScreen() != -1) {
                workspace.scrollToScreenNoAnim(-1);
            }

            // mark
            widgetInfo.setScreen(screen);
            widgetInfo.setCellX(lp.cellX);
            widgetInfo.setCellY(lp.cellY);
            widgetInfo.setSpanX(lp.spanX);
            widgetInfo.setSpanY(lp.spanY);
            return true;
        }

        return false;
    }

    /**
     * Calculate the span (x, y) of the widget
     * 
     * @return span in cells on <b>x</b> and <b>y</b> of the widget
     */
    public int[] pixelsToCells(int width, int height) {
        Resources resources = getResources();
        int dimenCellWidth = resources.getDimensionPixelSize(R.dimen.workspace_cell_width);
        int dimenCellHeight = resources.getDimensionPixelSize(R.dimen.workspace_cell_height);
        int min = Math.min(dimenCellWidth, dimenCellHeight);// length a cell
        int x = (width + min) / min;
        int y = (height + min) / min;

        if (x > GridConfig.columnsPortrait) {
            x = GridConfig.columnsPortrait;
        }

        if (y > GridConfig.columnsLandscape) {
            y = GridConfig.columnsLandscape;
        }

        return new int[] {
                x, y
        };
    }

    public int[] findFreeCell(int x, int y, int spanX, int spanY) {
        int[] pos;
        WidgetContainer.WidgetGrid grid = widgetLayout.getGrid();
        pos = grid.findNearestSlot(x, y, spanX, spanY);
        return pos;
    }

    @Override
    public void resetDrag() {
        if (dragController.isShowing()) {
            commitDrop();
            clearDragState();
            stopAutoScroll();
            settleRelayout(true);
            setDragView(null);
            dragController.removeFlags(-18);
            requestLayout();
            dragController.release();
        }
    }

    private int lastScrollX, lastScrollY;

    /**
     * A nonzero direction starts or redirects auto-scroll, and 0 stops it. The first start records
     * the scroll origin, delays the first step by 500 ms and kicks the runnable through
     * markLayoutDirty. A change of direction folds in the scroll done so far and delays the next
     * step by 1000 ms.
     */
    public void setAutoScrollDirection(int direction) {
        if (direction != 0) {
            long now = SystemClock.uptimeMillis();
            if (autoScrollDistance == 0) {
                lastScrollX = getScrollX();
                lastScrollY = getScrollY();

                // start scroll circle
                nextAutoScrollTime = now + 500;
                markLayoutDirty(layoutFlagDragMode);

            } else if (autoScrollDistance != direction) {
                // update latest scrolling state
                accumulateScrollDelta();
                nextAutoScrollTime = now + 1000;
            }
            autoScrollDistance = direction;
        } else {
            // stop scrolling
            stopAutoScroll();
        }
    }

    @Override
    public void detachWidget(View view) {
        // Init dragController view status
        if (!dragController.isShowing() || dragTarget == null) {
            dragController.initPaints();
            requestLayout();
            dragController.addFlags(1);
        }

        setDragView(view);
        beginDrag();
        dragController.vibrate();
    }

    /**
     * Tests the point against the drag manager's badge placed at the drag rectangle's left and
     * top.
     */
    public boolean isPointInDragArea(int x, int y) {
        return dragController.isOnBadge(x, y, dragLeft, dragTop);
    }

    /**
     * True when the grid has no slot for the rectangle or the nearest slot is elsewhere, meaning
     * the rectangle is not free where it lies.
     */
    public boolean needsRelocation(int startCellX, int startCellY, int width, int height) {
        int[] cellXY;
        WidgetContainer.WidgetGrid grid = widgetLayout.getGrid();
        cellXY = grid.findNearestSlot(startCellX, startCellY, width, height);
        if (cellXY[0] == -1 || cellXY[1] == -1) {
            return true;
        }
        return startCellX != cellXY[0] || startCellY != cellXY[1];
    }

    @Override
    public void finishDrag() {
        WidgetScrollLayout layout = (WidgetScrollLayout) getChildAt(0);
        Launcher launcher = workspace.getLauncher();
        for (int i = 0, count = layout.getChildCount(); i < count; i++) {
            View child = layout.getChildAt(i);
            if (child instanceof AppWidgetHostView) {
                AppWidgetHostView widget = (AppWidgetHostView) child;
                WidgetLayoutParams lp = (WidgetLayoutParams) widget.getLayoutParams();
                if (lp.isFixed) {
                    LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) widget.getTag();
                    if (widgetInfo == null) {
                        ItemCache cache = ItemCache.getInstance(null);
                        widgetInfo = cache.findWidgetById(widget.getAppWidgetId());
                        if (widgetInfo == null) {
                            // A widget with no record is removed and the method returns, so later
                            // children are left for another call.
                            layout.removeItem(widget);
                            return;
                        }
                        widget.setTag(widgetInfo);
                    }
                    widgetInfo.setScreen(lp.screen);
                    widgetInfo.setCellX(lp.cellX);
                    widgetInfo.setCellY(lp.cellY);
                    widgetInfo.setSpanX(lp.spanX);
                    widgetInfo.setSpanY(lp.spanY);
                    launcher.bindAppWidget(widgetInfo);
                    lp.isFixed = false;
                }
            } else if (child instanceof BubbleTextView) {
                BubbleTextView view = (BubbleTextView) child;
                WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
                if (lp.isFixed) {
                    ItemInfo info = (ItemInfo) view.getTag();
                    if (info == null) {
                        // error, should not happen
                        return;
                    }
                    if (info.getCellX() != lp.cellX || info.getCellY() != lp.cellY) {
                        info.setCellX(lp.cellX);
                        info.setCellY(lp.cellY);
                        LauncherModel.addItemAsync(launcher, info);
                    }
                    lp.isFixed = false;
                }
            }
        }
    }

    /**
     * Scrolls only as far as needed to show the widget. A widget below the viewport top that fits
     * above the visible bottom causes no scroll; one further down is scrolled so its bottom meets
     * the visible bottom. Example: minHeight 1000 and height 300 give threshold 700, so offset 900
     * scrolls by 200. A widget above the top, or taller than the view, is scrolled to the top.
     */
    public void scrollToWidget(View widgetview) {
        WidgetLayoutParams lp = (WidgetLayoutParams) widgetview.getLayoutParams();
        int topOffset = lp.posY - getScrollY();
        int threshold = minHeight - lp.height;
        if (topOffset > 0) {
            if (topOffset < threshold) {
                topOffset = 0;
            } else if (threshold > 0) {
                topOffset -= threshold;
            }
        }
        if (topOffset != 0) {
            smoothScrollBy(0, topOffset);
        }
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();

        // Cancel any pending press events.
        final int count = getChildCount();
        for (int j = 0; j < count; j++) {
            getChildAt(j).cancelLongPress();
        }
    }

    @Override
    public void scheduleRelayout() {
        if (workspace != null) {
            workspace.screenIndicator.setIndicatorState(0, workspace.getScreenCount(), 3);
        }
    }

    /**
     * Turns back on what clearDragState turned off, then posts ScrollDropRunnable right away when
     * the drag manager is locked, or after 100 ms otherwise.
     */
    public void scheduleDropAnimation(View drawView) {
        dragController.addFlags(2);
        workspace.setDragEnabled(true);
        interceptEnabled = true;

        Runnable scrollRunnable = new ScrollDropRunnable(this, drawView);
        if (dragController.isLocked()) {
            post(scrollRunnable);
        } else {
            postDelayed(scrollRunnable, 100);
        }
    }

    @Override
    public boolean isAnimating() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void invalidateLayout() {
        // Do nothing
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public int getCellWidth() {
        return cellWidth;
    }

    @Override
    public int getCellHeight() {
        return cellHeight;
    }

    @Override
    public ViewGroup getContentView() {
        return widgetLayout;
    }

    @Override
    public boolean isScrolling() {
        return dragController.isDragging();
    }

    /**
     * Measures the pointer from the viewport top. Returns -1 inside the top band and 1 inside the
     * bottom band of the visible height, which excludes the system bar. Example: a 48 px band and
     * minHeight 1000 give 1 for a relative position of 980.
     */
    public int getScrollDirection() {
        final int relativeDragTop = dragCurY - getScrollY();
        if (relativeDragTop < edgeTopMargin) {
            return -1;
        } else if (relativeDragTop > minHeight - edgeBottomMargin) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Does nothing until the rounded drop cell changes. It then takes the nearest free slot as the
     * start cell, cancels any armed shift and re-arms it when the hovered cell differs from that
     * slot and the span fits horizontally; a column difference counts only while not
     * auto-scrolling.
     */
    public void updateDropTarget() {
        final int[] dropCell = computeDropCell();
        if (dropCell[0] == cellX && dropCell[1] == cellY) {
            return;
        }

        cellX = dropCell[0];
        cellY = dropCell[1];

        int[] freeCell = findNearestFreeCell(cellX, cellY);
        startCellX = freeCell[0];
        startCellY = freeCell[1];

        settleRelayout(false);

        if ((autoScrollDistance == 0 && cellX != startCellX) || cellY != startCellY) {
            if (cellX >= 0 && cellY >= 0 && (cellX + startSpanX) <= GridConfig.columnsPortrait) {
                scheduleRelayout2();
            }
        }
    }

    /**
     * If the drag manager is locked and the pointer is on the badge, posts PendingScrollRunnable
     * to the workspace. If it is removing, moves the target to the nearest valid free slot around
     * the drop cell. Cleanup then folds in scrolling, closes empty rows and flags the drag end
     * through markLayoutDirty.
     */
    public void commitDrop() {
        if (dragController.isLocked() && dragTarget != null) {
            if (isPointInDragArea(dragCurX, dragCurY)) {
                workspace.post(new PendingScrollRunnable(this));
            }
        }
        if (dragController.isRemoving() && dragTarget != null) {
            int[] dropCell = computeDropCell();
            int[] freeCell = findNearestFreeCell(dropCell[0], dropCell[1]);
            WidgetLayoutParams lp = (WidgetLayoutParams) dragTarget.getLayoutParams();
            if (freeCell[0] != lp.cellX || freeCell[1] != lp.cellY) {
                // move the dragged widget to the nearest free cell
                if (freeCell[0] >= 0 && freeCell[1] >= 0) {
                    lp.cellX = freeCell[0];
                    lp.cellY = freeCell[1];
                    lp.isFixed = true;
                    dragTarget.requestLayout();
                    post(new ScrollClearRunnable(this));
                }
            }
        }

        invalidate();
        clearDragState();
        stopAutoScroll();
        settleRelayout(true);
        dragController.removeFlags(-31);
        markLayoutDirty(layoutFlagDragEnd);
    }

    /**
     * Blocked while the drag manager is pending or active; isActive is checked only when not
     * pending.
     */
    public final boolean isTouchBlocked() {
        return dragController.isPending() ? true : dragController.isActive();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                // Resizing needs SDK 12 or later, a LauncherAppWidgetHostView target with provider
                // info, a resize mode other than RESIZE_NONE and a showing drag.
                if (PackageUtils.getSdkVersion() < 12) {
                    break;
                }

                // Check if drag target is Resizeable
                AppWidgetProviderInfo info = null;
                if (dragTarget != null && dragTarget instanceof LauncherAppWidgetHostView) {
                    LauncherAppWidgetHostView view = (LauncherAppWidgetHostView) dragTarget;
                    info = view.getAppWidgetInfo();
                    if (info == null) {
                        break;
                    }
                } else {
                    break;
                }

                // Check resizeable and dragController status
                int resizeMode = info.resizeMode;
                if (resizeMode == AppWidgetProviderInfo.RESIZE_NONE) {
                    break;
                }
                if (!dragController.isShowing()) {
                    break;
                }

                // record drag init info
                touchDownX = x;
                touchDownY = y;
                startDragWidth = dragWidth;
                startDragHeight = dragHeight;
                // The y value gets scrollY added, less the layout's top (this view's top padding),
                // because the widget bounds are in the layout's coordinates.
                widgetResizeDir = dragController.hitTestHandle(resizeMode,
                        touchDownX, touchDownY + getScrollY() - widgetLayout.getTop(), dragTarget.getLeft(),
                        dragTarget.getTop(), dragTarget.getRight(), dragTarget.getBottom(), 0);

                // Grabbing a handle sets dragging, which blocks ScrollView interception, and frees
                // the widget's cells so its resized rectangle is not tested against itself.
                if (widgetResizeDir == 0) {
                    dragController.setDragging(false);
                } else {
                    dragController.setDragging(true);
                    // mark current dragLP free
                    WidgetLayoutParams lp = (WidgetLayoutParams) dragTarget.getLayoutParams();
                    widgetLayout.getGrid().markFree(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isScrolling()) {
                    switch (widgetResizeDir) {
                        case 1:
                            // New size = start size plus travel for the bottom and right handles,
                            // minus travel for top and left. Example: startDragHeight 300 and a
                            // bottom handle moved 120 down give 420; a top handle moved 120 up
                            // also gives 420.
                            widgetResizeOffset = y - touchDownY;
                            resizeDraggedWidget(widgetResizeDir, dragWidth,
                                    startDragHeight - (int) widgetResizeOffset);
                            break;

                        case 2:
                            widgetResizeOffset = y - touchDownY;
                            resizeDraggedWidget(widgetResizeDir, dragWidth,
                                    startDragHeight + (int) widgetResizeOffset);
                            break;

                        case 3:
                            widgetResizeOffset = x - touchDownX;
                            resizeDraggedWidget(widgetResizeDir,
                                    startDragWidth - (int) widgetResizeOffset, dragHeight);
                            break;

                        case 4:
                            widgetResizeOffset = x - touchDownX;
                            resizeDraggedWidget(widgetResizeDir,
                                    startDragWidth + (int) widgetResizeOffset, dragHeight);
                            break;

                        default:
                            break;
                    }
                } else {
                    // Without a resize, the first move after a down returns false without
                    // consulting ScrollView.
                    if (touchActive) {
                        touchActive = false;
                        return false;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                commitDrop();
                resetDragState();
                break;

            case MotionEvent.ACTION_UP:
                resetDragState();
                break;
        }

        // ScrollView's own interception, which lets it scroll, is used only when the drag manager
        // is neither pending nor active and no resize is in progress.
        if (!isTouchBlocked() && !isScrolling()) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Spare width beyond the cells becomes a 20 px side margin plus equal column gaps when
        // more than 40 px are spare, or is split evenly as margins otherwise. Example: width 720,
        // cellWidth 160 and 4 columns leave 80, so the gap is 40 / 3 = 13 and the margin is 20.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // cell gap changes when config changed
        int dividerWidth;
        dividerWidth = width - cellWidth * GridConfig.columnsPortrait;
        if (dividerWidth > 0) {
            int minLeftMargin = 20;
            if (dividerWidth > minLeftMargin * 2) {
                dividerWidth = dividerWidth - minLeftMargin * 2;
                widthGap = dividerWidth / (GridConfig.columnsPortrait - 1);
                cellLeftMargin = minLeftMargin;
            } else {
                widthGap = 0;
                cellLeftMargin = dividerWidth / 2;
            }
        } else {
            widthGap = 0;
            cellLeftMargin = 0;
        }

        int dividerHeight;
        // Rows follow the same scheme with 32 px reserved and a 12 px top margin. Example: height
        // 1200, cellHeight 200 and 5 rows leave 200, so the gap is 168 / 4 = 42.
        dividerHeight = height - cellHeight * GridConfig.columnsLandscape;
        if (dividerHeight > 0) {
            int minTopMargin = 12;
            if (dividerHeight > 32) {
                dividerHeight = dividerHeight - 32;
                heightGap = dividerHeight / (GridConfig.columnsLandscape - 1);
                cellTopMargin = minTopMargin;
            } else {
                heightGap = 0;
                cellTopMargin = dividerHeight / 2;
            }
        } else {
            heightGap = 0;
            cellTopMargin = 0;
        }

        // minHeight is the visible height without the system bar; the auto-scroll bands and
        // scrollToWidget measure against it.
        minHeight = height - workspace.getCellConfig().systemBarHeight;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content layout is measured with the same specs after ScrollView's own pass.
        widgetLayout.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getGridBottomMax() {
        return gridBottomMax;
    }

    public View getDragTarget() {
        return dragTarget;
    }

    public int getDragLeft() {
        return dragLeft;
    }

    public int getDragTop() {
        return dragTop;
    }

    public void setCellHeight(int height) {
        this.cellHeight = height;
    }

    public void setCellLeftMargin(int cellLeftMargin) {
        this.cellLeftMargin = cellLeftMargin;
    }

    public void setCellTopMargin(int cellTopMargin) {
        this.cellTopMargin = cellTopMargin;
    }

    public void setCellWidth(int width) {
        this.cellWidth = width;
    }

    public void setDragCurX(int dragCurX) {
        this.dragCurX = dragCurX;
    }

    public void setDragCurY(int dragCurY) {
        this.dragCurY = dragCurY;
    }

    public void setDragDownX(int dragDownX) {
        this.dragDownX = dragDownX;
    }

    public void setDragDownY(int dragDownY) {
        this.dragDownY = dragDownY;
    }

    public void setDragHeight(int dragHeight) {
        this.dragHeight = dragHeight;
    }

    public void setDragLeft(int dragLeft) {
        this.dragLeft = dragLeft;
    }

    public void setDragTarget(View dragTarget) {
        this.dragTarget = dragTarget;
    }

    public void setDragTop(int dragTop) {
        this.dragTop = dragTop;
    }

    public void setDragWidth(int dragWidth) {
        this.dragWidth = dragWidth;
    }

    public void setGridBottomMax(int gridBottomMax) {
        this.gridBottomMax = gridBottomMax;
    }

    public void setHeightGap(int heightGap) {
        this.heightGap = heightGap;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setOldLeft(int oldLeft) {
        this.oldLeft = oldLeft;
    }

    public void setOldTop(int oldTop) {
        this.oldTop = oldTop;
    }

    @Override
    public void setOnLongClickListener(android.view.View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        int count = getChildCount();
        for (int j = 0; j < count; j++) {
            getChildAt(j).setOnLongClickListener(longClickListener);
        }
    }

    public void setResizeWidgetInvalidate(boolean resizeWidgetInvalidate) {
        this.resizeWidgetInvalidate = resizeWidgetInvalidate;
    }

    @Override
    public void setSearchViewVisible(boolean enable) {
    }

    @Override
    public void setSlideOutSideContainer(boolean outside) {
    }

    /**
     * Replaces only the field; the view already added as the child stays in the hierarchy.
     */
    public void setWidgetLayout(WidgetScrollLayout layout) {
        this.widgetLayout = layout;
    }

    public void setWidgetResizeDir(int widgetResizeDir) {
        this.widgetResizeDir = widgetResizeDir;
    }

    public void setWidgetResizeOffset(float widgetResizeOffset) {
        this.widgetResizeOffset = widgetResizeOffset;
    }

    public void setWidthGap(int widthGap) {
        this.widthGap = widthGap;
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    public int getDragDownX() {
        return dragDownX;
    }

    public int getDragDownY() {
        return dragDownY;
    }

    public int getDragCurX() {
        return dragCurX;
    }

    public int getDragCurY() {
        return dragCurY;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public int getWidthGap() {
        return widthGap;
    }

    public int getHeightGap() {
        return heightGap;
    }

}
