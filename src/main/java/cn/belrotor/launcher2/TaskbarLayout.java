package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;

import cn.belrotor.launcher2.util.BitmapEffects;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Single-row CellLayout of task icons split into pages of cellsPerPage. The children are laid out
 * side by side across pageCount page widths.
 */
public class TaskbarLayout extends CellLayout {
    private static final AtomItemTimeComparator ITEM_COMPARATOR = new AtomItemTimeComparator();

    private Launcher launcher;
    private TaskScroller scroller;
    private BubbleTextView pressedView;
    private int cellsPerPage;
    public final int animationDuration = 300;
    private int pageCount = 1;

    Handler handler = null;

    public TaskbarLayout(Context context) {
        this(context, null);
    }

    /**
     * Constructor: Create and initialize a new instance of TaskbarLayout
     * @param context the context
     * @param attrs the attribute set
     */
    public TaskbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Function: Launch the intent of the pressed item.
     * @return true if the item was launched
     */
    private boolean launchPressedItem() {
        // Launches only outside task mode.
        if (!Launcher.isTaskMode()) {
            if (this.pressedView != null) {
                final BubbleTextView v = pressedView;
                final ItemInfo item = (ItemInfo) v.getTag();
                final Intent intent = item.getIntent();
                final int[] pos = new int[2];
                v.getLocationOnScreen(pos);
                int left = pos[0];
                int top = pos[1];
                int right = pos[0] + v.getWidth();
                int bottom = pos[1] + v.getHeight();
                // Passes the icon's screen rectangle as the intent source bounds.
                intent.setSourceBounds(new Rect(left, top, right, bottom));
                launcher.launchIntent(intent, item);
                return true;
            }
        }
        return false;
    }

    private void init(Context context) {
        this.minCellWidth = 100;
        this.minCellHeight = 100;
        this.rowCount = 1;
        LauncherPrefs launcherPreferences = LauncherPrefs.getInstance(context);
        // The initial value comes from preferences. setConfig later replaces it with
        // Launcher.taskbarCellCount.
        this.cellsPerPage = launcherPreferences.taskbarCellCount;

        handler = new TaskbarMessageHandler(this, this);
    }

    private static void sortItems(ArrayList<ItemInfo> items) {
        Collections.sort(items, ITEM_COMPARATOR);
    }

    /**
     * Getter method: to get the pageCount
     * @return int: the pageCount
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Function: hide the taskView and launch the selected item.
     */
    public void launchSelected() {
        if (pressedView != null) {
            launcher.hideTaskView();
            launchPressedItem();
        }
    }

    /**
     * Function: load the task items, sort them and add them to this layout.
     */
    public void loadItems() {
        try {
            ArrayList<ItemInfo> iconList = launcher.getModel().getTaskItems();
            // Items are sorted with ITEM_COMPARATOR first, so a child's index follows that order.
            sortItems(iconList);
            int index = 0;
            for (ItemInfo o : iconList) {
                AtomItemInfo item = (AtomItemInfo) o;
                View v = launcher.createItemView(
                        R.layout.application, this, item);
                addItem(v, index, true);
                index++;
            }
            this.pageCount = pageCountFor(index);
        }catch(ConcurrentModificationException e){
            e.printStackTrace();
        }
    }

    /**
     * Function: remove the selected item
     * @return Boolean: the flag to show if success
     */
    public boolean removeSelected() {
        boolean rc = false;
        if (pressedView != null) {
            final BubbleTextView v = pressedView;
            // Removal needs the press to have started on the emblem. Otherwise nothing happens and
            // false is returned.
            if (!v.isEmblemTransparent()) {
                return rc;
            }
            AtomItemInfo item = (AtomItemInfo) v.getTag();
            ComponentName c = item.getIntent().getComponent();
            if (c != null && c.getPackageName() != null) {
                PackageUtils.restartPackage2(launcher, c.getPackageName());
            }
            item.removeFromTasks(launcher);
            animateRemove(v);
            // The removed view is still a child while its animation runs, so one is subtracted.
            // With 4 cells per page, 5 children leave 4 items, which is 1 page.
            pageCount = pageCountFor(this.getChildCount() - 1);
            rc = true;
        }
        return rc;
    }

