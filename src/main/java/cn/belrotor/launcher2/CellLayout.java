package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;

import cn.belrotor.launcher2.garden.ScrollContainer;

/**
 * Index-based icon page. Items fill the cells row by row with no gaps: the child at position i sits
 * in column i % cellCountX and row i / cellCountX, so a child's cell index is its child position.
 * The page is both the parent a drag starts from and a drop target; a drag reorders the children.
 */
public class CellLayout extends ViewGroup implements DragParent, DropTarget {
    /** Set while a folder is being made or is open; cleared when the folder closes. */
    public static boolean folderMode;

    private static final int ANIMATION_DURATION = 300;

    public int maxCellCount;
    public int cellCountX;
    public int cellCountY;
    public int cellWidth;
    public int cellHeight;
    public int widthGap;
    public int heightGap;
    public int leftPadding;
    public int topPadding;
    public int extraHeight;
    public int totalHeight;
    public int topOffset;
    public int minCellWidth;
    public int minCellHeight;
    public int rowCount;
    /**
     * Row, counted in this page's rows, where the dock's row would be (a desktop page's row count);
     * it turns a dock position into a page position and back.
     */
    public int firstCellIndex;
    public int resumeFlags;

    LayoutConfig config;
    private CellPosition dragInfo;
    private View touchedView;
    private boolean touchHandled;
    /** 0 normal, 1 editing (the items wobble). */
    private int cellState;
    private int resumeRow;
    private int resumeColumn;
    private boolean resumePending;
    private boolean folderAnimating;
    private final ArrayList<View> removingViews = new ArrayList<View>();
    private final Rect tmpRect = new Rect();

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlwaysDrawnWithCacheEnabled(false);
        setDefaultCellCount(0, 0);
        maxCellCount = cellCountX * cellCountY;
    }

    public CellLayout(Context context, int maxCellCount, int cellCountX, int cellCountY,
            LayoutConfig config) {
        super(context);
        setAlwaysDrawnWithCacheEnabled(false);
        setGridSize(maxCellCount, cellCountX, cellCountY);
        if (config != null) {
            setConfig(config);
        }
    }

    public static int getAnimationDuration() {
        return ANIMATION_DURATION;
    }

    /** Desktop columns; before the grid is worked out, the saved setting (4 if none yet). */
    public static int getColumnCount() {
        if (GridConfig.columnCount > 0) {
            return GridConfig.columnCount;
        }
        LauncherPrefs prefs = LauncherPrefs.getInstance(null);
        return prefs != null && prefs.columnCount > 0 ? prefs.columnCount : 4;
    }

    public static int getCellX(int index) {
        return index % getColumnCount();
    }

    public static int getCellY(int index) {
        return index / getColumnCount();
    }

    public static int cellToIndex(int cellX, int cellY) {
        return cellY * getColumnCount() + cellX;
    }

    /**
     * Takes the grid size from the desktop grid; width and height are the available size (unused
     * here, subclasses may use them). Returns true when the counts changed.
     */
    protected boolean setDefaultCellCount(int width, int height) {
        LauncherPrefs prefs = LauncherPrefs.getInstance(getContext());
        int x = getColumnCount();
        int y = GridConfig.rowCount > 0 ? GridConfig.rowCount
                : (prefs != null && prefs.rowCount > 0 ? prefs.rowCount : 4);
        boolean changed = x != cellCountX || y != cellCountY;
        cellCountX = x;
        cellCountY = y;
        rowCount = y;
        return changed;
    }

    public void setGridSize(int maxCellCount, int cellCountX, int cellCountY) {
        this.maxCellCount = maxCellCount;
        this.cellCountX = Math.max(1, cellCountX);
        this.cellCountY = Math.max(1, cellCountY);
        this.rowCount = this.cellCountY;
    }

    void setConfig(LayoutConfig config) {
        this.config = config;
        refreshConfig();
    }

    /** Re-reads the cell geometry from the config. */
    public void refreshConfig() {
        LayoutConfig c = config;
        if (c == null) {
            return;
        }
        cellWidth = Math.max(c.cellWidth, minCellWidth);
        cellHeight = Math.max(c.cellHeight, minCellHeight);
        widthGap = c.widthGap;
        heightGap = c.heightGap;
        leftPadding = c.leftPadding;
        topPadding = c.topPadding;
        totalHeight = topPadding + cellCountY * cellHeight + (cellCountY - 1) * heightGap
                + extraHeight;
        updateCells();
        requestLayout();
    }

    // ---- items -------------------------------------------------------------------------------

    public int getItemCount() {
        return getChildCount();
    }

    public View getItemAt(int index) {
        if (index < 0 || index >= getChildCount()) {
            return null;
        }
        return getChildAt(index);
    }

    public View getCellChild(int index) {
        return getItemAt(index);
    }

    public boolean isFull() {
        return getItemCount() >= maxCellCount;
    }

    public int indexOfItem(View child) {
        return indexOfChild(child);
    }

    public int indexOfView(View child) {
        return indexOfChild(child);
    }

    public int getItemIndex(View child) {
        return indexOfChild(child);
    }

    /**
     * Puts child at cell index (past the end or -1 appends); relayout recomputes the cells now.
     */
    public void addItem(View child, int index, boolean relayout) {
        LayoutParams lp = toCellParams(child);
        int count = getChildCount();
        if (index < 0 || index > count) {
            index = count;
        }
        lp.setCellIndex(index);
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
            index = Math.min(index, getChildCount());
        }
        addView(child, index, lp);
        if (relayout) {
            updateCells();
        }
    }

    public void addCellView(View child, int index, boolean relayout) {
        addItem(child, index, relayout);
    }

    public void addViewAt(View child, int index, boolean relayout) {
        addItem(child, index, relayout);
    }

    public void addViewAt(View child, int index) {
        addViewAt(child, index, false);
    }

    /**
     * Inserts child at index. When that makes the page hold more than maxCellCount items the last
     * one is taken out and returned, so the caller can move it on; null otherwise.
     */
    public View insertView(View child, int index, boolean relayout) {
        addItem(child, index, false);
        View popped = null;
        if (getChildCount() > maxCellCount) {
            popped = getChildAt(getChildCount() - 1);
            removeView(popped);
        }
        if (relayout) {
            updateCells();
        }
        return popped;
    }

    public View insertItem(View child, int index, boolean relayout) {
        return insertView(child, index, relayout);
    }

    public View insertAndPop(View child, int index, boolean relayout) {
        return insertView(child, index, relayout);
    }

    public boolean removeChildView(View child) {
        if (child == null || child.getParent() != this) {
            return false;
        }
        removingViews.remove(child);
        removeView(child);
        return true;
    }

    public void removeCellView(View child) {
        removeChildView(child);
    }

    public void removeItem(View child) {
        removeChildView(child);
    }

    /** Moves the child at from to position to; the items between shift by one. */
    public void moveView(int from, int to) {
        View v = getItemAt(from);
        if (v == null || from == to) {
            return;
        }
        to = Math.max(0, Math.min(to, getChildCount() - 1));
        detachViewFromParent(from);
        attachViewToParent(v, to, v.getLayoutParams());
        updateCells();
    }

    private LayoutParams toCellParams(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        LayoutParams lp;
        if (p instanceof LayoutParams) {
            lp = (LayoutParams) p;
        } else if (p != null) {
            lp = new LayoutParams(p);
        } else {
            lp = new LayoutParams(0, 1, 1);
        }
        child.setLayoutParams(lp);
        return lp;
    }

    // ---- geometry ----------------------------------------------------------------------------

    /** Cell index under the point (page coordinates), or -1 outside the grid. */
    public int pointToIndex(int x, int y) {
        int stepX = cellWidth + widthGap;
        int stepY = cellHeight + heightGap;
        if (stepX <= 0 || stepY <= 0) {
            return -1;
        }
        int col = (x - leftPadding) / stepX;
        int row = (y - topPadding - topOffset) / stepY;
        if (x < leftPadding || y < topPadding + topOffset || col >= cellCountX || row >= cellCountY) {
            return -1;
        }
        return row * cellCountX + col;
    }

    public int cellIndexAt(int x, int y) {
        return pointToIndex(x, y);
    }

    public int findCellIndex(int x, int y) {
        return pointToIndex(x, y);
    }

    public int getCellLeft(int index) {
        return leftPadding + (index % cellCountX) * (cellWidth + widthGap);
    }

    public int getCellTop(int index) {
        return topPadding + topOffset + (index / cellCountX) * (cellHeight + heightGap);
    }

    /** Pixel position (left, top) of the child's cell in this page. */
    public int[] getChildLocation(View child) {
        int index = indexOfChild(child);
        if (index < 0) {
            return new int[] {child.getLeft(), child.getTop()};
        }
        return new int[] {getCellLeft(index), getCellTop(index)};
    }

    public int[] getCellPosition(View child) {
        return getChildLocation(child);
    }

    /** Column and row of the child's cell, or null when it is not a child. */
    public int[] getCellCoordinates(View child) {
        int index = indexOfChild(child);
        if (index < 0) {
            return null;
        }
        return new int[] {index % cellCountX, index / cellCountX};
    }

    /** Horizontal room between a cell's edge and the next cell, half on each side. */
    public int getLeftOffset() {
        return widthGap / 2;
    }

    public int getTopOffset() {
        return heightGap / 2;
    }

    public int getCellState() {
        return cellState;
    }

    @Override
    public void toParentCoords(View v, int[] coords) {
        int[] loc = getChildLocation(v);
        coords[0] = loc[0];
        coords[1] = loc[1];
    }

    @Override
    public Rect computeDropRect(DragParent dragLayer, View dragView, int x, int y, boolean doSwap) {
        int index = indexOfChild(dragView);
        if (index < 0) {
            return null;
        }
        int left = getCellLeft(index);
        int top = getCellTop(index);
        return new Rect(left, top, left + cellWidth, top + cellHeight);
    }

    // ---- layout ------------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? totalHeight : MeasureSpec.getSize(heightMeasureSpec);
        int cw = MeasureSpec.makeMeasureSpec(Math.max(cellWidth, 0), MeasureSpec.EXACTLY);
        int ch = MeasureSpec.makeMeasureSpec(Math.max(cellHeight, 0), MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cw, ch);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int left = getCellLeft(i);
            int top = getCellTop(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /**
     * Gives every child the cell of its position. A child whose cell changed is marked dirty (to
     * be saved) and positionChanged.
     */
    public void updateCells() {
        boolean changed = false;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = toCellParams(child);
            if (lp.getCellIndex() != i || lp.cellX != i % cellCountX || lp.cellY != i / cellCountX) {
                changed = true;
            }
            if (lp.getCellIndex() != i) {
                lp.setCellIndex(i);
                lp.dirty = true;
                lp.positionChanged = true;
            }
            lp.cellX = i % cellCountX;
            lp.cellY = i / cellCountX;
        }
        // Layout is asked for only when a child has to move, so calling this from onMeasure
        // does not start another layout pass.
        if (changed) {
            requestLayout();
        }
        invalidate();
    }

    public void refreshLayout() {
        updateCells();
    }

    public void relayout(boolean animate) {
        updateCells();
    }

    public void relayoutItems() {
        updateCells();
    }

    public void refresh() {
        updateCells();
    }

    /** Finishes a removeWithAnimation of v: the view leaves the page and the cells close up. */
    public void updateCellsForView(View v) {
        if (removingViews.remove(v)) {
            v.clearAnimation();
            removeView(v);
        }
        updateCells();
    }

    // ---- edit mode ---------------------------------------------------------------------------

    public void startEditing() {
        cellState = 1;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof BubbleTextView) {
                ((BubbleTextView) child).startFlip(i & 1);
            }
        }
    }

    public void stopEditing() {
        cellState = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof BubbleTextView) {
                ((BubbleTextView) child).prepareFold();
                child.invalidate();
            }
        }
    }

    public void enterEditMode() {
        startEditing();
    }

    public void beginEditMode() {
        startEditing();
    }

    public void exitEditMode() {
        stopEditing();
    }

    public void endEditMode() {
        stopEditing();
    }

    public void clearEditMode() {
        stopEditing();
    }

    // ---- touch and drag ----------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX() + getScrollX();
            int y = (int) ev.getY() + getScrollY();
            touchedView = null;
            Rect r = tmpRect;
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child.getVisibility() == VISIBLE) {
                    child.getHitRect(r);
                    if (r.contains(x, y)) {
                        touchedView = child;
                        break;
                    }
                }
            }
            touchHandled = touchedView != null;
            CellPosition info = createDragInfo();
            info.cell = touchedView;
            if (touchedView != null) {
                int index = indexOfChild(touchedView);
                info.cellX = index % cellCountX;
                info.cellY = index / cellCountX;
            }
        }
        return false;
    }

    public boolean isTouchHandled() {
        return touchHandled;
    }

    public View getTouchedView() {
        return touchedView;
    }

    public View getDragView() {
        return touchedView;
    }

    public CellPosition getDragInfo() {
        return dragInfo;
    }

    public CellPosition createDragInfo() {
        if (dragInfo == null) {
            dragInfo = new CellPosition();
        }
        return dragInfo;
    }

    /** The drag starts: the view keeps its cell (hidden by the controller) and stops animating. */
    public void onDragStart(View cell) {
        touchedView = cell;
        cell.clearAnimation();
        createDragInfo().cell = cell;
    }

    public void prepareDrag(View cell) {
        onDragStart(cell);
    }

    @Override
    public void onDragEnter(DragParent source, int x, int y, View dragView, Object touchPoint) {
    }

    @Override
    public void onDragOver(DragParent source, int x, int y, View dragView, Object touchPoint) {
    }

    @Override
    public void onDragExit(DragParent source, int x, int y, View dragView, Object touchPoint) {
    }

    /** The finger rests over a cell: reorders this page or takes the view in from another. */
    @Override
    public boolean acceptDrop(DragParent source, int x, int y, View dragView, Object touchPoint,
            int what) {
        return onDragOver(source, x, y, dragView, touchPoint, what);
    }

    public boolean onDragOver(DragParent source, int x, int y, View dragView, Object touchPoint,
            int state) {
        if (!(source instanceof CellLayout)) {
            return false;
        }
        CellLayout from = (CellLayout) source;
        int fromIndex = from.indexOfView(dragView);
        int toIndex = cellIndexAt(x, y);
        if (fromIndex < 0 || toIndex < 0) {
            return false;
        }
        if (this == from) {
            toIndex = Math.min(toIndex, getItemCount() - 1);
            if (toIndex != fromIndex) {
                moveView(fromIndex, toIndex);
            }
            return false;
        }
        if (isFull()) {
            return false;
        }
        return acceptDrop(from, dragView, Math.min(toIndex, getItemCount()));
    }

    /** Moves dragView from source into this page at index. */
    public boolean acceptDrop(DragParent source, View dragView, int index) {
        CellLayout from = (CellLayout) source;
        from.removeChildView(dragView);
        from.updateCells();
        addItem(dragView, index, true);
        return true;
    }

    @Override
    public void onDropped(DragParent source, int x, int y, View dragView, Object touchPoint) {
        onDrop(source, x, y, dragView, touchPoint);
    }

    public void onDrop(DragParent source, int x, int y, View dragView, Object dragInfo) {
        if (dragView.getParent() == this) {
            toCellParams(dragView).dirty = true;
        }
        if (source instanceof CellLayout && source != this) {
            ((CellLayout) source).updateCells();
        }
        updateCells();
    }

    @Override
    public boolean shouldScrollPage(DragParent parent, View dragView, int direction) {
        return true;
    }

    @Override
    public boolean canEnterTarget(DragParent parent, View view, int direction) {
        return moveToNextPage(parent, view, direction);
    }

    /**
     * Moves the dragged view to the neighbouring page in direction (-1 or 1) of a paged parent;
     * false when there is none. A full page swaps its last item back to the source page.
     */
    public boolean moveToNextPage(DragParent source, View view, int direction) {
        if (!(getParent() instanceof ScrollContainer) || !(source instanceof CellLayout)) {
            return false;
        }
        ScrollContainer pager = (ScrollContainer) getParent();
        if (!pager.moveViewByOffset(this, direction)) {
            return false;
        }
        View next = pager.getScreenView(pager.getNextScreen());
        if (!(next instanceof CellLayout) || next == source) {
            return false;
        }
        CellLayout from = (CellLayout) source;
        CellLayout to = (CellLayout) next;
        view.clearAnimation();
        from.removeChildView(view);
        int index = direction > 0 ? 0 : to.getItemCount() - (to.isFull() ? 1 : 0);
        View popped = to.insertView(view, Math.max(0, index), true);
        if (popped != null) {
            from.addItem(popped, from.getItemCount(), false);
        }
        from.updateCells();
        return true;
    }

    // ---- folders -----------------------------------------------------------------------------

    public void prepareFolder() {
        folderMode = true;
        stopAnimation();
    }

    /**
     * The dragged item rests on target: target becomes a folder holding it (or, when it is a
     * folder already, it opens) and the folder opens so the drag goes on into it.
     */
    public void addFolder(ItemInfo target, BubbleTextView targetView) {
        Launcher launcher = (Launcher) getContext();
        View dragView = DragController.getInstance().getDragView();
        if (dragView == null || dragView == targetView || launcher.isFolderOpen()
                || !(dragView.getTag() instanceof AtomItemInfo)) {
            folderMode = false;
            return;
        }
        FolderInfo folder;
        if (target instanceof FolderInfo) {
            folder = (FolderInfo) target;
        } else if (target instanceof AtomItemInfo) {
            folder = FolderInfo.createFolder(launcher, (AtomItemInfo) target, "");
            launcher.replaceFolderIcon(targetView, folder);
        } else {
            folderMode = false;
            return;
        }
        launcher.getWorkspace().openFolder(folder, targetView, true);
    }

    // ---- animations and caches ---------------------------------------------------------------

    public void removeWithAnimation(BubbleTextView view, int duration) {
        ScaleAnimation s = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        s.setDuration(duration);
        s.setFillAfter(true);
        removingViews.add(view);
        view.startAnimation(s);
    }

    public void stopAnimation() {
        folderAnimating = false;
        clearAnimation();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!removingViews.contains(child)) {
                child.clearAnimation();
            }
        }
        invalidate();
    }

    /** The items zoom in from 1.5x around (pivotX, pivotY) of the page while fading in. */
    private void startZoomIn(float pivotX, float pivotY, Animation.AnimationListener listener) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1.5f, 1f, 1.5f, 1f, pivotX, pivotY));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(ANIMATION_DURATION);
        set.setAnimationListener(listener);
        startAnimation(set);
    }

    public void startEnterAnimation() {
        startZoomIn(getWidth() / 2f, getHeight() / 2f, null);
    }

    public void startZoomAnimation(int pivotX, int pivotY, Animation.AnimationListener listener) {
        startZoomIn(pivotX, pivotY, listener);
    }

    /**
     * Zooms the page around the folder icon at (x, y - top): out of the way while the folder
     * opens, back in when reverse. Started once; stopAnimation allows the next one.
     */
    public void startFolderAnimation(float x, float y, int folderCenterY, int top, boolean reverse,
            Animation.AnimationListener listener) {
        if (folderAnimating) {
            return;
        }
        folderAnimating = true;
        float pivotY = y - top;
        float to = folderCenterY > 0 && pivotY > folderCenterY ? 1.2f : 1.1f;
        AnimationSet set = new AnimationSet(true);
        if (reverse) {
            set.addAnimation(new ScaleAnimation(to, 1f, to, 1f, x, pivotY));
            set.addAnimation(new AlphaAnimation(0.3f, 1f));
        } else {
            set.addAnimation(new ScaleAnimation(1f, to, 1f, to, x, pivotY));
            set.addAnimation(new AlphaAnimation(1f, 0.3f));
            set.setFillAfter(true);
        }
        set.setDuration(ANIMATION_DURATION);
        set.setAnimationListener(listener);
        startAnimation(set);
    }

    public void prepareForScroll() {
        setChildrenDrawingCacheEnabled(true);
        setChildrenDrawnWithCacheEnabled(true);
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    public void releaseCache() {
        setChildrenDrawnWithCacheEnabled(false);
        setChildrenDrawingCacheEnabled(false);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).destroyDrawingCache();
        }
    }

    public void resetState() {
        touchedView = null;
        touchHandled = false;
        folderAnimating = false;
        if (dragInfo != null) {
            dragInfo.cell = null;
        }
    }

    /** Draws the items into canvas; with alpha below 255 they are drawn translucent. */
    public void drawCache(Canvas canvas, int alpha) {
        int a = alpha <= 1 ? 255 : Math.min(alpha, 255);
        if (a < 255) {
            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), a);
        } else {
            canvas.save();
        }
        canvas.translate(-getScrollX(), -getScrollY());
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                canvas.save();
                // As the view tree draws it: at its place, less its own scroll.
                canvas.translate(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
                child.draw(canvas);
                canvas.restore();
            }
        }
        canvas.restore();
    }

    /** Where the next resume zoom starts: a row and column of this page, and flags. */
    public void setResumeInfos(int row, int column, int flags) {
        resumeRow = row;
        resumeColumn = column;
        resumeFlags = flags;
        resumePending = true;
    }

    /** Back on the home screen: the items zoom in from the cell recorded by setResumeInfos. */
    public void resume() {
        releaseCache();
        if (resumePending) {
            float px = leftPadding + resumeColumn * (cellWidth + widthGap) + cellWidth / 2f;
            float py = topPadding + topOffset + resumeRow * (cellHeight + heightGap) + cellHeight / 2f;
            startZoomIn(px, py, null);
        }
        resumePending = false;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 1, 1);
    }

    /** Cell index of a child, with its column and row (cellX, cellY) and save/refresh marks. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public boolean dirty;
        public boolean positionChanged;
        private int cellIndex;

        public LayoutParams(int cellIndex, int spanX, int spanY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.cellIndex = cellIndex;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setCellIndex(int index) {
            this.cellIndex = index;
        }

        public int getCellIndex() {
            return cellIndex;
        }
    }
}
