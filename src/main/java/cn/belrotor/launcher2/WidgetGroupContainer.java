/*
 * Lays out a horizontal strip of widget pages below an optional search bar, scrolls between them
 * by touch, and lets a held widget be dragged, resized and dropped onto grid cells. The search bar
 * is added as the first child before any page, so every page index goes through getPageAt, which
 * adds one. A drag runs in order: detachWidget calls setDraggedView and then beginDrag, touch
 * handling and updateDropCell track the target cell, finishDrop places the item, and finishDrag
 * saves every item whose isFixed mark was set. onMeasure derives the cell gaps and margins that
 * the drop-target drawing reads. computeScroll either follows the Scroller during a page snap or
 * eases the scroll toward scrollPosX while the finger drags.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Scroller;

import cn.belrotor.fmquicksearch.ui.SearchView;
import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.ui.ios.IosPageEffect;
import cn.belrotor.launcher2.util.AppWidgetUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Paged container that holds the widgets (app widgets and others).
 * Handles reorder/resize/drop, page swiping and gesture scrolling.
 */
public class WidgetGroupContainer extends ViewGroup implements WidgetContainer {

    private final String logTag = "WidgetGroupContainer";

    // height taken by the search bar on top of the pages
    public static int searchBarOffset;
    // rows that do not fit into the page height
    public static int overflowRows = 0;

    /**
     * Receives the delayed edge-scroll message posted by scheduleEdgeScroll; init creates it as a
     * ContainerHandler bound to this container.
     */
    private Handler delayHandler;
    /**
     * What code the edge-scroll message carries; the message's arg1 holds the edge zone, and
     * finishDrop removes any pending one.
     */
    private static final int HANDLE_SHOW_PAGE_INDICATOR_DELAY = 101;

    /**
     * True while no edge-scroll message is pending. Posting one clears it, and it is set again
     * when the finger returns to the middle zone or scrollToEdgePage moves a page, so a finger
     * held at an edge posts at most one message per delay.
     */
    private boolean edgeReady = true;
    /**
     * Milliseconds a drag must stay in an edge zone before the queued message is delivered.
     */
    private static final int DELAY_DURATION = 550;

    // true if the dragged item has no place on the current page
    private boolean cellInvalid = false;

    /**
     * Cleared by clearDragState while the drag manager animates, and set again by completeDrop.
     */
    boolean dropAllowed = true;

    private Context context;

    /**
     * Handle chosen by dragController.hitTestHandle on touch down; 0 means none, and values 1 to 4
     * select which branch of the move handling in onInterceptTouchEvent resizes the widget.
     */
    private int resizeHandle = 0;

    // the width of drag widget
    private int dragWidth;
    // the height of drag widget
    private int dragHeight;

    /**
     * Finger position where the drag began; getDropCell and drawDragPreview measure the drag
     * distance from this point.
     */
    private int dragDownX;
    private int dragDownY;

    /**
     * Page-relative top-left corner of the dragged item, set from outside through setDragLeft and
     * setDragTop; dispatchDraw adds the origin page's offset before drawing.
     */
    private int dragLeft;
    private int dragTop;
    /**
     * Current finger position during a drag. X can run past one page width or below zero, so
     * getDropCell and drawDragPreview fold it with the modulo of pageWidth.
     */
    private int dragCurX;
    private int dragCurY;

    /**
     * Finger movement along the resize axis since the handle went down; drawWithDropZone receives
     * it so the resize frame follows the finger.
     */
    private float resizeDelta = 0.0F;
    /**
     * Touch point where the resize handle was pressed, shifted up by searchBarOffset when the
     * search bar shows.
     */
    private float resizeDownX;
    private float resizeDownY;
    /**
     * Size of the dragged view when the handle was pressed; each move adds or subtracts
     * resizeDelta from this start size, not from the current size.
     */
    private int resizeStartWidth;
    private int resizeStartHeight;

    /**
     * Horizontal span of the dragged item, captured in beginDrag and used to size the preview
     * frame in drawDragPreview.
     */
    private int spanX;

    /**
     * Smallest spans a resizable widget allows, computed in setDraggedView from minResizeWidth and
     * minResizeHeight; resizeDraggedWidget never lets the spans drop below it.
     */
    private int[] minSpan;

    /**
     * Set false once a top or left resize moves the item's cell; dispatchDraw then draws the frame
     * at the saved position instead of at dragLeft and dragTop.
     */
    private boolean livePosition = true;
    // saved drag position
    private int savedDragLeft;
    private int savedDragTop;

    // the cell that original stored
    private int originalCellX;
    /**
     * finishDrop writes these back, together with the origin page, when the drag ends over no
     * vacant cell.
     */
    private int originalCellY;

    /**
     * Target cell on the current page, updated by updateDropCell and moved by top or left resizes;
     * drawDropTarget and finishDrop read it.
     */
    private int cellX;
    private int cellY;

    /**
     * Exact size from the last onMeasure; every page is this wide, so page n begins at n *
     * pageWidth in scroll coordinates.
     */
    private int pageWidth;
    private int pageHeight;

    /**
     * Cell size in pixels, read once in init from the workspace cell dimension resources.
     */
    private int cellWidth;
    private int cellHeight;

    /**
     * Set by onMeasure from the space left over after the cells; drawDropTarget places the target
     * at margin + cell * (size + gap).
     */
    private int cellLeftMargin = 0;
    private int cellTopMargin;
    private int widthGap;
    private int heightGap;

    /**
     * Scroll limits captured when a horizontal scroll starts; onTouchEvent lets movement past them
     * go at half speed when the matching elastic flag is set.
     */
    private int minScrollX;
    private int maxScrollX;

    // search bar related
    private View searchBar;
    /**
     * Package-visible so the listeners built in initSearchBar can read and clear the query.
     */
    EditText searchText;
    ImageButton searchClearButton;
    /**
     * Pixel height of the search bar from search_edit_height, never below 22.
     */
    private int searchBarHeight;
    /**
     * Reused by layoutSearchBar to read the bar's hit rectangle without allocating each frame.
     */
    private Rect searchBarRect = new Rect();
    // search bar related end

    private int dragOriginPage = 0;
    /**
     * Owning workspace; receives overscroll, wallpaper taps, screen changes and the page indicator
     * state.
     */
    Workspace workspace;
    /**
     * Shared drag manager from WidgetDragManager.getInstance; holds the drag flags and draws
     * frames and drag images.
     */
    WidgetDragManager dragController;

    /**
     * View being dragged; changed only through setDraggedView, which hides it, while beginDrag
     * frees its grid cells.
     */
    View draggedView;

    // the start page to display
    private int startPage = 0;

    // helper arrays for page layout
    private int[] pageStarts;
    /**
     * Per-child caches where -1 marks an entry not yet computed; they stay null until
     * setPageSpacing calls resetPageCaches, and getPageStart and getPageCenter then fill them
     * lazily.
     */
    private int[] pageCenters;
    private int[] scaledPageStarts;

    /**
     * Gap between pages used by getPageStart and computePageFraction; setting it clears the
     * caches.
     */
    private int pageSpacing;

    /**
     * Lowest page a snap may target; snapToPage and computeScroll clamp to it.
     */
    private int minPage = 0;
    private int currentPage = 0;
    /**
     * Page of a snap in progress, or -1 when none; after the Scroller finishes, computeScroll
     * derives currentPage from the scroll position and resets this to -1.
     */
    private int targetPage = -1;

    /**
     * MOVING while the finger drags the pages; dispatchDraw then draws the two pages around the
     * scroll position instead of only the current one.
     */
    static final int SCROLL_STATE_IDLE = 0;
    static final int SCROLL_STATE_MOVING = 1;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Drives animated snaps; it uses scrollInterpolator, which snapToPage tunes for each snap.
     */
    private Scroller scroller;
    /**
     * Position the content is heading for; touch moves change it and computeScroll eases the real
     * scroll toward it.
     */
    private float scrollPosX;

    private SpringInterpolator scrollInterpolator;

    /*
     * The lower the faster the scroller will decelerate
     */
    private static final float scrollDecay = (float) (0.016 / Math.log(0.25));

    /**
     * Time in seconds, from nanoTime divided by 1E9, of the last scroll step; every jump of the
     * scroll resets it so the next decay step measures only the time since. scrollDecay above
     * works out to about -0.0115 seconds.
     */
    private float lastFrameTime;

    /**
     * From ViewConfiguration: the slop decides when a move counts as scrolling, and the fling
     * velocity caps computeCurrentVelocity.
     */
    private int touchSlop;
    private int maxFlingVelocity;

    /**
     * Last position of the active pointer; interception measures the slop from it, and each move
     * in onTouchEvent scrolls by the change since it.
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * X where the horizontal scroll began; slideDelta = pressStartX - x is the total travel,
     * positive when the finger moves left.
     */
    private float pressStartX;
    private float slideDelta;
    /**
     * X of the first touch down; on release a travel of more than 80 px from it can push the
     * scroll before the page is chosen.
     */
    private int downX;

    /**
     * True from touch down until the first move past the slop cancels the current page's long
     * press, so the cancel runs once per gesture.
     */
    private boolean longPressPending = true;

    /**
     * Obtained lazily by trackVelocity and recycled when a gesture ends.
     */
    private VelocityTracker velocityTracker;

    /**
     * Pointer whose motion drives scrolling; -1 between gestures.
     */
    private int activePointerId = -1;

    /**
     * The elastic flags allow half-speed overscroll past the first and last page; slideOutEnabled
     * instead passes drags beyond the edge pages to the workspace.
     */
    private boolean elasticLeft = true;
    private boolean elasticRight = true;
    private boolean slideOutEnabled = false;

    /**
     * Last offset passed to notifyScrollChanged; dispatchDraw skips the call while the offset is
     * unchanged unless needsRedraw forces it.
     */
    private int lastOffsetX = -1;
    private boolean needsRedraw = false;

    /**
     * Applied to each page in addPage and to each placed widget in prepareChildView.
     */
    private OnLongClickListener longClickListener;
    public float density;

    /**
     * At exactly 1.0 getPageStart uses pageStarts; any other value switches to scaledPageStarts
     * and scales widths in getScaledWidth.
     */
    private float pageScale = 1.0f;