    /**
     * Function: enter task mode and hide the widget bar
     */
    public void enterTaskMode() {
        // Does nothing unless an icon is pressed.
        if (pressedView != null) {
            beginEditMode();
            Launcher.setTaskMode(true);
            this.scroller.setWidgetbarVisiable(false);
        }
    }

    /**
     * Function: leave task mode and show the widget bar
     */
    public void exitTaskMode() {
        endEditMode();
        this.scroller.setWidgetbarVisiable(true);
    }

    /**
     * Function: clear the pressed view
     */
    public void clearPressed() {
        if (pressedView != null) {
            BubbleTextView t = pressedView;
            // Restores the full emblem alpha after handleTouchDown dimmed it to 128.
            t.setEmblemLTAlpha(255);
            t.invalidate();
            pressedView = null;
        }
    }

    /**
     * Function: add the child view and attach the launcher's listeners
     * @param child the item view
     * @param index the index of the item view
     * @param reload if should be reloaded
     */
    @Override
    public void addItem(View child, int index, boolean reload) {
        super.addItem(child, index, reload);
        // The launcher receives long-click and touch events from every task icon.
        child.setOnLongClickListener(launcher);
        child.setOnTouchListener(launcher);
    }

    /**
     * Function: play the removal animation of the icon.
     * @param v the BubbleTextView
     */
    public void animateRemove(BubbleTextView v) {
        v.clearAnimation();
        // Caches the drawing on a transparent background while it shrinks to nothing around its
        // centre over animationDuration ms.
        v.setWillNotCacheDrawing(false);
        v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        if (v instanceof BubbleTextView) {
            ScaleAnimation s = new ScaleAnimation(1, 0, 1, 0,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
                    .5f);
            s.setDuration(animationDuration);
            s.setAnimationListener(new BubbleRemoveAnimationListener(this, v));
            v.cancelAnimation();
            v.startAnimation(s);
        }
    }

    /**
     * Function: set pressed view when touched
     * @param x the position x of the View
     * @param y the position y of the View
     * @return boolean: if the view has been pressed
     */
    public boolean handleTouchDown(float x, float y) {
        // x and y are taskbar content coordinates, so the caller adds its scroll offset.
        boolean rc = false;
        BubbleTextView v = findItemAt(x, y);
        if (v != null) {
            if (!Launcher.isTaskMode()) {
                DragController.getInstance().setHighlightedView(v);
            } else {
                // Converts to child-local coordinates for the emblem hit test.
                if (v.isTouchOnEmblem(x - v.getLeft(), y - v.getTop())) {
                    v.setEmblemLTAlpha(128);
                    v.invalidate();
                }
            }
            rc = true;
        }
        return rc;
    }