    /**
     * Bits OR-ed into pendingUpdates by beginDrag and finishDrop; firstSlot is also the child
     * offset of page 0 used by getPageAt.
     */
    private final int firstSlot = 1;
    private final int secondSlot = 2;
    /**
     * Bit set of requested updates; requestUpdate runs updateTask at once only while this is zero.
     */
    int pendingUpdates = 0;

    private final Runnable updateTask = new InvalidateRunnable(this);

    /**
     * The context is stored before init because init, initSearchBar and addPage all read it.
     */
    public WidgetGroupContainer(Context context, Workspace workspace) {
        super(context);
        this.context = context;

        this.workspace = workspace;
        init();
    }

    /**
     * Empty page indices arrive in descending order, so removing one never shifts an index still
     * to be removed. adjustPagesAfterRemoval runs while the views still exist, moving currentPage
     * back by the number of removed pages at or before it. The last list entry is the lowest
     * removed index, so updatePageIndices renumbers from there upward.
     */
    private void removeEmptyPages() {
        final List<Integer> emptyPageIndicesToRemove = findEmptyPages();

        if (emptyPageIndicesToRemove != null && emptyPageIndicesToRemove.size() != 0) {
            // True only when every page is empty; for example three empty pages with the search
            // bar hidden give [2, 1, 0], pages 2 and 1 go and page 0 stays.
            final boolean shouldKeepFirstPage =
                emptyPageIndicesToRemove.size() == getPageCount();
            adjustPagesAfterRemoval(emptyPageIndicesToRemove);
            for (Integer pageNo : emptyPageIndicesToRemove) {
                int index = pageNo;
                if (shouldKeepFirstPage && index == 0) {
                    // do not remove the zero page.
                    continue;
                }
                removeEmptyPage(index);
            }
            // refresh the page indices
            updatePageIndices(emptyPageIndicesToRemove.get(
                emptyPageIndicesToRemove.size() - 1));
        }
        // Runs even when nothing was removed, so the page indicator is refreshed after every call.
        scheduleRelayout();
    }

    /**
     * Collects the indices of the empty pages, from the last page to the first.
     */
    private List<Integer> findEmptyPages() {
        // The list is built from the last page to the first, which removeEmptyPages relies on.
        List<Integer> emptyPages = new ArrayList<Integer>(8);
        for (int i = getPageCount() - 1; i > -1; i--) {
            if (((WidgetGroupLayout) getPageAt(i)).getChildCount() == 0) {
                emptyPages.add(Integer.valueOf(i));
            }
        }
        // With the search bar shown and every page empty, the last entry, page 0, is dropped, so
        // page 0 is not removed.
        if (!Launcher.isSearchBarHidden() && emptyPages.size() == getPageCount()) {
            emptyPages.remove(emptyPages.size() - 1);
        }
        return emptyPages;
    }

    /**
     * Posts redraws of this container and of the workspace, so each scroll step from computeScroll
     * appears in both.
     */
    private void invalidateAll() {
        postInvalidate();
        workspace.postInvalidate();
    }

    /**
     * Records the start of a drag and frees the item's grid cells. It must follow setDraggedView,
     * since it reads draggedView's layout params and parent. Freeing the cells lets the item's own
     * cells count as vacant for updateDropCell and hasCollisionAt; setDraggedView(null) marks them
     * occupied again.
     */
    final void beginDrag() {
        dragController.addFlags(8);

        requestUpdate(firstSlot);

        // dispatchDraw shifts the drag frame by pageWidth times this page, and finishDrop returns
        // the item here when the drop cell is invalid.
        dragOriginPage = currentPage;
        WidgetLayoutParams lp =
            (WidgetLayoutParams)draggedView.getLayoutParams();

        cellX = lp.cellX;
        cellY = lp.cellY;
        spanX = lp.spanX;

        originalCellX = cellX;
        originalCellY = cellY;

        // Free the cells of the dragged view on its page
        ((WidgetGroupLayout) draggedView.getParent()).getMapGrid()
                .markFree(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
    }

    /**
     * Allocates one entry per child, all -1 for not computed. The search bar is a child too, so
     * the arrays hold one more entry than there are pages.
     */
    private void resetPageCaches() {
        final int childCount = getChildCount();
        if (childCount == 0) {
            pageStarts = null;
            pageCenters = null;
            scaledPageStarts = null;
        } else {
            pageStarts = new int[childCount];
            pageCenters = new int[childCount];
            scaledPageStarts = new int[childCount];

            // init all the buffer
            for (int i = 0; i < childCount; ++i) {
                pageStarts[i] = -1;
                pageCenters[i] = -1;
                scaledPageStarts[i] = -1;
            }
        }
    }

    private void onGestureEnd() {
    }

    /**
     * Nulls the field so trackVelocity obtains a fresh tracker for the next gesture.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // reset the status of the resize flags and cached data
    private void resetTouchState() {
        // Clearing setDragging makes isScrolling false, which ends the resize branch in
        // onInterceptTouchEvent.
        resizeHandle = 0;
        resizeDelta = 0.0F;
        resizeDownX = 0.0F;
        resizeDownY = 0.0F;
        livePosition = true;
        resizeStartWidth = 0;
        resizeStartHeight = 0;

        savedDragLeft = 0;
        savedDragTop = 0;

        dragController.setDragging(false);
    }

    /**
     * Passes the negated distance as the workspace's overscroll; onTouchEvent calls it with a
     * positive slideDelta when the finger drags left past the last page. Nothing happens while a
     * drag is shown.
     */
    private void scrollWorkspaceBy(float overscrollX) {
        if (!dragController.isShowing()) {
            workspace.setOverscrollX(-overscrollX);
            workspace.invalidate();
        }
    }

    /**
     * Passes the distance unchanged; onTouchEvent calls it with -slideDelta, which is positive,
     * when the finger drags right past the first page.
     */
    private void scrollWorkspaceLeftBy(float overscrollX) {
        if (!dragController.isShowing()) {
            workspace.setOverscrollX(overscrollX);
            workspace.invalidate();
        }
    }

    /**
     * Clamps the page to [minPage, pageCount - 1], stores it in targetPage and scrolls from the
     * current position to page * width. Duration is 400 ms per page width of travel, held between
     * 200 and 800 ms: with width 480, a travel of 720 px takes 600 ms, 120 px gives 100 and is
     * raised to 200, and 1440 px gives 1200 and is cut to 800.
     */
    private void snapToPage(int whichPage, int velocity, boolean settle) {
        int duration = 200;
        final int page = targetPage = Math.max(minPage, Math.min(whichPage,
                getPageCount() - 1));
        final int screenWidth = getWidth();
        final int startX = getScrollX();
        final float delta = page * screenWidth - startX;

        // A running animation is aborted so the new snap starts from the scroll position reached
        // so far.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        // A fling shapes the interpolator from the release velocity; other snaps use its default
        // curve.
        if (settle) {
            scrollInterpolator.updateFromVelocity(velocity);
        } else {
            scrollInterpolator.reset();
        }

        final int time = (int) (Math.abs(delta) / screenWidth * 400.0F);
        if (time >= 200) {
            if (time > 800) {
                duration = 800;
            } else {
                duration = time;
            }
        }

        awakenScrollBars(duration);
        scroller.startScroll(startX, 0, (int) delta, 0, duration);
        invalidate();
    }

    /**
     * Init the searchbar
     *
     * @param context The context of the screen.
     */
    private void initSearchBar(Context context) {
        // A bar of 48 px gets 24 px text, since the text size is half the bar height in pixels.
        searchBarHeight =
            context.getResources().getDimensionPixelSize(R.dimen.search_edit_height);
        // Heights at or below 22 px become 22.
        searchBarHeight = searchBarHeight <= 22 ? 22 : searchBarHeight;
        LayoutInflater mInflater = LayoutInflater.from(this.context);
        // add edit search bar to the screen
        searchBar = mInflater.inflate(R.layout.widget_search_text,
                this, false);
        searchText = (EditText)searchBar.findViewById(R.id.search_src_text);
        searchText.setHint(this.context.getResources().
                getString(R.string.search_web_default));
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                searchBarHeight / 2.0f);
        searchText.setBackgroundDrawable(null);
        searchText.addTextChangedListener(
                new SearchTextWatcher(this));
        searchText.setOnKeyListener(new EnterKeyListener(this));
        searchText.setOnFocusChangeListener(
                new WidgetFocusListener(this));

        searchClearButton = (ImageButton)searchBar.findViewById(
                R.id.search_clear_text);
        searchClearButton.setOnClickListener(new ClearTextClickListener(this));
        searchClearButton.setVisibility(View.INVISIBLE);
        // Hidden until setSearchViewVisible shows it.
        searchBar.setVisibility(View.GONE);
        // Added before any page, which is why getPageAt and getPageCount offset by one.
        addView(searchBar);
    }

    private void forwardTouchToWorkspace(MotionEvent ev, final int activePointerId) {
        // Relies on activePointerId having been set by the last touch down.
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);

        // The lift position of the active pointer is sent to the workspace as a wallpaper tap.
        workspace.sendWallpaperTap((int)x, (int)y);
    }

    void setKeyboardVisible(View view, boolean visible) {
        InputMethodManager mgr = (InputMethodManager)getContext().
            getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the soft keyboard for the view, or hides it through the view's window token;
        // nothing happens when the service is unavailable.
        if (mgr != null) {
            if (visible){
                mgr.showSoftInput(view, 0);
            } else {
                mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void adjustPagesAfterRemoval(List<Integer> emptyPageIndicesToRemove) {
        // If every page is listed, the workspace jumps without animation to the next screen.
        // Otherwise the current page moves back by the count of removed indices at or before it:
        // current page 3 with pages 4, 2 and 1 removed gives page 1.
        if (emptyPageIndicesToRemove == null ||
                emptyPageIndicesToRemove.size() == 0) {
            return;
        }

        if (emptyPageIndicesToRemove.size() == getPageCount()) {
            workspace.scrollToScreenNoAnim(workspace.getCurrentScreen() + 1);
        } else {
            int removedPagesBeforeCurrent = 0;
            for (Integer index : emptyPageIndicesToRemove) {
                if (index.intValue() <= currentPage) {
                    removedPagesBeforeCurrent++;
                }
            }
            int newCurrentPage = currentPage - removedPagesBeforeCurrent;
            setCurrentScreen(newCurrentPage >= 0 ? newCurrentPage : 0);
        }
    }

    private void slideToPreviousPage(boolean sliding, int scrollX) {
        // Ends a first-page overscroll. When sliding, the workspace moves to the previous screen
        // with its scroll set from the width and the finger's offset, so it continues from where
        // the finger left it. In every case that passes the first check, screen caches are cleared
        // and the pages snap back to page 0.
        if (sliding && dragController.isShowing()) return;
        workspace.setOverscrollX(0.0F);
        if (sliding) {
            workspace.setScrollXCompat(-getWidth() + scrollX);
            workspace.scrollToScreenNoAnim(workspace.getCurrentScreen() - 1);
        }

        workspace.clearScreenCaches();

        snapToPage(0, 0, false);
    }

    private void trackVelocity(MotionEvent ev) {
        // Created on the first event of a gesture; every event of the gesture is added.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void slideToNextPage(boolean sliding, int scrollX) {
        // Mirror of slideToPreviousPage for the last page: when sliding, the workspace moves to
        // the next screen, and the pages snap back to the last page.
        if (sliding && dragController.isShowing()) return;
        workspace.setOverscrollX(0.0F);
        if (sliding) {
            workspace.setScrollXCompat(-getWidth() + scrollX);
            workspace.scrollToScreenNoAnim(workspace.getCurrentScreen() + 1);
        }

        workspace.clearScreenCaches();

        snapToPage(getPageCount() - 1, 0, false);
    }

    /**
     * Keeps the bar's current top and places it 14 px right of l; computeScroll passes
     * getScrollX() in iOS style, so the bar stays on screen as the pages scroll under it.
     */
    private void layoutSearchBar(int l, int t) {
        View v = searchBar;
        Rect searchRect = searchBarRect;
        v.getHitRect(searchRect);
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        final int left = l + 14;
        int top = searchRect.top;
        v.layout(left, top, left + width, top + height);
    }

    /**
     * When new view added to our widget group, make sure it should have the
     * correct property that we would like to have.
     *
     * @param view Newly added view to the widget group.
     */
    private void prepareChildView(View view) {
        // Each placed widget gets the container's long-click listener and no haptic feedback.
        view.setHapticFeedbackEnabled(false);
        view.setOnLongClickListener(longClickListener);
    }

    /**
     * Swaps the dragged view. The previous view has its cells marked occupied again on its page
     * and becomes visible. The new view's measured size is recorded, the manager builds its drag
     * image, and the view is hidden so only the image draws. For resizable app widgets on SDK 12
     * or later, minSpan is computed from the provider's minimum resize size. Passing the current
     * view again only changes the flags.
     */
    void setDraggedView(View view) {
        if (view != null) {
            dragController.addFlags(4);
        } else {
            dragController.removeFlags(~4);
        }
        if (view != draggedView) {
            // Bitmaps of the old drag image are released before a new one is built.
            dragController.recycleBitmaps();
            if (draggedView != null) {
                WidgetLayoutParams lp =
                    (WidgetLayoutParams)draggedView.getLayoutParams();
                WidgetGroupLayout parent =
                    (WidgetGroupLayout)(draggedView.getParent());
                parent.getMapGrid().markOccupied(lp.cellX, lp.cellY, lp.spanX,
                        lp.spanY);
                draggedView.setVisibility(View.VISIBLE);
                draggedView = null;
            }
            // With null this ends the drag; with a view it starts a new one.
            draggedView = view;
            if (view != null) {
                dragWidth = view.getMeasuredWidth();
                dragHeight = view.getMeasuredHeight();
                WidgetLayoutParams lp = (WidgetLayoutParams)view.getLayoutParams();
                dragController.startDrag(view, dragWidth,
                        dragHeight, lp.spanX, lp.spanY);

                view.setVisibility(View.GONE);
                if (view instanceof LauncherAppWidgetHostView
                        && PackageUtils.getSdkVersion() >= 12) {
                    final AppWidgetProviderInfo info =
                        ((LauncherAppWidgetHostView)draggedView).getAppWidgetInfo();
                    if (info != null && info.resizeMode != AppWidgetProviderInfo.RESIZE_NONE) {
                        minSpan = computeSpan(info.minResizeWidth, info.minResizeHeight);
                    }
                }
            }
        }
    }

    /**
     * Translates the page index into the screen index stored for the items:
     * -100 - index.
     *
     * @param originalIndex The page index, starting from 0.
     */
    public static int negateIndex(int originalIndex) {
        // The mapping is its own inverse: 0 gives -100, 2 gives -102, and -102 gives back 2.
        return - 100 - originalIndex;
    }

    private int getScaledWidth(View v) {
        int width = v.getMeasuredWidth();
        // Negative measured widths count as 0, and the result is rounded: 480 at scale 0.9 gives
        // 432.
        return (int) ((width < 0 ? 0 : width) * pageScale + 0.5f);
    }

    public static int negateIndexSafe(int index) {
        // Same mapping as negateIndex, except -1 gives 0; placeWidget uses it to turn a stored
        // screen back into a page index, so -102 gives 2.
        return - 100 - (index == -1 ? -100 : index);
    }

    /**
     * Starts a search for the text typed into the search box.
     *
     * @param actionId The ID of the editor action, not used.
     */
    final boolean submitSearch(int actionId) {
        // Returns true only for a non-empty query, so the action is consumed; an empty query
        // returns false and leaves the action to the editor. An encoding failure is logged and the
        // action is still consumed.
        boolean eatActionAnyway = false;
        String query = searchText.getText().toString();
        if (query.length() > 0) {
            try {
                SearchView.startSearch(getContext(), query);
                setKeyboardVisible(searchText, false);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            eatActionAnyway = true;
        }
        return eatActionAnyway;
    }

    /**
     * Get the zone of edge.
     *
     * @param dragX The current touch X point.
     */
    private int getEdgeZone(int dragX) {
        // Zones are 60 px wide: with pageWidth 480, x of 30 gives -1, x of 430 gives 1 and x of
        // 240 gives 0.
        if (dragX < 60) {
            return -1;
        } else if (dragX > pageWidth - 60) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Call this method when drag.
     *
     * @param zone Indicated the edge zone that the drag item in.
     */
    private void scheduleEdgeScroll(int zone) {
        // Entering an edge zone queues one message with the zone in arg1, delivered after
        // DELAY_DURATION. Returning to the middle zone cancels it and allows a new one. Further
        // moves inside the same zone post nothing more.
        if (zone != 0 && edgeReady) {
            Message msg = Message.obtain(delayHandler,
                    HANDLE_SHOW_PAGE_INDICATOR_DELAY, zone, 0);
            edgeReady = false;
            delayHandler.sendMessageDelayed(msg, DELAY_DURATION);
        } else if (!edgeReady && zone == 0) {
            delayHandler.removeMessages(HANDLE_SHOW_PAGE_INDICATOR_DELAY);
            edgeReady = true;
        }
    }

    /**
     * Syncing all the child(WidgetGroupLayout)'s index-> the order in widget group,
     * and all the widgets and their layout parameters.
     *
     * @param from The position to begin syncing from.
     */
    private void updatePageIndices(int from) {
        // Pages below from keep their numbers. For example, after removing pages 1 and 2 of five,
        // the old pages 3 and 4 become pages 1 and 2, and their items get screens -101 and -102.
        final int pageCount = getPageCount();
        for (int i = from; i < pageCount; ++i) {
            WidgetGroupLayout page = (WidgetGroupLayout)getPageAt(i);
            page.setIndex(i);
            int num = page.getChildCount();
            int realScreen = negateIndex(i);
            for (int j = 0; j < num; ++j) {
                WidgetLayoutParams lp =
                    (WidgetLayoutParams)page.getChildAt(j).getLayoutParams();
                lp.screen = realScreen;
                // Marking the items fixed makes finishDrag persist the renumbered screens.
                lp.isFixed = true;
            }
        }
    }

    /**
     * Helper method to get the start offset of the specified page.
     *
     * @param index The page number, follows after child index.
     */
    private int getPageStart(int index) {
        // Uses the cache that matches pageScale. On a miss it starts at page 0's centered left and
        // adds each following child's width plus pageSpacing; with no padding, 480 px children and
        // no spacing, index 2 starts at 960. The result is stored only when the caches exist.
        int pageStart = 0;
        int[] pageStarts = null;

        if (Float.compare(pageScale, 1.0f) == 0) {
             pageStarts = this.pageStarts;
        } else {
            pageStarts = scaledPageStarts;
        }

        if (pageStarts != null && pageStarts[index] != -1) {
            pageStart = pageStarts[index];
        } else if (getChildCount() != 0) {
            pageStart = getPageCenter(0);

            for (int i = 0; i < index; ++i) {
                pageStart = getChildAt(i + 1).getMeasuredWidth() + pageSpacing + pageStart;
            }

            // saving to the cache
            if (pageStarts != null) {
                 pageStarts[index] = pageStart;
             }
        }

        return pageStart;
    }

    private int getPageCenter(int index) {
        // Left offset that centers the child inside the padded width: width 480, padding 10 on
        // each side and a 400 px child give (480 - 20 - 400) / 2 + 10 = 40.
        int pageCenter = 0;

        if (pageCenters != null && pageCenters[index] != -1) {
            pageCenter = pageCenters[index];
        } else {
            // subtract the padding to get the available size
            pageCenter = (getMeasuredWidth() - (getPaddingLeft() +
                    getPaddingRight()) - getChildWidth(index)) / 2
                    + getPaddingLeft();

            // saving to cache
            if (pageCenters != null) {
                pageCenters[index] = pageCenter;
            }
        }

        return pageCenter;
    }

    private int getChildWidth(int index) {
        // Negative measured widths count as 0.
        final int measured = getChildAt(index).getMeasuredWidth();
        return measured < 0 ? 0 : measured;
    }

    private void init() {
        // The interpolator must exist before the Scroller that uses it. The search bar is added
        // before the first page so it takes child slot 0, and one page is always added, so
        // getPageAt(0) and getContentView work from the start.
        dragController = WidgetDragManager.getInstance(context);
        density = getResources().getDisplayMetrics().density;
        setHapticFeedbackEnabled(false);

        scrollInterpolator = new SpringInterpolator();
        scroller = new Scroller(context, scrollInterpolator);
        currentPage = startPage;

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // get properties from resource file
        final Resources res = context.getResources();
        cellWidth = res.getDimensionPixelSize(R.dimen.workspace_cell_width);
        cellHeight = res.getDimensionPixelSize(R.dimen.workspace_cell_height);

        setAlwaysDrawnWithCacheEnabled(false);

        delayHandler = new ContainerHandler(this);

        initSearchBar(context);
        addPage();

        setFocusableInTouchMode(true);
        setSlideOutSideContainer(true);
    }

    private boolean isLastPageOccupied() {
        // Reports true only with fewer than 8 pages and children on the last page; at 8 pages it
        // returns false, so detachWidget adds no page past the cap that addPage also enforces.
        int pageCount = getPageCount();
        if (pageCount < 8) {
            View lastPage = getPageAt(pageCount - 1);
            if (((WidgetGroupLayout)lastPage).getChildCount() != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Computes the position of the given page relative to the screen center,
     * limited to [-1, 1].
     */
    public float computePageFraction(int offset, final View page, int index) {
        // With the container and page both 480 wide, no spacing and a scale of 1, page 1 at offset
        // 720 gives 720 - (480 + 240) = 0, so it is centered; an offset of 960 gives 240 / 480 =
        // 0.5. The result is clamped to [-1, 1].
        final int offsetDetal = getMeasuredWidth() / 2;
        final int clientWidth = page.getMeasuredWidth();
        final int scaleWdith = getScaledWidth(page);
        final int childWidth = pageSpacing + scaleWdith;
        // offset between the page center and the middle screen center
        final int centerOffset = offset - (getPageStart(index) - getPageCenter(index) + offsetDetal);
        final int delta = childWidth >= pageSpacing
                ? offset - (clientWidth * index + offsetDetal) : centerOffset;

        return Math.max(Math.min(delta / (clientWidth * 1.0f), 1.0f), -1.0f);
    }

    /**
     * Searches from pageIndex to the last page for the first free block of the given span, then
     * pages 0 to pageIndex - 1, and finally adds a page and returns it with cell (0, 0). Returns
     * -1 and leaves cell unchanged when no page has room and 8 pages already exist. With pages 0
     * to 2, pageIndex 1 and room only on page 0, pages 1, 2 and then 0 are checked and 0 is
     * returned.
     */
    @Override
    public int findNearestCell(int[] cell, int[] span, int pageIndex) {
        int[] found = null;
        int rsPage = pageIndex;

        // find a free cell starting from pageIndex
        while (true) {
            if (rsPage >= getPageCount()) {
                rsPage = -1;
                break;
            }
            found = ((WidgetGroupLayout)getPageAt(rsPage)).findCellAt(0, 0, span[0], span[1]);
            if (found[0] >= 0 && found[1] >= 0) {
                break;
            }
            rsPage++;
        }

        // if there's no free cell, search from 0 until pageIndex.
        if (rsPage == -1) {
            for (int page = 0; page < pageIndex; ++page) {
                found = ((WidgetGroupLayout)getPageAt(page)).findCellAt(0, 0, span[0], span[1]);

                if (found[0] >= 0 && found[1] >= 0) {
                    rsPage = page;
                    break;
                }
            }

            // if there's no free cell across all used pages, try to add one
            // new page at the end of the ViewGroup.
            if (rsPage == -1) {
                rsPage = getPageCount();

                if (addPage()) {
                    cell[0] = 0;
                    cell[1] = 0;
                    return rsPage;
                }
                return -1;
            }
        }

        cell[0] = found[0];
        cell[1] = found[1];
        return rsPage;
    }

    /**
     * Acts only while the manager animates: workspace dragging is switched off and drops are
     * refused until completeDrop turns both back on.
     */
    @Override
    public void clearDragState() {
        if (dragController.isAnimating()) {
            dragController.removeFlags(~18);
            workspace.setDragEnabled(false);
            dropAllowed = false;
        }
    }

    /**
     * Always animates, as a snap with no fling velocity.
     */
    @Override
    public void setCurrentScreen(int page) {
        snapToPage(page, 0, false);
    }

    /**
     * Applies the text color and font size rate to the BubbleTextView children of pages that
     * implement LayoutChildren, dropping each one's drawing cache so the new style is drawn; other
     * views are left unchanged.
     */
    @Override
    public void setZoom(int color, float size) {
        for (int i = 0; i < getPageCount(); ++i) {
            View child = getPageAt(i);
            if (child != null && child instanceof LayoutChildren) {
                LayoutChildren widgetLayout = (LayoutChildren)child;
                for (int j = 0; j < widgetLayout.getChildCount2(); ++j) {
                    View widget = widgetLayout.getChildAt2(j);
                    if (widget instanceof BubbleTextView) {
                        widget.destroyDrawingCache();

                        ((BubbleTextView) widget).setTextColor(color);
                        ((BubbleTextView) widget).setFontSizeRate(size);
                    }
                }
            }
        }

        postInvalidate();
    }

    /**
     * The preview's left edge is the finger's travel from the drag start added to dragLeft, using
     * dragCurX modulo pageWidth. A frame running past the right edge is moved to pageWidth -
     * previewWidth, and one partly past the left edge moves to 0. Example: width 480, spanX 2,
     * cells 100 with gap 10 give previewWidth 210, and a left edge of 300 becomes 270.
     */
    public void drawDragPreview(Canvas canvas) {
        // the drag frame should adhere to the right and left boundary
        int previewLeft = dragCurX % pageWidth - dragDownX + dragLeft;
        int previewTop = dragCurY - dragDownY + dragTop;
        int previewWidth = spanX * cellWidth + (spanX - 1) * widthGap;

        // Java's modulo keeps the sign, so for zero or negative X the loop adds page widths until
        // the edge is positive or within one frame width. dragCurX -100, dragDownX 50 and dragLeft
        // 20 give -130, then 350, which is clamped to 270 when the frame is 210 wide.
        if (dragCurX <= 0) {
            do {
                previewLeft += pageWidth;
                if (previewLeft > 0) {
                    if (previewLeft > pageWidth - previewWidth) {
                        previewLeft = pageWidth - previewWidth;
                    }
                    dragController.drawFrame(canvas, previewLeft + currentPage * pageWidth,
                            previewTop, cellWidth);
                    return;
                }
            } while (previewLeft <= -previewWidth);
            previewLeft = 0;
        } else {
            if (previewLeft > 0)  {
                if (previewLeft > pageWidth - previewWidth) {
                    previewLeft = pageWidth - previewWidth;
                }
            } else if (previewLeft > -previewWidth) {
                previewLeft = 0;
            }
        }
        // Page-relative position is moved into scroll coordinates for the current page.
        previewLeft += currentPage * pageWidth;
        dragController.drawFrame(canvas, previewLeft, previewTop, cellWidth);
    }

    /**
     * When the active finger was released, the next one takes its place to
     * track the velocity changing.
     */
    public void handlePointerUp(MotionEvent ev) {
        // Only when the lifted pointer is the active one does tracking switch: to index 1 if index
        // 0 lifted, otherwise to index 0. The tracker is cleared so the old pointer's motion does
        // not skew a later fling.
        int actionIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        if (ev.getPointerId(actionIndex) == activePointerId) {
            final int newPointerIndex = actionIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            lastTouchY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);

            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    @Override
    public void deleteWidget(View draggedView) {
        ((WidgetGroupLayout) draggedView.getParent()).deleteWidget(draggedView);
    }

    public void addViewToPage(View v, int pageIndex) {
        // finishDrop calls this on the origin page before the view is added to the current page.
        WidgetGroupLayout pageLayout =
            (WidgetGroupLayout)getPageAt(pageIndex);
        // detach the view from the given page
        pageLayout.detachWidget(v);
    }

    /**
     * Acts only when WidgetDragManager.isInvalidCell accepts screen, and takes the page index from
     * negateIndexSafe. If that page exists and findCellAt returns a different cell, the widget is
     * not placed and LauncherModel.sAllAppsLoaded is set. If the page does not exist yet,
     * getPageAt returns null, the check is skipped, and pages are appended until the index exists
     * or addPage refuses at 8 pages.
     */
    @Override
    public void placeWidget(View view, int cellX, int cellY, int spanX, int spanY,
                                     int screen, boolean insert) {
        if (WidgetDragManager.isInvalidCell(screen)) {
            int index = negateIndexSafe(screen);
            WidgetGroupLayout pageLayout =
                (WidgetGroupLayout)getPageAt(index);
            if (pageLayout != null) {
                int[] availableCell = pageLayout.findCellAt(cellX, cellY, spanX, spanY);
                if (availableCell[0] != cellX || availableCell[1] != cellY) {
                    LauncherModel.sAllAppsLoaded = true;
                    return;
                }
            }

            WidgetLayoutParams lp =
                new WidgetLayoutParams(screen, cellX, cellY,
                        spanX, spanY);
            // add pages until the target page exists
            do {
                if (index < getPageCount()) {
                    WidgetGroupLayout newPage = (WidgetGroupLayout) getPageAt(index);
                    if (newPage == null) return;

                    newPage.addWidgetAt(view, -1, lp);
                    break;
                }
            } while (addPage());

            if (insert) {
                scheduleRelayout();
            }

            prepareChildView(view);
        }
    }

    public boolean canDropAt(int x, int y) {
        // When the search bar shows, its offset is added to y before asking the manager whether
        // the point hits the badge at dragLeft and dragTop.
        if (!Launcher.isSearchBarHidden()) {
            y = y + searchBarOffset;
        }
        return dragController.isOnBadge(x, y, dragLeft, dragTop);
    }

    public boolean resizeDraggedWidget(int handle, int width, int height) {
        // Converts the requested size into cell counts and raises them to minSpan. minSpan is set
        // in setDraggedView for resizable widgets, and handles are only hit for those. When the
        // spans change and the new block is free, the layout params are rewritten and marked for
        // saving, and true is returned. When the spans stay the same but the measured size differs
        // from the recorded drag size, the drag image is rebuilt at the new size and false is
        // returned.
        if (draggedView != null && draggedView instanceof LauncherAppWidgetHostView) {
            int countX = dragController.countFittingCells(0, width, cellWidth, widthGap);
            int countY = dragController.countFittingCells(1, height, cellHeight, heightGap);

            if (countX < minSpan[0]) {
                countX = minSpan[0];
            }

            if (countY < minSpan[1]) {
                countY = minSpan[1];
            }

            WidgetLayoutParams lp = (WidgetLayoutParams)draggedView.getLayoutParams();

            if (lp.spanX != countX || lp.spanY != countY) {
                switch (handle) {
                case 1: {
                    // top handle
                    int rsY = cellY - (countY - lp.spanY);
                    if (countY + rsY > GridConfig.columnsLandscape) {
                        return false;
                    }

                    if (hasCollisionAt(cellX, rsY, countX, countY)) {
                        return false;
                    }
                    livePosition = false;
                    savedDragLeft = dragLeft;
                    savedDragTop = dragTop;
                    cellY = rsY;
                    break;
                }

                // These handles grow from the fixed top-left cell, so only a collision check is
                // needed.
                case 2:
                case 4:
                    if (hasCollisionAt(cellX, cellY, countX, countY)) {
                        return false;
                    }
                    break;

                case 3: {
                    // left handle
                    int rsX = cellX - (countX - lp.spanX);
                    if (countX + rsX > GridConfig.columnsPortrait) {
                        return false;
                    }

                    if (hasCollisionAt(rsX, cellY, countX, countY)) {
                        return false;
                    }
                    livePosition = false;
                    savedDragLeft = dragLeft;
                    savedDragTop = dragTop;
                    cellX = rsX;
                    break;
                }

                default:
                    break;
                }

                lp.cellX = cellX;
                lp.cellY = cellY;
                lp.spanX = countX;
                lp.spanY = countY;
                lp.isFixed = true;

                draggedView.setLayoutParams(lp);
                draggedView.requestLayout();

                invalidate();

                return true;
            }

            if (dragWidth != draggedView.getMeasuredWidth()
                    || dragHeight != draggedView.getMeasuredHeight()) {
                livePosition = true;
                dragController.recycleBitmaps();
                dragWidth = draggedView.getMeasuredWidth();
                dragHeight = draggedView.getMeasuredHeight();

                dragController.startDrag(draggedView, dragWidth, dragHeight, lp.spanX, lp.spanY);
                invalidate();
            }
        }

        return false;
    }

    /**
     * Check if the dragged item will collide with others.
     */
    public boolean hasCollisionAt(int cellX, int cellY, int width, int height) {
        // Collides when the current page finds no cell, or finds one other than the requested
        // position. The dragged item's own cells were freed earlier, so it never collides with
        // itself.
        int[] targetCell = ((WidgetGroupLayout)getPageAt(currentPage))
                .findCellAt(cellX, cellY, width, height);
        if (targetCell[0] == -1 || targetCell[1] == -1) {
            return true;
        }

        return cellX != targetCell[0] || cellY != targetCell[1];
    }

    /**
     * Looks for room from page 0 when the workspace's current screen is not -1, otherwise from the
     * current page. The widget is placed, fades in over 2000 ms and is shown: launcher state 1 is
     * restored, or the workspace jumps to screen -1, and the pages snap to the chosen page. The
     * final screen, cell and span are copied into widgetInfo. Returns false when no page has room
     * and no page can be added.
     */
    @Override
    public boolean addWidget(AppWidgetHostView hostView, final int minWidth,
                             final int minHeight, LauncherAppWidgetInfo widgetInfo) {
        final int[] span = computeSpan(minWidth, minHeight);
        final int[] cell = new int[] { -1, -1 };
        final int pageIndex;
        if (workspace.getCurrentScreen() != -1) {
            pageIndex = findNearestCell(cell, span, 0);
        } else {
            pageIndex = findNearestCell(cell, span, currentPage);
        }

        if (pageIndex == -1) {
            return false;
        } else {
            final int realScreen = negateIndex(pageIndex);
            final WidgetLayoutParams lp =
                new WidgetLayoutParams(realScreen, cell[0], cell[1], span[0], span[1]);
            final WidgetGroupLayout newPage = (WidgetGroupLayout)getPageAt(pageIndex);
            if (newPage == null) return false;

            newPage.addWidgetAt(hostView, -1, lp);
            prepareChildView(hostView);

            // fade-in effect
            WidgetDragManager.startFadeIn(hostView, 2000);
            if (Launcher.state == 1) {
                final Launcher launcher = workspace.getLauncher();
                launcher.setState(1, Launcher.stateExtra);
            } else if (workspace.getCurrentScreen() != -1) {
                workspace.scrollToScreenNoAnim(-1);
            }

            if (pageIndex != currentPage) {
                setCurrentScreen(pageIndex);
            }

            widgetInfo.setScreen(realScreen);
            widgetInfo.setCellX(lp.cellX);
            widgetInfo.setCellY(lp.cellY);
            widgetInfo.setSpanX(lp.spanX);
            widgetInfo.setSpanY(lp.spanY);
        }

        return true;
    }

    @Override
    public void resetDrag() {
        if (dragController.isShowing()) {
            finishDrop();
            clearDragState();
            setDraggedView(null);
            dragController.removeFlags(~17);
            removeEmptyPages();
            requestLayout();
            dragController.release();
        }
    }

    public void drawDropTarget(Canvas canvas) {
        // Cell position in scroll coordinates: margin 20, cellX 2, cells 100 wide with gap 10, on
        // page 1 of width 480, give 20 + 220 + 480 = 720.
        int x = cellLeftMargin + cellX * (cellWidth + widthGap) +
                    currentPage * pageWidth;
        int y = cellTopMargin + cellY * (cellHeight + heightGap);

        dragController.drawDragImage(canvas, x, y);
    }

    @Override
    public void detachWidget(View view) {
        if (!dragController.isShowing() || getDraggedView() == null) {
            dragController.initPaints();
            requestLayout();
            dragController.addFlags(1);
        }
        setDraggedView(view);
        beginDrag();
        if (isLastPageOccupied()) {
            addPage();
            scheduleRelayout();
        }
        dragController.vibrate();
    }

    /**
     * Scrolls to the page next to the current one while an item is dragged.
     *
     * @param zone -1 for the left edge, 1 for the right edge.
     */
    public boolean scrollToEdgePage(int zone) {
        // Works only while an item is dragged; returns false at the first or last page or for zone
        // 0. edgeReady is set again so dwelling at the edge of the new page posts a new message.
        boolean scrolled = false;
        if (draggedView != null) {
            if (zone == -1) {
                if (currentPage <= 0) {
                    return scrolled;
                }
                setCurrentScreen(currentPage - 1);
            } else {
                if (zone != 1 || currentPage >= getPageCount() - 1) {
                    return scrolled;
                }
                setCurrentScreen(currentPage + 1);
            }
            edgeReady = true;
            scrolled = true;
        }
        return scrolled;
    }

    public int[] computeSpan(int width, int height) {
        // Each span is the size divided by the smaller cell dimension, plus one. With that
        // dimension at 80: 150 px gives 2, 160 px gives 3, and 0 gives 1. Results are capped at
        // columnsPortrait and columnsLandscape and never drop below 1, so -100 px gives 0, which
        // becomes 1.
        Resources res = getResources();
        int min = Math.min(res.getDimensionPixelSize(R.dimen.workspace_cell_width),
                res.getDimensionPixelSize(R.dimen.workspace_cell_height));
        int countX = (width + min) / min;
        int countY = (height + min) / min;
        if (countX > GridConfig.columnsPortrait) {
            countX = GridConfig.columnsPortrait;
        }
        if (countY > GridConfig.columnsLandscape) {
            countY = GridConfig.columnsLandscape;
        }
        return new int[] { countX <= 0 ? 1 : countX, countY <= 0 ? 1 : countY };
    }

    /**
     * Walks every page and saves items whose isFixed mark was set by a move, resize, drop or
     * renumbering. A marked BubbleTextView is written through LauncherModel only when its cell or
     * screen differs from its ItemInfo; the mark is cleared either way.
     */
    @Override
    public void finishDrag() {
        final int pageCount = getPageCount();
        Launcher launcher = workspace.getLauncher();
        for (int i = 0; i < pageCount; i++) {
            WidgetGroupLayout page = (WidgetGroupLayout) getPageAt(i);
            int childCount = page.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View child = page.getChildAt(j);
                if (child instanceof AppWidgetHostView) {
                    AppWidgetHostView hostView = (AppWidgetHostView) child;
                    WidgetLayoutParams lp = (WidgetLayoutParams) hostView.getLayoutParams();
                    // Only items marked isFixed are written, and the mark is cleared after the
                    // write. A host view with no tag is looked up by its app widget id; one with
                    // no info (a plugin page's widget) is left in place and the rest are still saved.
                    if (lp.isFixed) {
                        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) hostView.getTag();
                        if (info == null) {
                            info = ItemCache.getInstance(null)
                                    .findWidgetById(hostView.getAppWidgetId());
                            if (info == null) {
                                continue;
                            }
                            hostView.setTag(info);
                        }
                        info.setScreen(lp.screen);
                        info.setCellX(lp.cellX);
                        info.setCellY(lp.cellY);
                        info.setSpanX(lp.spanX);
                        info.setSpanY(lp.spanY);
                        launcher.saveAppWidget(info);
                        lp.isFixed = false;
                    }
                } else if (child instanceof BubbleTextView) {
                    BubbleTextView textView = (BubbleTextView) child;
                    WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
                    if (lp.isFixed) {
                        ItemInfo info = (ItemInfo) textView.getTag();
                        if (info == null) {
                            return;
                        }
                        if (info.getCellX() != lp.cellX || info.getCellY() != lp.cellY
                                || info.getScreen() != lp.screen) {
                            info.setCellX(lp.cellX);
                            info.setCellY(lp.cellY);
                            info.setScreen(lp.screen);
                            LauncherModel.updateItemPosition(launcher, info, info.getContainer(), info.getScreen(), info.getCellX());
                        }
                        lp.isFixed = false;
                    }
                }
            }
        }
    }

    public void removeEmptyPage(int index) {
        // Child index is one higher than the page index because of the search bar.
        removeViewAt(index + 1);
    }

    public void flingToPage(int page, int velocity) {
        // Same as setCurrentScreen, but the release velocity shapes the snap curve.
        snapToPage(page, velocity, true);
    }

    public void completeDrop(View view) {
        // Workspace dragging and drops are enabled again. A locked manager runs the completion on
        // the next message loop turn; otherwise it waits 100 ms.
        dragController.addFlags(2);
        workspace.setDragEnabled(true);
        dropAllowed = true;
        DropCompleteRunnable dropComplete = new DropCompleteRunnable(this, view);
        if (dragController.isLocked()) {
            post(dropComplete);
        } else {
            postDelayed(dropComplete, 100L);
        }
    }

    @Override
    public void cancelLongPress() {
        // The pages are children too, so each one's pending long press is cancelled.
        super.cancelLongPress();

        // Cancel any long press in the children
        final int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            getPageAt(i).cancelLongPress();
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, its position is copied into scrollPosX too, so the decay step
        // does not pull back once the snap ends.
        if (scroller.computeScrollOffset()) {
            scrollPosX = scroller.getCurrX();
            AppWidgetUtils.setScrollX(this, (int)scrollPosX);
            lastFrameTime = System.nanoTime()/1E9f;
            AppWidgetUtils.setScrollY(this, scroller.getCurrY());
            invalidateAll();
        } else if (targetPage != -1) {
            // Integer division of the final scroll gives the page: 960 with width 480 gives page
            // 2. The indicator is refreshed only when the workspace's current screen is -1 and
            // this view is visible.
            targetPage = getScrollX() / getWidth();
            currentPage = Math.max(minPage, Math.min(targetPage, getPageCount() - 1));
            if (workspace.getCurrentScreen() == -1 && getVisibility() == View.VISIBLE) {
                scheduleRelayout();
            }
            targetPage = -1;
        } else if (scrollState == SCROLL_STATE_MOVING){
            float now = System.nanoTime()/1E9f;

            // scrollDecay is negative because log(0.25) < 0, so decay, the share of the gap left,
            // is below 1 for any elapsed time. After one 16 ms frame decay is exactly 0.25, so 75%
            // of the remaining gap is covered. A 100 px gap becomes 25 px. Redraws stop once the
            // gap is within 1 px.
            float decay = (float) Math.exp((now - lastFrameTime)/scrollDecay);

            int scroll = getScrollX();
            float delta = scrollPosX - scroll;

            // use exponential decay
            AppWidgetUtils.setScrollX(this, (int)(scrollPosX - decay * delta));
            lastFrameTime = now;
            if (delta > 1 || delta < -1) {
                invalidateAll();
            }
        }

        // In iOS style the search bar is laid out again each frame at the scroll offset.
        if (Launcher.isIosStyle()) {
            layoutSearchBar(getScrollX(), 0);
        }
    }

    /**
     * Returns the page at the given index; the first child is the search bar.
     */
    public View getPageAt(int index) {
        // Index 0 is the first page; an index past the last page yields null from getChildAt.
        return getChildAt(index + firstSlot);
    }

    @Override
    public void scheduleRelayout() {
        // refresh the page's indicator
        if (workspace != null) {
            // State 2 is used when the search bar shows and the launcher is not in pad style,
            // otherwise state 1.
            if (!Launcher.isSearchBarHidden() && !Launcher.isPadStyle()) {
                workspace.screenIndicator.setIndicatorState(currentPage, getPageCount(), 2);
            } else {
                workspace.screenIndicator.setIndicatorState(currentPage, getPageCount(), 1);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // When idle, only the current page is drawn. During a scroll or snap, notifyScrollChanged
        // runs on each offset change, and the page under the left edge is drawn, plus the next one
        // when the scroll is not on a page boundary: width 480 and scroll 600 give offset 1.25 and
        // draw pages 1 and 2, while scroll 480 draws only page 1.
        boolean fastDraw = scrollState != SCROLL_STATE_MOVING &&
                targetPage == -1;
        final long drawingTime = getDrawingTime();
        final int pageCount = getPageCount();

        if (fastDraw) {
            if (minPage <= currentPage && currentPage < pageCount) {
                drawChild(canvas, getPageAt(currentPage), drawingTime);
            }
        } else {
            int offsetX = (int) (getMeasuredWidth() / 2 + scrollPosX);
            if (offsetX != lastOffsetX || needsRedraw) {
                needsRedraw = false;
                notifyScrollChanged(offsetX);
                lastOffsetX = offsetX;
            }

            int width = getWidth();
            float pageOffset = (float)getScrollX() / width;
            int leftScreen = (int) pageOffset;
            int rightScreen = leftScreen + 1;
            if (minPage <= leftScreen && leftScreen < pageCount) {
                drawChild(canvas, getPageAt(leftScreen), drawingTime);
            }

            if (minPage <= pageOffset && pageOffset != leftScreen &&
                    rightScreen < pageCount) {
                drawChild(canvas, getPageAt(rightScreen), drawingTime);
            }
        }

        // The search bar is drawn after the pages so it sits on top.
        if (searchBar.getVisibility() == View.VISIBLE) {
            drawChild(canvas, searchBar, getDrawingTime());
        }
        if (dragController.isShowing()) {
            // The target cell is drawn only while it is valid, under the preview frame; in the
            // other branch the frame is drawn at the origin page's offset.
            if (dragController.isRemoving()) {
                // isScrolling is the manager's resize flag, so a resize in progress is ended here.
                if (isScrolling()) {
                    resetTouchState();
                }

                if (!cellInvalid) {
                    drawDropTarget(canvas);
                }
                drawDragPreview(canvas);
            } else if (draggedView != null) {
                final int translate = pageWidth * dragOriginPage;

                if (PackageUtils.getSdkVersion() >= 12
                        && draggedView instanceof LauncherAppWidgetHostView) {
                    final AppWidgetProviderInfo info =
                        ((LauncherAppWidgetHostView)draggedView).getAppWidgetInfo();
                    if (info != null) {
                        final int resizeMode = info.resizeMode;
                        if (resizeMode != AppWidgetProviderInfo.RESIZE_NONE) {
                            // After a top or left resize, the frame stays at the position saved
                            // before the cell moved.
                            if (livePosition)  {
                                dragController.drawWithDropZone(canvas, dragLeft + translate, dragTop,
                                        resizeMode, resizeHandle, resizeDelta, cellWidth);
                            } else {
                                dragController.drawWithDropZone(canvas, savedDragLeft + translate, savedDragTop,
                                        resizeMode, resizeHandle, resizeDelta, cellWidth);
                            }
                        } else {
                            dragController.drawFrame(canvas, translate + dragLeft, dragTop, cellWidth);
                        }
                    } else {
                        dragController.drawFrame(canvas, translate + dragLeft, dragTop, cellWidth);
                    }
                } else {
                    dragController.drawFrame(canvas, translate + dragLeft, dragTop, cellWidth);
                }
            }
        }

        // On SDK levels below 14, redraws are requested continuously while a view animation runs.
        Animation animation = getAnimation();
        if (animation != null && animation.hasStarted() && PackageUtils.getSdkVersion() < 14) {
            invalidate();
        }
    }

    public void requestUpdate(int slot) {
        // The first request runs the task at once; while pendingUpdates is nonzero further
        // requests only add their bit, so firstSlot then secondSlot leaves 3 with the task run
        // once here.
        if (pendingUpdates == 0) {
            pendingUpdates |= slot;
            updateTask.run();
        } else {
            pendingUpdates |= slot;
        }
    }

    @Override
    public boolean isAnimating() {
        // Reports true whenever this container is visible.
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void invalidateLayout() {
        // With more than one page this snaps to the last page; a single page is left alone.
        int count = getPageCount();
        if (count > 1) {
            // scroll to the last page
            count--;
            setCurrentScreen(count);
        }
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public View getChildAt(int index) {
        return super.getChildAt(index);
    }

    @Override
    public int getChildCount() {
        return super.getChildCount();
    }

    @Override
    public int getCellWidth() {
        return cellWidth;
    }

    public void notifyScrollChanged(int offsetX) {
        // Always redraws; the iOS page effect is applied only on SDK 14 or later, in iOS style,
        // outside pad style and while no drag is shown.
        invalidate();
        if (PackageUtils.getSdkVersion() >= 14 && Launcher.isIosStyle() && !Launcher.isPadStyle()
                && !dragController.isShowing()) {
            IosPageEffect.apply(this, offsetX);
        }
    }

    @Override
    public int getCellHeight() {
        return cellHeight;
    }

    @Override
    public ViewGroup getContentView() {
        // The first page, skipping the search bar.
        return (ViewGroup) getPageAt(0);
    }

    @Override
    public boolean isScrolling() {
        // Returns the manager's dragging flag, which onInterceptTouchEvent sets while a resize
        // handle is held.
        return dragController.isDragging();
    }

    /**
     * Put a blank page to the right.
     */
    public boolean addPage() {
        // At most 8 pages. The new page is numbered with the old count and appended last with 1 x
        // 1 layout params; onMeasure then sizes it exactly.
        final int size = getPageCount();

        if (size < 8) {
            final WidgetGroupLayout newPage = new WidgetGroupLayout(getContext(), this);
            newPage.setOnLongClickListener(longClickListener);
            newPage.setIndex(size);
            addView(newPage, 1, 1);

            return true;
        }

        return false;
    }

    public int getPageCount() {
        // the first child is the search bar
        return getChildCount() - 1;
    }

    public void finishDrop() {
        // A locked drop over the badge is handed to the workspace as a PendingDragRunnable on its
        // message queue.
        if (dragController.isLocked() && draggedView != null && canDropAt(dragCurX, dragCurY)) {
            workspace.post(new PendingDragRunnable(this));
        }

        // While the manager is removing, an invalid cell sends the item back to its origin page
        // and cell and snaps there; otherwise it leaves the origin page and is added at the target
        // cell of the current page, which becomes the new origin. Both paths mark it for
        // finishDrag.
        if (dragController.isRemoving() && draggedView != null) {
            WidgetLayoutParams lp = (WidgetLayoutParams)draggedView.getLayoutParams();
            if (cellInvalid) {
                lp.screen = negateIndex(dragOriginPage);
                lp.cellX = originalCellX;
                lp.cellY = originalCellY;
                lp.isFixed = true;
                setCurrentScreen(dragOriginPage);
            } else {
                addViewToPage(draggedView, dragOriginPage);

                dragOriginPage = currentPage;
                lp.screen = negateIndex(dragOriginPage);
                lp.cellX = cellX;
                lp.cellY = cellY;
                lp.isFixed = true;
                WidgetGroupLayout newLayout =
                    (WidgetGroupLayout)getPageAt(currentPage);
                newLayout.addWidgetAt(draggedView, -1, lp);
            }
            draggedView.requestLayout();
        }

        // Afterwards the cell flag resets, any queued edge scroll is cancelled, the drag state
        // cleared and the second update slot requested.
        invalidate();
        cellInvalid = false;

        delayHandler.removeMessages(HANDLE_SHOW_PAGE_INDICATOR_DELAY);
        clearDragState();
        dragController.removeFlags(~30);

        requestUpdate(secondSlot);
    }

    public int[] getDropCell() {
        WidgetLayoutParams lp =
            (WidgetLayoutParams)draggedView.getLayoutParams();

        int newCellX = 0;
        int newCellY = 0;

        // X is folded into [0, pageWidth), so a drag onto another page measures from that page's
        // left edge.
        int newDragX = dragCurX % pageWidth;
        if (newDragX < 0) {
            newDragX += pageWidth;
        }
        // Half a cell is added in the direction of travel before the integer division, which
        // truncates toward zero, so travel rounds to the nearest cell. With cells 100 wide and
        // dragDownX 50: x 180 gives (130 + 50) / 100 = 1, x 90 gives 0, and x 0 gives (-50 - 50) /
        // 100 = -1.
        if (newDragX > dragDownX) {
            newCellX = lp.cellX + (newDragX - dragDownX + cellWidth / 2) /
                (cellWidth);
        } else {
            newCellX = lp.cellX + (newDragX - dragDownX - cellWidth / 2) /
                (cellWidth);
        }

        if (dragCurY > dragDownY) {
            newCellY = lp.cellY + (dragCurY - dragDownY + cellHeight / 2) /
                (cellHeight);
        } else {
            newCellY = lp.cellY + (dragCurY - dragDownY - cellHeight / 2) /
                (cellHeight);
        }

        // keep the item inside the right and bottom boundary
        if (lp.spanX + newCellX > GridConfig.columnsPortrait) {
            newCellX = GridConfig.columnsPortrait - lp.spanX;
        }

        if (newCellX < 0) {
            newCellX = 0;
        }

        if (lp.spanY + newCellY > GridConfig.columnsLandscape) {
            newCellY = GridConfig.columnsLandscape - lp.spanY;
        }

        return new int[] { newCellX, newCellY < 0 ? 0 : newCellY };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Moves during an active scroll skip all work and stay intercepted, so onTouchEvent drives
        // the scroll. Otherwise the gesture is tracked here, and the result is false whenever the
        // scroll state is idle, leaving events to the pages.
        boolean intercept = true;
        final int action = ev.getAction();
        if (action != MotionEvent.ACTION_MOVE || scrollState == SCROLL_STATE_IDLE) {
            trackVelocity(ev);
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    Workspace.flags |= 8;
                    final float x = ev.getX();
                    final float y = ev.getY();
                    lastTouchX = x;
                    lastTouchY = y;
                    activePointerId = ev.getPointerId(0);
                    longPressPending = true;
                    downX = (int) x;
                    // A touch that lands while a snap still runs starts in the moving state and is
                    // intercepted at once.
                    scrollState = scroller.isFinished() ? SCROLL_STATE_IDLE : SCROLL_STATE_MOVING;
                    if (PackageUtils.getSdkVersion() >= 12 && draggedView != null
                            && draggedView instanceof LauncherAppWidgetHostView) {
                        final AppWidgetProviderInfo info =
                            ((LauncherAppWidgetHostView) draggedView).getAppWidgetInfo();
                        if (info != null) {
                            final int resizeMode = info.resizeMode;
                            // Handles are tested only for a shown, resizable widget with no scroll
                            // running. A hit starts a resize and frees the widget's cells on the
                            // current page so the resized block can overlap its old cells.
                            if (resizeMode != AppWidgetProviderInfo.RESIZE_NONE
                                    && dragController.isShowing()
                                    && scrollState != SCROLL_STATE_MOVING) {
                                resizeDownX = x;
                                resizeDownY = y;
                                resizeStartWidth = dragWidth;
                                resizeStartHeight = dragHeight;
                                if (searchBar.getVisibility() == View.VISIBLE) {
                                    // When the search bar shows, pages begin searchBarOffset below
                                    // the top, so touch Y is shifted into page coordinates.
                                    resizeDownY -= (float) searchBarOffset;
                                }
                                resizeHandle = dragController.hitTestHandle(resizeMode, resizeDownX,
                                        resizeDownY, draggedView.getLeft(), draggedView.getTop(),
                                        draggedView.getRight(), draggedView.getBottom(),
                                        pageWidth * currentPage);
                                if (resizeHandle != 0) {
                                    dragController.setDragging(true);
                                    WidgetLayoutParams lp =
                                        (WidgetLayoutParams) draggedView.getLayoutParams();
                                    ((WidgetGroupLayout) getPageAt(currentPage)).getMapGrid()
                                            .markFree(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
                                    if ((resizeHandle == 1 || resizeHandle == 2)
                                            && searchBar.getVisibility() == View.VISIBLE) {
                                        // The frame is drawn in container coordinates, so a top or
                                        // bottom resize starts its delta at the bar offset.
                                        resizeDelta = searchBarOffset;
                                    }
                                    break;
                                }
                                dragController.setDragging(false);
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // After sending the tap to the workspace, the up event continues into the
                    // cancel cleanup.
                    forwardTouchToWorkspace(ev, activePointerId);
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    resetTouchState();
                    onGestureEnd();
                    scrollState = SCROLL_STATE_IDLE;
                    activePointerId = -1;
                    longPressPending = false;
                    recycleVelocityTracker();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(pointerIndex);
                    float y = ev.getY(pointerIndex);
                    final int xDiff = (int) Math.abs(x - lastTouchX);
                    // Signed difference, so only upward movement past the slop counts as a
                    // vertical move.
                    final int yDiff = (int) (lastTouchY - y);
                    final int slop = touchSlop;
                    final boolean xMoved = xDiff > slop;
                    final boolean yMoved = yDiff > slop;
                    // While a resize handle is held, moves resize the widget and nothing scrolls.
                    if (isScrolling()) {
                        // resizing the dragged widget
                        if (searchBar.getVisibility() == View.VISIBLE) {
                            y -= (float) searchBarOffset;
                        }
                        switch (resizeHandle) {
                            case 1:
                                // The top handle grows as the finger rises: a 200 px start and a
                                // 50 px rise ask for 250 px. The bar offset is added back
                                // afterwards for drawing.
                                resizeDelta = y - resizeDownY;
                                resizeDraggedWidget(resizeHandle, dragWidth,
                                        resizeStartHeight - (int) resizeDelta);
                                if (searchBar.getVisibility() == View.VISIBLE) {
                                    resizeDelta += (float) searchBarOffset;
                                }
                                break;
                            case 2:
                                resizeDelta = y - resizeDownY;
                                resizeDraggedWidget(resizeHandle, dragWidth,
                                        resizeStartHeight + (int) resizeDelta);
                                if (searchBar.getVisibility() == View.VISIBLE) {
                                    resizeDelta += (float) searchBarOffset;
                                }
                                break;
                            case 3:
                                resizeDelta = x - resizeDownX;
                                resizeDraggedWidget(resizeHandle,
                                        resizeStartWidth - (int) resizeDelta, dragHeight);
                                break;
                            case 4:
                                resizeDelta = x - resizeDownX;
                                resizeDraggedWidget(resizeHandle,
                                        resizeStartWidth + (int) resizeDelta, dragHeight);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    if (xMoved || yMoved) {
                        // Scrolling starts only on horizontal travel past the slop while the
                        // manager is neither pending nor active. The limits are captured now:
                        // three 480 px pages give maxScrollX 1440 - 480 = 960.
                        if (xMoved && !(dragController.isPending() || dragController.isActive())) {
                            scrollState = SCROLL_STATE_MOVING;
                            lastTouchX = x;
                            pressStartX = x;
                            scrollPosX = getScrollX();
                            minScrollX = minPage * getWidth();
                            maxScrollX = getPageAt(getPageCount() - 1).getRight() - getWidth();
                            lastFrameTime = System.nanoTime() / 1E9f;
                        }
                        if (longPressPending) {
                            longPressPending = false;
                            View page = getPageAt(currentPage);
                            if (page != null) {
                                page.cancelLongPress();
                            }
                        }
                    }
                    // The zone is taken from the first pointer's raw X.
                    scheduleEdgeScroll(getEdgeZone((int) ev.getX()));
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                    handlePointerUp(ev);
                    break;
                default:
                    break;
            }
            if (scrollState == SCROLL_STATE_IDLE) {
                intercept = false;
            }
        }
        return intercept;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        int childTop;
        // The bar sits 14 px from the left and 12 px from the top; onMeasure makes it 28 px
        // narrower than a page and adds 24 px to its height for the offset.
        if (!Launcher.isSearchBarHidden()) {
            searchBar.layout(14, 12, searchBar.getMeasuredWidth() + 14,
                    searchBar.getMeasuredHeight() + 12);
            childTop = searchBarOffset;
        } else {
            childTop = 0;
        }
        final int pageCount = getPageCount();
        // Pages are placed side by side from x = 0; a page that is not visible takes no slot, and
        // the next visible page moves into its place.
        for (int i = 0; i < pageCount; i++) {
            View page = getPageAt(i);
            if (page instanceof WidgetGroupLayout && page.getVisibility() == View.VISIBLE) {
                final int width = page.getMeasuredWidth();
                page.layout(childLeft, childTop, childLeft + width,
                        page.getMeasuredHeight() + childTop);
                childLeft += width;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions must be exact. A width change moves the scroll to currentPage times the
        // new width so the same page stays in view. Horizontal slack over 40 px gives 20 px side
        // margins and spreads the rest into gaps: width 480, cells 100 and columnsPortrait 4 leave
        // 80, then 40, so the gap is 13 and the margin 20.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }
        if (pageWidth != widthSize) {
            AppWidgetUtils.setScrollX(this, getCurrentPage() * widthSize);
        }
        pageWidth = widthSize;
        pageHeight = heightSize;

        searchBar.measure(MeasureSpec.makeMeasureSpec(pageWidth - 28, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(searchBarHeight, MeasureSpec.EXACTLY));
        searchBarOffset = searchBar.getMeasuredHeight() + 24;

        int extraWidth = pageWidth - cellWidth * GridConfig.columnsPortrait;
        if (extraWidth > 0) {
            if (extraWidth > 40) {
                extraWidth -= 40;
                widthGap = extraWidth / (GridConfig.columnsPortrait - 1);
                cellLeftMargin = 20;
            } else {
                widthGap = 0;
                cellLeftMargin = extraWidth / 2;
            }
        } else {
            widthGap = 0;
            cellLeftMargin = 0;
        }

        int contentHeight;
        int extraHeight;
        // With the search bar shown, the cell area starts below the bar and 24 px of the slack are
        // kept for margins; otherwise 32 px are kept and the top margin is 12.
        if (!Launcher.isSearchBarHidden()) {
            contentHeight = pageHeight - searchBarOffset;
            extraHeight = contentHeight - cellHeight * GridConfig.columnsLandscape;
            if (extraHeight > 0) {
                if (extraHeight > 32) {
                    heightGap = (extraHeight - 24) / (GridConfig.columnsLandscape - 1);
                    cellTopMargin = searchBarOffset + 12;
                } else {
                    heightGap = 0;
                    if (extraHeight > 20) {
                        // Slack between 21 and 32 px pushes the first row down by slack - 20 below
                        // the bar.
                        cellTopMargin = extraHeight - 20 + searchBarOffset;
                    } else {
                        cellTopMargin = searchBarOffset;
                    }
                }
            } else {
                heightGap = 0;
                cellTopMargin = searchBarOffset;
            }
        } else {
            contentHeight = pageHeight;
            extraHeight = contentHeight - cellHeight * GridConfig.columnsLandscape;
            if (extraHeight > 0) {
                if (extraHeight > 32) {
                    heightGap = (extraHeight - 32) / (GridConfig.columnsLandscape - 1);
                    cellTopMargin = 12;
                } else {
                    heightGap = 0;
                    cellTopMargin = extraHeight / 2;
                }
            } else {
                heightGap = 0;
                cellTopMargin = 0;
            }
        }

        // Counts rows that do not fit: 50 px short with cells 100 high gives 1, and 200 px short
        // gives 3.
        if (extraHeight < 0) {
            overflowRows = -extraHeight / cellHeight + 1;
        } else {
            overflowRows = 0;
        }

        // Pages get the full page width and the height left below the search bar.
        final int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            View page = getPageAt(i);
            if (page instanceof WidgetGroupLayout) {
                page.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(pageWidth, pageHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Hides the keyboard when both the launcher state and subState are 1; the event is always
        // consumed.
        if (Launcher.state == 1 && Launcher.subState == 1) {
            setKeyboardVisible(searchText, false);
        }
        trackVelocity(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = ev.getX();
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
                Workspace.flags &= ~8;
                // Releasing a scroll first handles the edge pages: more than 20 px past the edge
                // hands off to the workspace and ends here, otherwise the edge overscroll is
                // undone. The page is then picked from the scroll and the release velocity.
                if (scrollState == SCROLL_STATE_MOVING) {
                    if (slideOutEnabled && (getCurrentPage() == 0 || getCurrentPage() == getPageCount() - 1)) {
                        if (getCurrentPage() == 0) {
                            if (slideDelta < -20.0) {
                                slideToPreviousPage(true, (int) slideDelta);
                                break;
                            }
                            slideToPreviousPage(false, (int) slideDelta);
                        }
                        if (getCurrentPage() == getPageCount() - 1) {
                            if (slideDelta > 20.0) {
                                slideToNextPage(true, (int) slideDelta);
                                break;
                            }
                            slideToNextPage(false, (int) slideDelta);
                        }
                    }
                    final VelocityTracker tracker = velocityTracker;
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int velocityX = (int) tracker.getXVelocity(activePointerId);
                    final int width = getWidth();
                    // A travel of more than 80 px from the touch-down point while the scroll still
                    // sits exactly on a page boundary pushes the scroll by that travel first.
                    if (downX >= 0 && Math.abs(downX - (int) ev.getX()) > 80) {
                        int scrollX = getScrollX();
                        if (scrollX % width == 0) {
                            AppWidgetUtils.setScrollX(this, scrollX + (downX - (int) ev.getX()));
                        }
                    }
                    final int scrollX = getScrollX();
                    // Page is the scroll divided by the width, moved one page in the direction of
                    // the fling. With width 480 and scroll 600, velocity -300 gives page 2 and
                    // +300 keeps page 1; scroll -100 with a positive velocity gives -1, which
                    // snapToPage clamps.
                    int page = scrollX / width;
                    if (velocityX > 0) {
                        if (scrollX < 0) {
                            page--;
                        }
                    } else if (scrollX > 0) {
                        page++;
                    }
                    flingToPage(page, velocityX);
                }
                scrollState = SCROLL_STATE_IDLE;
                activePointerId = -1;
                resetTouchState();
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move first lets the edge pages pass travel to the workspace while the
                // scroll sits on a page boundary. Otherwise scrollPosX follows the finger up to
                // minScrollX and maxScrollX, and past them at half speed when elastic: at the
                // minimum, a 20 px move to the right lowers it by 10. 30 px of room with a 50 px
                // move stops exactly at the limit.
                if (scrollState == SCROLL_STATE_MOVING) {
                    final float x = ev.getX(ev.findPointerIndex(activePointerId));
                    final float deltaX = lastTouchX - x;
                    lastTouchX = x;
                    if (slideOutEnabled && (getCurrentPage() == 0 || getCurrentPage() == getPageCount() - 1)) {
                        slideDelta = pressStartX - x;
                        if (getCurrentPage() == 0 && getWidth() != 0) {
                            if (slideDelta < 0.0F && scrollPosX % getWidth() == 0.0F) {
                                scrollWorkspaceLeftBy(-slideDelta);
                                break;
                            }
                            scrollWorkspaceLeftBy(0.0F);
                        }
                        if (getCurrentPage() == getPageCount() - 1 && getWidth() != 0) {
                            if (slideDelta > 0.0F && scrollPosX % getWidth() == 0.0F) {
                                scrollWorkspaceBy(slideDelta);
                                break;
                            }
                            scrollWorkspaceBy(0.0F);
                        }
                    }
                    if (deltaX < 0.0F) {
                        final float available = minScrollX - scrollPosX;
                        if (available < 0.0F) {
                            scrollPosX = Math.max(available, deltaX) + scrollPosX;
                        } else if (elasticLeft) {
                            scrollPosX = Math.min(available, deltaX) / 2.0F + scrollPosX;
                        }
                    } else if (deltaX > 0.0F) {
                        final float available = maxScrollX - scrollPosX;
                        if (available > 0.0F) {
                            scrollPosX = Math.min(available, deltaX) + scrollPosX;
                        } else if (elasticRight) {
                            scrollPosX = Math.max(available, deltaX) / 2.0F + scrollPosX;
                        }
                    } else {
                        awakenScrollBars();
                    }
                    // The real scroll is eased toward scrollPosX by computeScroll on the next
                    // frame.
                    lastFrameTime = System.nanoTime() / 1E9f;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (scrollState == SCROLL_STATE_MOVING) {
                    final int width = getWidth();
                    // A cancelled scroll snaps to the nearest page: scroll 700 with width 480
                    // gives (700 + 240) / 480 = 1.
                    snapToPage((getScrollX() + width / 2) / width, 0, true);
                }
                scrollState = SCROLL_STATE_IDLE;
                activePointerId = -1;
                resetTouchState();
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                break;
            default:
                break;
        }
        return true;
    }

    public void updateDropCell() {
        // Recomputes only when the cell changed or the drag is over a page other than its origin.
        // A nearby vacant cell replaces the computed one; with none, the cell is marked invalid,
        // so the target is not drawn and finishDrop returns the item to its origin.
        int[] cell = getDropCell();
        if (cell[0] != cellX || cell[1] != cellY || currentPage != dragOriginPage) {
            cellX = cell[0];
            cellY = cell[1];
            int[] vacant = ((WidgetGroupLayout) getPageAt(currentPage)).findNearestVacantCell(cellX, cellY);
            if (vacant[0] != -1 && vacant[1] != -1) {
                if (cellX == vacant[0] && cellY == vacant[1]) {
                    cellInvalid = false;
                } else {
                    cellX = vacant[0];
                    cellY = vacant[1];
                    cellInvalid = false;
                }
            } else {
                cellInvalid = true;
            }
        }
    }

    public View getDraggedView() {
        return draggedView;
    }

    public int getDragCurX() {
        return dragCurX;
    }

    public int getDragCurY() {
        return dragCurY;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Keeps scrollPosX equal to any direct scroll change so the decay step in computeScroll
        // does not pull back, and restarts the frame clock.
        super.scrollTo(x, y);
        scrollPosX = x;
        lastFrameTime = System.nanoTime() / 1E9f;
    }

    /**
     * onMeasure recalculates the margins and gaps, so values set through these setters last only
     * until the next measure.
     */
    public void setCellLeftMargin(int margin) {
        cellLeftMargin = margin;
    }

    public void setCellTopMargin(int margin) {
        cellTopMargin = margin;
    }

    /**
     * Readers fold X into a single page, so values beyond one page width or below zero are
     * accepted.
     */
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

    public void setDragTop(int dragTop) {
        this.dragTop = dragTop;
    }

    public void setDragWidth(int dragWidth) {
        this.dragWidth = dragWidth;
    }

    public void setHeightGap(int gap) {
        heightGap = gap;
    }

    public void setMinHeight(int newHeight) {
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // The listener is stored rather than passed to super, so only pages and placed widgets
        // receive long clicks; pages added later get it in addPage.
        longClickListener = listener;
        final int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            getPageAt(i).setOnLongClickListener(listener);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    public void setPageSpacing(int pageSpacing) {
        // This is the only place the page position caches are allocated.
        this.pageSpacing = pageSpacing;
        resetPageCaches();
    }

    @Override
    public void setSearchViewVisible(boolean visible) {
        // The bar changes only when its state differs; hidden means GONE, so it takes no space.
        if ((searchBar.getVisibility() == View.VISIBLE) != visible) {
            if (visible) {
                searchBar.setVisibility(View.VISIBLE);
            } else {
                searchBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set whether the pages may slide the workspace when scrolled beyond
     * the first or the last page.
     */
    @Override
    public void setSlideOutSideContainer(boolean slideOut) {
        // init turns this on; onTouchEvent reads it to decide whether edge pages hand drags to the
        // workspace.
        slideOutEnabled = slideOut;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setWidthGap(int gap) {
        widthGap = gap;
    }

    public int getCellLeftMargin() {
        return cellLeftMargin;
    }

    public int getCellTopMargin() {
        return cellTopMargin;
    }

    public int getHeightGap() {
        return heightGap;
    }

    public int getWidthGap() {
        return widthGap;
    }

    public Workspace getWorkspace() {
        return workspace;
    }
}