    /**
     * Function: find the icon which was pressed down
     * @param x the position x
     * @param y the position y
     * @return the pressed view, or null
     */
    public BubbleTextView findItemAt(float x, float y) {
        BubbleTextView rc = null;
        int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            // Edges are exclusive, and the last matching child wins. A miss leaves pressedView as
            // it was until clearPressed runs on UP or CANCEL.
            if (x > child.getLeft() && x < child.getRight() && y > child.getTop()
                    && y < child.getBottom() && child instanceof BubbleTextView) {
                rc = (BubbleTextView) child;
                pressedView = rc;
            }
        }
        return rc;
    }

    /**
     * Function: get the number of pages needed for the given item count
     * @param count the item count
     * @return the page count, at least 1
     */
    public int pageCountFor(int count) {
        // Ceiling division with a minimum of 1. With 4 per page, 0 gives 1, 4 gives 1 and 5 gives
        // 2. cellsPerPage must be above 0, or this throws ArithmeticException.
        int pageCount = count % cellsPerPage == 0 ? count / cellsPerPage : (count / cellsPerPage) + 1;
        pageCount = pageCount >= 1 ? pageCount : 1;
        return pageCount;
    }

    /**
     * Function: if intercept the touch event
     * @param ev the MotionEvent
     * @return boolean: if the flag to intercept
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Consume all events
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int tiW = BitmapEffects.getIconWidth();
        // Spacing comes from the scroller width, not this view's width. A page's free width is
        // split into cellsPerPage+1 equal gaps, and the leftover pixels go half before the first
        // icon and the rest after the last.
        int refSpaceW = scroller.getWidth() - cellsPerPage * tiW;
        int spaceW = refSpaceW / (cellsPerPage + 1);
        int spaceSur = refSpaceW % (cellsPerPage + 1) / 2;
        int spaceSpare = refSpaceW % (cellsPerPage + 1) - spaceSur;
        int left = spaceSur + spaceW + (tiW - this.cellWidth) / 2;
        
        int maxHeight = b - t;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childHeight = child.getMeasuredHeight();
                int childWidth = child.getMeasuredWidth();
                // Centres each child vertically in the row.
                int top = (maxHeight - childHeight) >> 1;

                child.layout(left, top, left + childWidth, top + childHeight);

                left += tiW + spaceW;
                // After each full page, skip the trailing leftover, the next leading leftover and
                // one gap, so every page starts at the same offset. With width 480, 4 icons of 72
                // gives spaceW 38 and leftovers 1 and 1, so a page advances 4*110+40 = 480.
                if ((i + 1) % cellsPerPage == 0) {
                    left += spaceSur + spaceSpare + spaceW;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure because it reads getMeasuredHeight.
        updateHeight();
        refreshLayout();
    }

    @Override
    void setConfig(LayoutConfig config) {
        super.setConfig(config);
        // totalHeight is read by TaskScroller.onMeasure as the scroller's own height.
        this.totalHeight = this.cellHeight + this.extraHeight;
        this.cellsPerPage = Launcher.taskbarCellCount;
        setGridSize(Launcher.taskbarCellCount * 1, Launcher.taskbarCellCount, 1);
        refreshLayout();
    }

    /**
     * set the Launcher
     * @param launcher the launcher
     */
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * set the TaskScroller
     * @param scroller the TaskScroller
     */
    public void setTaskScroller(View scroller) {
        this.scroller = (TaskScroller) scroller;
    }

    void updateHeight() {
        int scale = 0;
        if (this.launcher != null) {
            int height = this.launcher.getResources().getDisplayMetrics().heightPixels;
            // Adds (height-800)/10 only for display heights strictly between 800 and 900. A height
            // of 854 adds 5.
            if (height > 800 && height < 900)
                scale = (int) ((height - 800) / 10);
        }
        this.topOffset = scale +(getMeasuredHeight() - this.cellHeight) / 1;
    }

    public Launcher getLauncher() {
        return launcher;
    }

    /** Height of the strip the task view slides up to show. */
    public int getBarHeight() {
        return totalHeight > 0 ? totalHeight : getHeight();
    }

    /** Bubbles whose removal animation has ended but that are not taken out yet. */
    public int getAnimatingCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == GONE) {
                count++;
            }
        }
        return count;
    }

    /** Takes out a bubble whose removal animation has ended; the rest close up. */
    public void removeBubble(BubbleTextView view) {
        if (view == pressedView) {
            pressedView = null;
        }
        removeChildView(view);
        updateCells();
        pageCount = pageCountFor(getChildCount());
    }

    public void clearItems() {
        pressedView = null;
        removeAllViews();
        pageCount = 1;
    }

    /** The task view is gone: no icon stays pressed and edit (task) mode ends. */
    public void onTaskViewHidden() {
        clearPressed();
        if (Launcher.isTaskMode()) {
            exitTaskMode();
            Launcher.setTaskMode(false);
        }
    }
}
