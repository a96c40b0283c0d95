/*
 * Hosts the launcher home screen as one horizontally scrolling view group: a widget container, a
 * bottom toolbar and a row of desktop pages laid side by side, with touch, drag, folder and
 * drawing control over them. Touches pass through onInterceptTouchEvent, which picks a touchMode,
 * into onTouchEvent, which moves a target scroll position; computeScroll eases toward that target
 * or steps a Scroller, then commits currentScreen. Desktop page k is child k + screenOffset and
 * the toolbar is page -1, while stored item screens are 0 for the toolbar and k + 1 for page k.
 * The static flags bits are set and read across folder, drag and drawing code. Several helpers
 * return the shared tmpLocation array, so a result must be read before the next such call.
 */
package cn.belrotor.launcher2;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEvent;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.util.AppWidgetUtils;
import cn.belrotor.launcher2.util.OverlayDrawer;
import mobi.ralvoto.launcher7hdpro.R;

public class Workspace extends ViewGroup {
    /**
     * Message codes sent to WorkspaceMessageHandler: a relayout request from postRelayout, the
     * tilt result from onOrientationChanged, the post-scroll notice from sendScrollDelayed and the
     * batched icon redraw from queueItemUpdate.
     */
    private static final int MSG_DELAY_RELAYOUT = 100;
    private static final int MSG_SHOW_DROP_WIDGET = 102;
    private static final int MSG_SCROLL_AND_DELAY = 103;
    private static final int MSG_INVALID_ICON = 104;
    // State bits shared by the workspace (folder, touch and drawing modes)
    public static int flags;
    /**
     * Set by onLayout when the toolbar's top lies within half a label offset of cellAreaBottom, in
     * which case the toolbar was pushed down by that half offset.
     */
    public static Boolean toolbarNearBottom = false;
    static int initialScreen = 0;
    /**
     * Left edge, in page widths, of the first laid-out child: -1 while the widget container takes
     * part (see updateScreenState), else 0. It is static and read by onLayout; screenOffset below
     * is computed once from its starting value of -1, which gives 2.
     */
    static int unsetScreen = -1;
    // Child index of the first desktop screen
    private static final int screenOffset = (1 - unsetScreen);
    /**
     * Negative time constant: 0.016 / ln(0.25) is about -0.0115 s. computeScroll takes exp(dt /
     * scrollDecay) as the share of the gap left, so a 16 ms frame leaves 0.25 and a 32 ms frame
     * 0.0625.
     */
    private static final float scrollDecay = ((float) (0.016d / Math.log(0.25d)));
    /**
     * Index of the shown page; -1 is the widget page. snapToScreen and computeScroll clamp it to
     * [minScreen, getScreenCount() - 1].
     */
    private int currentScreen;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private CellPosition dragSource;
    private float lastMotionX;
    private float lastMotionY;
    private OnLongClickListener longClickListener;
    Launcher launcher;
    private ItemCache model;
    private DragController dragController;
    private int touchSlop;
    private int maxFlingVelocity;
    /**
     * Target scroll position, and its time in seconds, for finger paging: onTouchEvent moves
     * lastScrollX and computeScroll eases the real scrollX toward it. scrollTo and each Scroller
     * step keep it equal to the real position.
     */
    private float lastScrollTime;
    private float lastScrollX;
    private ScrollOvershootInterpolator scrollInterpolator;
    private int lastMeasuredWidth;
    private int lastMeasuredHeight;
    /**
     * Height given to each page, and the y at which the page indicator is drawn and the widget
     * container ends; both are set in onMeasure.
     */
    private int cellAreaHeight;
    private int cellAreaBottom;
    private WidgetContainer widgetContainer;
    private int touchDownX;
    /**
     * Task to post once the scroll started by scrollToScreenThen finishes; computeScroll posts it
     * and clears the field.
     */
    private Runnable pendingScrollAction;
    /**
     * Raw action of the last event seen by onInterceptTouchEvent; checkScrollSettled compares it
     * with ACTION_MOVE (2).
     */
    private int touchAction;
    private OverlayDrawer drawHook;
    private long lastFpsTime;
    private int frameCount;
    private long lastToastTime;
    /**
     * Weak reference to the snapshot of page 0 drawn beside the widget container while overscrollX
     * is negative. The bitmap can be reclaimed between frames, and getViewCache then builds a new
     * one.
     */
    private WeakReference cacheRef;
    private Bitmap cacheBitmap;
    private TextView fpsView;
    public ToolbarLayout toolbar;
    Animation.AnimationListener animationListener;
    /**
     * Left and right limits for lastScrollX during the current finger paging, set when paging
     * starts; moves past them count at half speed.
     */
    private int dragStartX;
    private int dragEndX;
    FolderLayout folder;
    /**
     * Page shown when the folder opened; closeFolder makes it visible again and refreshes its
     * cells.
     */
    private int folderScreen;
    /**
     * Lowest page a scroll may settle on: -1 lets the widget page be reached, 0 keeps to desktop
     * pages. beginDrag sets 0 for the length of a drag.
     */
    private int minScreen = unsetScreen;
    private float scale = 1.0f;
    /**
     * Page a Scroller run is heading to, or -3 while none is in flight. -3 is used because -1 is a
     * real page. Drawing and drop lookup use this page while the scroll runs.
     */
    private int nextScreen = -3;
    private Rect hitRect = new Rect();
    /**
     * 0 at rest, 1 horizontal paging by finger, 2 a vertical gesture handed to the launcher, 3 a
     * two-finger gesture. Any nonzero value makes onInterceptTouchEvent take the events from the
     * children.
     */
    private int touchMode = 0;
    /**
     * Scratch arrays. tmpLocation is also the array returned by findFirstEmptySlot,
     * findEmptySlotFrom and findScreenForIndex, and sendWallpaperTap overwrites it, so a result
     * must be read before the next such call.
     */
    private int[] tmpLocation = new int[2];
    private int[] tmpLocation2 = new int[2];
    private boolean allowLongPress = true;
    /**
     * Pointer whose coordinates drive paging; -1 when no gesture is active.
     */
    private int activePointerId = -1;
    /**
     * cellConfig is the grid configuration shared by the pages and the toolbar. cellConfigTemp
     * receives a fresh computation in each onMeasure, so a change can be detected with equals
     * before anything is reapplied.
     */
    private LayoutConfig cellConfig = new LayoutConfig();
    private LayoutConfig cellConfigTemp = new LayoutConfig();
    private final int dropZoneSize;
    /**
     * Item views held off the pages between clearChildViews and placePendingItems, in the order
     * refreshItems sorts them.
     */
    private ArrayList childViews;
    private boolean debugFps;
    private Paint paint;
    /**
     * Items waiting for a batched redraw, and the number of redraw messages sent so far;
     * queueItemUpdate adds to both.
     */
    HashSet pendingInfos;
    int pendingCount;
    /**
     * One-shot requests consumed by the next dispatchDraw: folderOpening starts the page enter
     * animation, and pendingUpdate turns it into a zoom.
     */
    boolean folderOpening;
    boolean pendingUpdate;
    /**
     * Horizontal draw offset applied to the pages. A negative value also draws a snapshot of page
     * 0 to the right of the widget container.
     */
    private float overscrollX;
    /**
     * One-shot folder animation requests, and the icon point (animX, animY) the pages grow from or
     * shrink to; dispatchDraw consumes them.
     */
    boolean animateIn;
    boolean animateOut;
    float animX;
    float animY;
    /**
     * Cleared when a tilt message is sent, so onOrientationChanged sends no more until it is set
     * true again.
     */
    boolean sensorEnabled;
    private final WallpaperManager wallpaperManager;
    private int defaultScreen;
    /**
     * Page limits copied from Launcher; addEmptyScreen stops adding pages at maxScreens.
     */
    final int maxScreens;
    final int firstScreen;
    final int lastScreen;
    /**
     * Dot indicator drawn at cellAreaBottom, unless bit 0x40 of flags is set.
     */
    public final PageIndicatorDrawable screenIndicator;
    /**
     * Calls to checkScrollSettled that found a finished scroll while a finger paging move was
     * still under way; five of them count as settled.
     */
    private int overscrollHits;
    private WorkspaceMessageHandler handler;

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.dropZoneSize = 80;
        this.childViews = new ArrayList();
        this.debugFps = false;
        this.paint = new Paint();
        this.pendingInfos = new HashSet();
        this.pendingCount = 0;
        this.folderOpening = false;
        this.pendingUpdate = false;
        this.overscrollX = 0.0f;
        this.animateIn = false;
        this.animateOut = false;
        this.animX = 0.0f;
        this.animY = 0.0f;
        this.sensorEnabled = true;
        // The grid size from preferences is only a starting point; onMeasure replaces cellConfig
        // when GridConfig computes a different one.
        LauncherPrefs prefs = LauncherPrefs.getInstance(context);
        this.wallpaperManager = WallpaperManager.getInstance(context);
        Resources resources = getResources();
        this.cellConfig.columnCount = prefs.columnCount;
        this.cellConfig.rowCount = prefs.rowCount;
        this.cellConfig.iconSize = prefs.iconSize;
        this.defaultScreen = resources.getInteger(R.integer.defaultScreen);
        this.maxScreens = Launcher.MAX_SCREENS;
        this.firstScreen = Launcher.FIRST_SCREEN;
        this.lastScreen = Launcher.LAST_SCREEN;
        this.screenIndicator = new PageIndicatorDrawable(context);
        this.overscrollHits = 0;
        setHapticFeedbackEnabled(false);
        // initViews adds the widget container, toolbar and first page in that order, which fixes
        // the child indices screenOffset relies on. The handler is created after it.
        initViews(context);
        this.handler = new WorkspaceMessageHandler(this);
        if (this.debugFps) {
            showFpsOverlay(context);
        }
    }

    /**
     * Writes item positions to the model. With allScreen, every item on the toolbar and pages is
     * written; otherwise only items whose layout params are marked dirty. Folders save their dirty
     * contents on each pass whether or not the folder icon itself was written.
     */
    public void commitItemPositions(boolean allScreen) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CellLayout) {
                CellLayout pane = (CellLayout) getChildAt(i);
                for (int j = 0; j < pane.getChildCount(); j++) {
                    View v = pane.getChildAt(j);
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                    if (allScreen || (!allScreen && lp.dirty)) {
                        // Child index to stored screen: the toolbar (child 1) gives 0 and page k
                        // (child k + 2) gives k + 1. For example, child 4 is page 2 and is stored
                        // as screen 3.
                        moveItemToCell(v, pane, i < screenOffset - 1 ? 0 : (i - screenOffset) + 1);
                        lp.dirty = false;
                    }
                    // A folder icon in the toolbar is also redrawn through the item cache.
                    if (v.getTag() instanceof FolderInfo) {
                        if (v.getParent() instanceof ToolbarLayout) {
                            ItemCache.getInstance(null).updateItemView((BubbleTextView) v, false);
                        }
                        ((FolderInfo) v.getTag()).saveDirtyItems();
                    }
                }
            }
        }
    }

    /**
     * On the widget page with the container active, the container relays out instead; otherwise
     * the indicator is set to currentScreen out of getScreenCount() pages.
     */
    private void syncScreenIndicator() {
        if (this.currentScreen == -1 && this.widgetContainer.isAnimating()) {
            this.widgetContainer.scheduleRelayout();
        } else {
            this.screenIndicator.setIndicatorState(this.currentScreen, getScreenCount(), 0);
        }
    }

    /**
     * Bit 0x1000: while it is set, dispatchDraw with a folder open skips the overlay-only path and
     * draws the pages as usual.
     */
    protected void setRenderPaused(boolean paused) {
        if (paused) {
            flags |= 0x1000;
        } else {
            flags &= ~0x1000;
        }
    }

    private void onScrollUpdate() {
    }

    /**
     * The tracker is created lazily and fed each event. releaseVelocityTracker recycles it at the
     * end of a gesture, so the next gesture starts with no history.
     */
    private void trackVelocity(MotionEvent event) {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    /**
     * The widget page is reachable only while the container is active. Both the layout origin
     * (unsetScreen) and the scroll floor (minScreen) become -1 in that case, else 0.
     */
    private void updateScreenState() {
        int i = 0;
        if (this.widgetContainer.isAnimating()) {
            i = -1;
        }
        unsetScreen = i;
        this.minScreen = i;
    }

    /**
     * Calls showGardenPage for a vertical two-finger spread: the pointers' vertical speed
     * difference must exceed their horizontal one, and each pointer's vertical speed must point
     * away from the other pointer. Velocity history is cleared afterwards.
     */
    private void handleTwoFingerSwipe(MotionEvent ev) {
        if (ev.getPointerCount() == 2) {
            float y0 = ev.getY(0);
            float y1 = ev.getY(1);
            VelocityTracker tracker = this.velocityTracker;
            tracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
            int v0x = (int) tracker.getXVelocity(0);
            int v1x = (int) tracker.getXVelocity(1);
            int v0y = (int) tracker.getYVelocity(0);
            int v1y = (int) tracker.getYVelocity(1);
            // Example: y0 = 300 moving at -500 px/s and y1 = 500 moving at +400 px/s pass, since
            // (500 - 300) × 400 and (300 - 500) × (-500) are both non-negative. Equal y values are
            // rejected.
            if (y0 != y1 && Math.abs(v0x - v1x) < Math.abs(v0y - v1y) && (y1 - y0) * ((float) v1y) >= 0.0f && (y0 - y1) * ((float) v0y) >= 0.0f) {
                this.launcher.showGardenPage();
            }
            tracker.clear();
        }
    }

    /**
     * Notifies the handler 100 ms later; scrollToScreen sends it when a scroll starts and
     * computeScroll when one ends.
     */
    private void sendScrollDelayed() {
        Message msg = new Message();
        msg.what = MSG_SCROLL_AND_DELAY;
        this.handler.sendMessageDelayed(msg, 100L);
    }

    /**
     * Reports whether paging has come to rest and, when it has, updates the indicator. Rest means
     * the Scroller is finished and scrollX is a whole number of page widths, with touchMode 0 or a
     * last intercepted action other than a move. While paging by finger with a move in progress,
     * five such calls in a row are needed. Zero width reports true.
     */
    final boolean checkScrollSettled() {
        boolean settled = true;
        if (getWidth() != 0) {
            int scrollX = getScrollX();
            if ((this.scroller.isFinished() && this.touchMode == 0 && scrollX % getWidth() == 0) || (this.scroller.isFinished() && this.touchAction != 2 && scrollX % getWidth() == 0)) {
                syncScreenIndicator();
                postInvalidate();
                this.overscrollHits = 0;
            } else if (this.scroller.isFinished() && this.touchMode == 1 && this.touchAction == 2 && scrollX % getWidth() == 0) {
                this.overscrollHits++;
                if (this.overscrollHits >= 5) {
                    syncScreenIndicator();
                    postInvalidate();
                    this.overscrollHits = 0;
                } else {
                    settled = false;
                }
            } else {
                settled = false;
            }
        }
        return settled;
    }

    /**
     * A second finger while idle and outside task mode switches to touchMode 3, which makes later
     * events intercepted. Any pending long press on the shown view is cancelled.
     */
    private void onPointerDown(MotionEvent ev) {
        if (this.touchMode == 0 && !Launcher.isInTaskMode() && ev.getPointerCount() == 2) {
            if (this.allowLongPress) {
                getCurrentFocusView().cancelLongPress();
                this.allowLongPress = false;
            }
            this.touchMode = 3;
        }
    }

    /**
     * With a folder open, the folder's cell is the only target. Otherwise the point, shifted by dx
     * and dy (a page's left and top) into workspace coordinates, is tested against each
     * drop-target child's hit rect. The shortest child containing it wins, and null means none
     * does. For example, x = 100 on a page whose left is 960 is tested at 1060.
     */
    private DropTarget findDropTarget(int dx, int dy, int x, int y) {
        if ((flags & 4) != 0) {
            return (DropTarget) this.folder.getCurrentCell();
        }
        DropTarget best = null;
        Rect hitRect2 = this.hitRect;
        int dx2 = x + dx;
        int dy2 = y + dy;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof DropTarget) {
                child.getHitRect(hitRect2);
                if (hitRect2.contains(dx2, dy2)) {
                    if (best == null) {
                        best = (DropTarget) child;
                    } else if (((View) best).getHeight() > child.getHeight()) {
                        best = (DropTarget) child;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Returns a weak reference to a bitmap holding the view's current drawing. The old bitmap is
     * reused while the reference still holds it; otherwise a new one the size of the view's hit
     * rect is made. The result is null when no bitmap could be made, so callers must check it.
     */
    private WeakReference getViewCache(WeakReference cacheRef2, View view, long drawingTime) {
        Bitmap cacheBitmap2;
        WeakReference cacheRef3;
        if (cacheRef2 != null) {
            cacheBitmap2 = (Bitmap) cacheRef2.get();
        } else {
            cacheBitmap2 = null;
        }
        if (cacheBitmap2 == null) {
            view.getHitRect(this.hitRect);
            try {
                cacheBitmap2 = Bitmap.createBitmap(this.hitRect.width(), this.hitRect.height(), Bitmap.Config.ARGB_8888);
                cacheRef3 = new WeakReference(cacheBitmap2);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                cacheRef3 = null;
            } catch (Exception e) {
                e.printStackTrace();
                cacheRef3 = null;
            }
        } else {
            // The reused bitmap is cleared to transparent so that no earlier frame shows through.
            cacheBitmap2.eraseColor(0);
            cacheRef3 = cacheRef2;
        }
        if (cacheBitmap2 == null) {
            return null;
        }
        Canvas canvas = new Canvas(cacheBitmap2);
        canvas.translate((float) (-view.getLeft()), (float) (-view.getTop()));
        drawChild(canvas, view, drawingTime);
        return cacheRef3;
    }

    /**
     * Page index to child index + screenOffset, so -1 yields the toolbar. An index out of range,
     * or a child that is not a CellLayout, gives null.
     */
    CellLayout getScreen(int index) {
        View child = getChildAt(index + screenOffset);
        if (child instanceof CellLayout) {
            return (CellLayout) child;
        }
        return null;
    }

    /**
     * Starts an animated scroll. whichScreen is clamped to [minScreen, count - 1], and the pages
     * between the current one and the target are readied for drawing. nextScreen records the
     * target, which computeScroll commits to currentScreen when the Scroller ends.
     */
    private void scrollToScreen(int whichScreen, int velocity, boolean settle) {
        whichScreen = Math.max(this.minScreen, Math.min(whichScreen, getScreenCount() - 1));
        updateDrawnScreens(this.currentScreen, whichScreen);
        this.nextScreen = whichScreen;
        sendScrollDelayed();
        int screenWidth = getWidth();
        float dx = (whichScreen * screenWidth) - getScrollX();
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
        // settle hands the fling velocity to the overshoot interpolator; otherwise the
        // interpolator is reset to its plain curve.
        if (settle) {
            this.scrollInterpolator.setVelocity(velocity);
        } else {
            this.scrollInterpolator.reset();
        }
        // Duration is 400 ms per page width of travel, held to 200–800 ms: half a page gives 200,
        // one page 400, and three pages give 1200, which is capped to 800.
        int duration = (int) (Math.abs(dx) / screenWidth * 400.0f);
        if (duration < 200) {
            duration = 200;
        }
        if (duration > 800) {
            duration = 800;
        }
        awakenScrollBars(duration);
        this.scroller.startScroll(getScrollX(), 0, (int) dx, 0, duration);
        invalidate();
        setFocusTarget(false);
    }

    /**
     * When the lifted pointer was the active one, the other of the first two pointers takes over.
     * lastMotion is reset to its position so the next move yields no jump, and the velocity
     * history is cleared.
     */
    private void onPointerUp(MotionEvent ev) {
        // The pointer index is taken from the action's pointer-index bits (mask 0xff00, shifted by
        // 8).
        int pointerIndex = (ev.getAction() & 65280) >> 8;
        if (ev.getPointerId(pointerIndex) == this.activePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            this.lastMotionX = ev.getX(newPointerIndex);
            this.lastMotionY = ev.getY(newPointerIndex);
            this.activePointerId = ev.getPointerId(newPointerIndex);
            if (this.velocityTracker != null) {
                this.velocityTracker.clear();
            }
        }
    }

    /**
     * Removes the views of one item wherever they sit. needRequestLayout collects each touched
     * cell layout once, for the caller to recompute after all removals.
     */
    private void removeItemFromScreen(AtomItemInfo info, ArrayList needRequestLayout) {
        FolderInfo folderInfo = this.model.findFolderFor(info);
        if (folderInfo != null) {
            if (this.launcher.isFolderOpen() && this.folder.getOpenFolder() == folderInfo) {
                this.folder.removeItemFromFolders(info);
            } else {
                folderInfo.removeItem(info);
            }
            // An emptied folder's icon views are removed only when model.refreshFolder returns
            // true.
            if (folderInfo.size() <= 0) {
                if (this.model.refreshFolder(folderInfo)) {
                    ArrayList views = folderInfo.getViews();
                    if (views != null) {
                        for (View child : (ArrayList<View>) views) {
                            View parent = (View) child.getParent();
                            if (parent != null && parent instanceof CellLayout) {
                                CellLayout cell = (CellLayout) parent;
                                if (!needRequestLayout.contains(cell)) {
                                    needRequestLayout.add(cell);
                                }
                                cell.removeCellView(child);
                                continue;
                            }
                            ((FolderLayout) parent).removeItemView(info, parent);
                        }
                    }
                }
            } else {
                // A folder that still has items keeps its icon, and model.removeItem is called on
                // it.
                this.model.removeItem(folderInfo, false, true);
            }
        } else {
            // For a plain item, views in a cell layout are removed from it. Views in a widget
            // group or scroll layout go through removeItemView, which also deletes the item from
            // the model.
            ArrayList views2 = info.getViews();
            if (views2 != null) {
                for (View child2 : (ArrayList<View>) views2) {
                    View parent2 = (View) child2.getParent();
                    if (parent2 instanceof CellLayout) {
                        CellLayout cell2 = (CellLayout) parent2;
                        if (cell2 != null) {
                            if (!needRequestLayout.contains(cell2)) {
                                needRequestLayout.add(cell2);
                            }
                            cell2.removeCellView(child2);
                        }
                        continue;
                    }
                    if ((parent2 instanceof WidgetGroupLayout) || (parent2 instanceof WidgetScrollLayout)) {
                        removeItemView(child2);
                    }
                }
            }
        }
    }

    /**
     * Resorts childViews to match the comparator's order. A DistanceComparator first resets the
     * scale of atom items. onItemsLoaded orders items, and childViews is then rearranged to the
     * same order by swaps.
     */
    private void applyModelChanges(ItemsCallback comparator, ArrayList items) {
        if (comparator instanceof DistanceComparator) {
            for (View view : (ArrayList<View>) this.childViews) {
                ItemInfo info = (ItemInfo) view.getTag();
                if (info instanceof AtomItemInfo) {
                    info.resetScale();
                }
            }
        }
        comparator.onItemsLoaded(items);
        // Slot i receives the view whose tag equals items[i], searched from i on. Example: views
        // [A, B, C] with items [C, A, B] become [C, B, A] after i = 0, then [C, A, B] after i = 1.
        for (int i = 0; i < items.size(); i++) {
            for (int j = i; j < this.childViews.size(); j++) {
                View v = (View) this.childViews.get(j);
                if (((SortableItem) items.get(i)).equals(v.getTag())) {
                    this.childViews.set(j, this.childViews.get(i));
                    this.childViews.set(i, v);
                    break;
                }
            }
        }
        // Folders then reorder their contents with the same comparator.
        for (View view : (ArrayList<View>) this.childViews) {
            ItemInfo info2 = (ItemInfo) view.getTag();
            if (info2 instanceof FolderInfo) {
                ((FolderInfo) info2).reorderItems(comparator);
                info2.setSystemShortcut(true);
            }
        }
    }

    /**
     * Applies a batch of app changes to desktop items. Each item whose intent is a MAIN launch of
     * a component is matched against appsInfos, and the app's type decides whether the item is
     * disabled, re-enabled or removed. appsInfos is changed in place: matched type-1 apps are
     * taken out, and matched apps get type 0.
     */
    void updateAppShortcuts(ArrayList appsInfos) {
        ArrayList infos = this.model.getAtomItems();
        ArrayList needRequestLayout = new ArrayList();
        HashSet disabledApps = new HashSet();
        for (ItemInfo item : (ArrayList<ItemInfo>) infos) {
            AtomItemInfo info = (AtomItemInfo) item;
            Intent targetIntent = info.getIntent();
            ComponentName componentName = targetIntent.getComponent();
            if ("android.intent.action.MAIN".equals(targetIntent.getAction()) && componentName != null) {
                for (int i = 0; i < appsInfos.size(); i++) {
                    AppInfo appInfo = (AppInfo) appsInfos.get(i);
                    ComponentName cn = appInfo.getComponentName();
                    // An app matches an item with the same component; a ShortcutInfo also matches
                    // any app of the same package.
                    if (cn != null && (cn.equals(componentName) || ((info instanceof ShortcutInfo) && cn.getPackageName().equals(componentName.getPackageName())))) {
                        // Type 4, or an app already matched as type 4 in this call, disables each
                        // item that matches it. disabledApps is needed because the app's type is
                        // reset to 0 on its first match.
                        if (appInfo.getType() == 4 || disabledApps.contains(appInfo)) {
                            info.setDisabled(true);
                            appInfo.setType(0);
                            disabledApps.add(appInfo);
                        } else if (appInfo.getType() == 1) {
                            info.setSystemShortcut(appInfo.isSystemApp());
                            info.setDisabled(false);
                            // The app leaves the list once handled, so later items no longer meet
                            // it. Stepping i back keeps the next app in the list from being
                            // skipped.
                            if (appsInfos.remove(appInfo)) {
                                i--;
                            }
                            appInfo.setType(0);
                            if (info.isLocked()) {
                                info.setTitle((CharSequence) appInfo.getTitle());
                                info.getParentFolder().refresh();
                                // The placeholder's icon is loaded again, now the app's.
                                this.model.removeItem(info, true, true);
                            }
                            if (info.getDownloadTask() != null) {
                                info.getDownloadTask().deleteFile();
                            }
                        } else {
                            // Any other type removes the item's views and deletes it from the
                            // model.
                            removeItemFromScreen(info, needRequestLayout);
                            this.model.deleteItem(info);
                        }
                    }
                }
            }
        }
        // Each touched layout is recomputed and relaid out once, after all removals, and the closed-up
        // cells are saved, so that the next free cell is free in the database too.
        for (CellLayout cellLayout : (ArrayList<CellLayout>) needRequestLayout) {
            cellLayout.updateCells();
            cellLayout.requestLayout();
            cellLayout.invalidate();
        }
        commitItemPositions(false);
    }

    /**
     * Keeps currentScreen on the same page when an earlier page goes. With current 3, removing
     * page 1 gives 2. Removing the current page also moves one left, and page 0 stays 0.
     */
    private void removeScreen(int index) {
        removeView(getScreen(index));
        if (index <= this.currentScreen && this.currentScreen > 0) {
            this.currentScreen--;
        }
        syncScreenIndicator();
    }

    private void onScreenSizeChanged(int screenHeight) {
    }

    private void flingToScreen(int whichScreen, int velocity) {
        scrollToScreen(whichScreen, velocity, true);
    }

    /**
     * Removes every empty page, scanning from the last one, but keeps at least one page. Example:
     * [full, empty, empty] loses pages 2 and 1. [empty, empty] loses page 1 and keeps page 0.
     */
    public void removeTrailingEmptyScreens() {
        int count = getScreenCount();
        int remaining = count;
        while (count > 0) {
            count--;
            if (getScreen(count).getItemCount() == 0 && remaining > 1) {
                removeScreen(count);
                remaining--;
            }
        }
    }

    static void invalidateItems(Workspace workspace, HashSet items) {
        workspace.invalidateItems(items);
    }

    /**
     * The Scroller is built on scrollInterpolator so scrollToScreen can hand it a fling velocity.
     * The folder lookup here may find nothing; setLauncher then searches the parent.
     */
    private void initViews(Context context) {
        this.scrollInterpolator = new ScrollOvershootInterpolator();
        this.scroller = new Scroller(context, this.scrollInterpolator);
        this.currentScreen = this.defaultScreen;
        this.model = ((LauncherApplication) context.getApplicationContext()).getModelData();
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.folder = (FolderLayout) findViewById(R.id.folder);
        TextView gotoMarket = (TextView) findViewById(R.id.goto_market);
        if (gotoMarket != null) {
            gotoMarket.setOnClickListener(new GotoMarketClickListener(this));
        }
        // Launcher.widgetLayoutMode 2 selects the scrolling widget container; any other value
        // selects the grouped one.
        if (Launcher.widgetLayoutMode == 2) {
            this.widgetContainer = new WidgetScrollContainer(context, this);
        } else {
            this.widgetContainer = new WidgetGroupContainer(context, this);
        }
        this.widgetContainer.setOnLongClickListener(this.longClickListener);
        // addView(child, width, height) appends, so the widget container is child 0, the toolbar
        // child 1, and pages follow from child 2 (screenOffset).
        addView((View) this.widgetContainer, 1, 1);
        setWidgetContainerVisible(false);
        this.toolbar = new ToolbarLayout(context, this.cellConfig);
        addView(this.toolbar, 1, 1);
        addEmptyScreen();
    }

    /**
     * Item views placed by addInScreen and placeItems get the workspace's long-click listener and
     * no haptic feedback.
     */
    public void setChildViewListener(View child) {
        child.setHapticFeedbackEnabled(false);
        child.setOnLongClickListener(this.longClickListener);
    }

    /**
     * Persists a view's page and cell after a layout change.
     */
    public void moveItemToCell(View child, CellLayout layout, int screen) {
        ItemInfo info = (ItemInfo) child.getTag();
        if (info != null) {
            int cellIndex = layout.indexOfItem(child);
            // Only a real change is written, except that folders are written on each call.
            if (info.getScreen() != screen || info.getCellX() != cellIndex || info instanceof FolderInfo) {
                info.setScreen(screen);
                info.setCellX(cellIndex);
                LauncherModel.addItemAsync(this.launcher, info);
            }
        }
    }

    /**
     * Called after each computeScroll step. It pins the toolbar's left edge to scrollX so the
     * toolbar stays still on screen while the pages move; its top and size are kept.
     */
    private void layoutToolbar(int scrollX, int scrollY) {
        View v = this.toolbar;
        Rect r = this.hitRect;
        v.getHitRect(r);
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        int top = r.top;
        v.layout(scrollX, top, width + scrollX, height + top);
    }

    /**
     * Starts dragging cellInfo.cell out of layout, but only in touch mode. From the widget page it
     * first scrolls to page 0, and an open folder finishes editing. Page and toolbar animations
     * stop, and the drag source's screen is 0 when the current page is negative.
     */
    void beginDrag(CellPosition cellInfo, View layout) {
        View cell = cellInfo.cell;
        if (cell.isInTouchMode()) {
            if (this.currentScreen < 0) {
                scrollToScreenNoAnim(0);
            }
            if ((flags & 4) != 0) {
                this.folder.finishEditing();
            }
            if (this.currentScreen >= 0) {
                getScreen(this.currentScreen).stopAnimation();
            }
            this.toolbar.stopAnimation();
            this.dragSource = cellInfo;
            this.dragSource.screen = this.currentScreen < 0 ? 0 : this.currentScreen;
            CellLayout pane = (CellLayout) layout;
            pane.onDragStart(cell);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
            getLocationInWindow(new int[]{0, 0});
            // Items on desktop pages, and folders, drag with slow edge scrolling; other layouts
            // drag without it.
            if ((pane instanceof DesktopLayout) || (cell.getTag() instanceof FolderInfo)) {
                this.dragController.startDrag(cell, pane, cell.getLeft(), cell.getTop(), cell.getTag(), DragController.FLAG_NONE | DragController.FLAG_SLOW_SCROLL);
            } else {
                this.dragController.startDrag(cell, pane, cell.getLeft(), cell.getTop(), cell.getTag(), DragController.FLAG_NONE);
            }
            invalidate();
            // minScreen 0 keeps drag scrolling off the widget page.
            this.minScreen = 0;
        }
    }

    /**
     * Returns the first page whose band contains the point, or null.
     */
    public View getChildAtPoint(int touchX, int touchY) {
        int count = getScreenCount();
        Rect r = this.hitRect;
        for (int i = 0; i < count; i++) {
            View child = getScreen(i);
            child.getHitRect(r);
            // touchX is shifted by each page's own left, so the test only checks that touchX lies
            // within a page width and touchY within a page's height. Null therefore means the
            // point is below or outside the page band.
            if (r.contains(touchX + child.getLeft(), touchY)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Acts only on a change, with isAnimating() taken as the container's current shown state.
     * Showing it also adds a leading indicator slot and opens screen -1 through updateScreenState.
     */
    public void setWidgetContainerVisible(boolean visible) {
        if (this.widgetContainer.isAnimating() != visible) {
            this.widgetContainer.setVisibility(visible ? 0 : 8);
            this.screenIndicator.setHasLeading(visible);
            updateScreenState();
        }
    }

    public LayoutConfig getCellConfig() {
        return this.cellConfig;
    }

    /**
     * Undoes openFolder. It clears the folder flags, hides the folder, shows the workspace, its
     * page and the toolbar again, and gives focus back; folderIcon must carry info as its tag. An
     * emptied folder is then removed, a folder flagged open with one item is turned back into that
     * item, and otherwise the icon is relabelled.
     */
    public void closeFolder(FolderInfo info, View folderIcon, CellLayout layout, boolean animate) {
        View iconView = null;
        info.onClose();
        CellLayout.folderMode = false;
        // ~7 clears bits 1, 2 and 4 (scroll lock, the bit animateFolderOpen sets, folder open).
        // 0x80 and 0x40 are the toolbar-skip and indicator-hide bits.
        flags &= ~7;
        flags &= ~0x80;
        flags &= ~0x40;
        this.folder.setVisibility(View.INVISIBLE);
        if (!animate) {
            this.folder.clearFolderState();
            this.folder.relayoutCells();
        }
        setVisibility(View.VISIBLE);
        if (this.folderScreen >= 0 && this.folderScreen < getScreenCount()) {
            getScreen(this.folderScreen).setVisibility(View.VISIBLE);
            getScreen(this.folderScreen).updateCells();
        }
        this.toolbar.setVisibility(View.VISIBLE);
        this.toolbar.updateCells();
        setFocusTarget(true);
        invalidate();
        // The tag check runs after the workspace is restored, so a mismatch throws with the folder
        // already hidden.
        if (folderIcon.getTag() != info) {
            throw new RuntimeException("closeFolder: not the same information");
        }
        int itemsCount = info.size();
        // The icon is removed with a 200 ms animation, and handler message 101 carrying the icon
        // view follows 10 ms after the animation ends.
        if (itemsCount == 0) {
            if (this.model.refreshFolder(info)) {
                layout.removeWithAnimation((BubbleTextView) folderIcon, 200);
                Message msg = new Message();
                msg.obj = folderIcon;
                msg.what = 101;
                this.handler.sendMessageDelayed(msg, 210L);
            }
        } else if (info.isFlagOpen()) {
            info.clearFlagOpen();
            // The single item takes over the folder's screen and cell, the folder is deleted, and
            // its icon view is reused for the item, so there is no folder left to relabel.
            if (itemsCount == 1) {
                AtomItemInfo appInfo = info.getItemAt(0);
                appInfo.setScreen(info.getScreen());
                appInfo.setCellX(info.getCellX());
                info.removeItem(appInfo);
                this.model.deleteItem(info);
                this.launcher.replaceFolderIcon((BubbleTextView) folderIcon, (ItemInfo) appInfo);
                info = null;
                iconView = folderIcon;
            } else {
                iconView = folderIcon;
            }
        } else {
            iconView = folderIcon;
        }
        if (iconView != null) {
            if (info != null) {
                ((BubbleTextView) iconView).setText(info.getTitle());
            }
            iconView.destroyDrawingCache();
            ((CellLayout.LayoutParams) iconView.getLayoutParams()).dirty = true;
        }
        layout.updateCells();
    }

    void setOverscrollX(float x) {
        this.overscrollX = x;
    }

    /**
     * Bit 0x40 hides the page indicator while the folder animates. dispatchDraw starts the page
     * and toolbar folder animations from (x, y) on its next frame.
     */
    void setAnimateIn(float x, float y, Animation.AnimationListener aniListener) {
        flags |= 0x40;
        this.animateIn = true;
        this.animX = x;
        this.animY = y;
        this.animationListener = aniListener;
    }

    void setAnimateOut(float x, float y, Animation.AnimationListener aniListener) {
        flags |= 0x40;
        this.animateOut = true;
        this.animX = x;
        this.animY = y;
        this.animationListener = aniListener;
    }

    /**
     * Runs task once the scroll is done. It is posted at once if the Scroller is already idle,
     * otherwise kept in pendingScrollAction for computeScroll. A second call before the first
     * scroll ends replaces the pending task.
     */
    void scrollToScreenThen(int whichScreen, int velocity, boolean settle, Runnable task) {
        scrollToScreen(whichScreen, velocity, settle);
        if (this.scroller.isFinished()) {
            post(task);
        } else {
            this.pendingScrollAction = task;
        }
    }

    public void addWidgetToContainer(View widget, int spanX, int spanY, int minSpanX, int minSpanY, int widgetId, boolean animate) {
        this.widgetContainer.placeWidget(widget, spanX, spanY, minSpanX, minSpanY, widgetId, animate);
    }

    /**
     * Places child on page screen (-1 is the toolbar) at cellIndex. A negative cellIndex only sets
     * the layout params, and screens below -1 are ignored.
     */
    void addInScreen(View child, int screen, int cellIndex, int spanX, int spanY, boolean insert) {
        if (screen >= -1) {
            // Called for its side effect: when no page from screen on has room, a page is
            // appended. The result is not used.
            findEmptySlotFrom(screen);
            CellLayout layout = getScreen(screen);
            if (layout != null) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                if (lp == null) {
                    child.setLayoutParams(new CellLayout.LayoutParams(cellIndex, spanX, spanY));
                } else {
                    lp.setCellIndex(cellIndex);
                }
                if (cellIndex >= 0) {
                    layout.addCellView(child, cellIndex, true);
                    setChildViewListener(child);
                    if (layout instanceof ToolbarLayout) {
                        layout.updateCells();
                    }
                }
            }
        }
    }

    /**
     * Only widgets tagged with LauncherAppWidgetInfo are removed. The tag is cleared first, and
     * the plugin badge is notified before the container deletes the view.
     */
    public void removeWidget(AppWidgetHostView widget) {
        Object tag = widget.getTag();
        if (tag instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo item = (LauncherAppWidgetInfo) tag;
            widget.setTag(null);
            this.launcher.notifyPluginBadge(item);
            this.widgetContainer.deleteWidget(widget);
        }
    }

    int getCurrentScreen() {
        return this.currentScreen;
    }

    /**
     * Jumps without animation. It stops any Scroller run, clamps the page like scrollToScreen and
     * scrolls to its left edge. Unlike scrollToScreen it sets currentScreen directly and leaves
     * nextScreen unchanged.
     */
    void snapToScreen(int whichScreen) {
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
        this.currentScreen = Math.max(this.minScreen, Math.min(whichScreen, getScreenCount() - 1));
        syncScreenIndicator();
        scrollTo(this.currentScreen * getWidth(), 0);
        onScrollUpdate();
        invalidate();
    }

    /**
     * Adds a red text view as a separate non-focusable window at the top of the screen;
     * dispatchDraw writes the frame rate into it. It only runs when debugFps is set, which the
     * constructor leaves false.
     */
    final void showFpsOverlay(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService("window");
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;
            this.fpsView = new TextView(getContext());
            this.fpsView.setTextColor(Color.RED);
            wm.addView(this.fpsView, params);
        }
    }

    /**
     * Copies the grid metrics of the first DesktopLayout child into config; with no such child,
     * config is untouched.
     */
    public void loadCellConfig(LayoutConfig config) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DesktopLayout) {
                DesktopLayout temp = (DesktopLayout) child;
                config.cellWidth = temp.cellWidth;
                config.cellHeight = temp.cellHeight;
                config.columnCount = temp.columnCount;
                config.rowCount = temp.rowCount;
                config.iconSize = temp.iconSize;
                config.widthGap = temp.widthGap;
                config.heightGap = temp.heightGap;
                config.leftPadding = temp.leftPadding;
                config.topPadding = temp.topPadding;
                return;
            }
        }
    }

    /**
     * Bit 16: during a widget drag (bit 0x20), lets a finger move past touch slop clear the widget
     * container's drag state.
     */
    public void setDragEnabled(boolean enable) {
        if (enable) {
            flags |= 16;
        } else {
            flags &= ~16;
        }
    }

    /**
     * Bit 1: while it is set, a touch-down never resumes paging and horizontal moves do not start
     * paging. openFolder sets it as well.
     */
    void setScrollLocked(boolean shouldLock) {
        if (shouldLock) {
            flags |= 1;
        } else {
            flags &= ~1;
        }
    }

    /**
     * Runs while a desktop-page item is dragged with no folder open and no scroll running. A third
     * sensor value beyond ±24.5 sends one delayed MSG_SHOW_DROP_WIDGET, with arg1 +1 for 24.5 to
     * 90, -1 for -90 to -24.5, and 0 beyond ±90. sensorEnabled then blocks further sends.
     */
    public void onOrientationChanged(SensorEvent se) {
        DragController dc = DragController.getInstance();
        if (dc.dragging && dc.getDragView().getParent() instanceof DesktopLayout && !this.launcher.isFolderOpen() && this.scroller.isFinished()) {
            float x = se.values[2];
            if ((!(x >= -24.5f) || !(x <= 24.5f)) && this.sensorEnabled) {
                Message msg = new Message();
                this.sensorEnabled = false;
                if (x > 24.5f && x <= 90.0f) {
                    msg.arg1 = 1;
                } else if (x > -90.0f && x <= -24.5f) {
                    msg.arg1 = -1;
                }
                msg.what = MSG_SHOW_DROP_WIDGET;
                this.handler.sendMessageDelayed(msg, 350L);
            }
        }
    }

    /**
     * Collects items for a batched redraw. Each new item raises pendingCount and sends
     * MSG_INVALID_ICON after 100 ms, carrying that count and the shared pendingInfos set. An item
     * already pending sends nothing.
     */
    void queueItemUpdate(ItemInfo info) {
        if (!this.pendingInfos.contains(info)) {
            this.pendingCount++;
            this.pendingInfos.add(info);
            Message msg = Message.obtain(this.handler, MSG_INVALID_ICON, this.pendingCount, 0, this.pendingInfos);
            this.handler.sendMessageDelayed(msg, 100L);
        }
    }

    /** An app of packageName was updated: its icons redraw (label and badge). */
    public void updateBadge(String title, String packageName) {
        queuePackageUpdate(packageName);
    }

    /** An app of packageName was added: its icons redraw with their count badge. */
    public void updateBadgeCount(String title, String packageName) {
        queuePackageUpdate(packageName);
    }

    /**
     * Queues a redraw for each atom item whose intent's component belongs to packageName; items
     * without an intent or component are skipped.
     */
    private void queuePackageUpdate(String packageName) {
        for (ItemInfo item : (ArrayList<ItemInfo>) this.model.getAtomItems()) {
            Intent intent = item.getIntent();
            ComponentName component = intent != null ? intent.getComponent() : null;
            if (component != null && component.getPackageName().equals(packageName)) {
                queueItemUpdate(item);
            }
        }
    }

    /**
     * Child index minus screenOffset gives the page index, so the toolbar gives -1. A view that is
     * not a child gives -3.
     */
    int indexOfScreen(View screen) {
        int id = indexOfChild(screen);
        if (id >= 0) {
            return id - screenOffset;
        }
        return -3;
    }

    /**
     * Inserts view at cell 0 of page screen and pushes items along. Each page's insertView returns
     * a view, which is inserted at cell 0 of the next page. This continues through the first page
     * with a free cell, which is added if needed, or through the last page at maxScreens. Returns
     * screen unchanged.
     */
    public int insertAndShift(View view, int screen) {
        int endScreen = findEmptySlotFrom(screen)[0];
        if (endScreen == -3) {
            endScreen = getScreenCount() - 1;
        }
        for (int i = screen; i <= endScreen; i++) {
            CellLayout layout = getScreen(i);
            view = layout.insertView(view, 0, true);
            layout.updateCells();
        }
        return screen;
    }

    /**
     * Moves each item view off each page into childViews, page by page, by taking the first
     * remaining item each time. The toolbar (page -1) is not touched.
     */
    public void clearChildViews() {
        this.childViews.clear();
        int screenCount = getScreenCount();
        for (int i = 0; i < screenCount; i++) {
            CellLayout curScreen = getScreen(i);
            int childCountOnScreen = curScreen.getItemCount();
            while (childCountOnScreen > 0) {
                childCountOnScreen--;
                View child = curScreen.getItemAt(0);
                curScreen.removeCellView(child);
                this.childViews.add(child);
            }
        }
    }

    /**
     * Sorts the views gathered by clearChildViews, whose tags are passed to applyModelChanges as
     * SortableItems. With AppSortComparator, folders first get setSystemShortcut(false).
     */
    public void refreshItems(ItemsCallback comparator) {
        if (this.childViews.size() > 0) {
            ArrayList items = new ArrayList();
            for (View view : (ArrayList<View>) this.childViews) {
                ItemInfo info = (ItemInfo) view.getTag();
                if ((info instanceof FolderInfo) && (comparator instanceof AppSortComparator)) {
                    info.setSystemShortcut(false);
                }
                items.add((SortableItem) view.getTag());
            }
            applyModelChanges(comparator, items);
        }
    }

    /**
     * Forces a redraw of each item's views: the item is marked pinned, each view's drawing cache
     * is dropped, and a redraw is posted. Null entries are skipped, and an open folder is redrawn
     * too.
     */
    private void invalidateItems(HashSet targetInfos) {
        if (this.launcher.isFolderOpen()) {
            this.folder.invalidate();
        }
        for (ItemInfo item : (HashSet<ItemInfo>) targetInfos) {
            if (item != null) {
                item.setPinned(true);
                ArrayList targets = item.getViews();
                if (targets != null) {
                    for (View itemView : (ArrayList<View>) targets) {
                        itemView.destroyDrawingCache();
                        itemView.postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Puts the views gathered by clearChildViews back, starting from page 0. Each goes into the
     * first free cell at or after the page used for the previous one, with pages added as needed,
     * and placing stops once maxScreens is full. Each item's new screen (page + 1) and cell are
     * saved, then empty pages are removed.
     */
    public void placePendingItems() {
        int count = this.childViews.size();
        int curScreenIndex = 0;
        for (int i = 0; i < count; i++) {
            View child = (View) this.childViews.get(i);
            int[] coords = findEmptySlotFrom(curScreenIndex);
            if (coords[0] <= -3) {
                break;
            }
            curScreenIndex = coords[0];
            int startIndex = coords[1];
            CellLayout curOpenScreen = getScreen(curScreenIndex);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            lp.setCellIndex(startIndex);
            curOpenScreen.addCellView(child, startIndex, true);
            if (curOpenScreen instanceof ToolbarLayout) {
                curOpenScreen.updateCells();
            }
            ItemInfo itemInfo = (ItemInfo) child.getTag();
            itemInfo.setCellX(lp.getCellIndex());
            itemInfo.setScreen(curScreenIndex + 1);
            LauncherModel.addItemAsync(this.launcher, itemInfo);
        }
        removeEmptyScreens();
    }

    /**
     * Creates an icon view for each item and places it like placePendingItems does, from
     * curScreenIndex on, saving screen (page + 1) and cell in the item.
     */
    void placeItems(ArrayList items, int curScreenIndex) {
        for (AtomItemInfo item : (ArrayList<AtomItemInfo>) items) {
            int[] coords = findEmptySlotFrom(curScreenIndex);
            if (coords[0] <= -3) {
                break;
            }
            curScreenIndex = coords[0];
            int startIndex = coords[1];
            CellLayout curOpenScreen = getScreen(curScreenIndex);
            item.setScreen(curScreenIndex + 1);
            item.setCellX(startIndex);
            View view = this.launcher.createItemView(R.layout.application, curOpenScreen, item);
            curOpenScreen.addCellView(view, startIndex, true);
            setChildViewListener(view);
            // A start of -1 places into the toolbar first, whose cells must be updated at once.
            if (curScreenIndex == -1) {
                getScreen(curScreenIndex).updateCells();
            }
        }
        removeEmptyScreens();
    }

    /**
     * The view that takes focus and long-press cancels: the folder when one is open, the widget
     * container on the widget page, otherwise the current page.
     */
    View getCurrentFocusView() {
        return (flags & 4) != 0 ? this.folder : this.currentScreen < 0 && this.widgetContainer.isAnimating() ? (View) this.widgetContainer : getScreen(this.currentScreen);
    }

    public WidgetContainer getWidgetContainer() {
        return this.widgetContainer;
    }

    ToolbarLayout getToolbar() {
        return this.toolbar;
    }

    /**
     * Children beyond the first screenOffset (the widget container and toolbar) are pages.
     */
    int getScreenCount() {
        return getChildCount() - screenOffset;
    }

    /**
     * Passes a newly focusable view up only when it lies inside the current focus view; views
     * elsewhere in the workspace are ignored.
     */
    @Override
    public void focusableViewAvailable(View v) {
        View focused = getCurrentFocusView();
        for (View v2 = v; v2 != focused; v2 = (View) v2.getParent()) {
            if (v2 == this || !(v2.getParent() instanceof View)) {
                return;
            }
        }
        super.focusableViewAvailable(v);
    }

    int getNextScreen() {
        return this.nextScreen;
    }

    /**
     * Keeps an empty page at the end, as long as maxScreens allows one more.
     */
    public void ensureTrailingScreen() {
        if (getScreen(getScreenCount() - 1).getItemCount() != 0) {
            addEmptyScreen();
        }
    }

    void setScrollXCompat(int x) {
        AppWidgetUtils.setScrollX(this, x);
    }

    /**
     * Bit 0x20 marks a widget drag. onInterceptTouchEvent then only tracks the finger, and
     * finishWidgetDrag clears the bit once.
     */
    public void startWidgetDrag(View view) {
        flags |= 0x20;
        this.widgetContainer.detachWidget(view);
    }

    public void finishWidgetDrag() {
        if ((flags & 0x20) != 0) {
            flags &= ~0x20;
            this.widgetContainer.resetDrag();
            this.widgetContainer.finishDrag();
            invalidate();
        }
    }

    /**
     * Renames each item whose MAIN intent targets a component listed in appsInfos. The item is
     * passed to model.removeItem with the same flags updateAppShortcuts uses after renaming a
     * placeholder.
     */
    void updateShortcutLabels(ArrayList appsInfos) {
        for (ItemInfo info : (ArrayList<ItemInfo>) this.model.getAllItems()) {
            Intent targetIntent = info.getIntent();
            ComponentName componentName = targetIntent.getComponent();
            if ("android.intent.action.MAIN".equals(targetIntent.getAction()) && componentName != null) {
                int size = appsInfos.size();
                for (int i = 0; i < size; i++) {
                    AppInfo appInfo = (AppInfo) appsInfos.get(i);
                    if (appInfo.getComponentName().equals(componentName)) {
                        info.setTitle(appInfo.getTitle());
                        this.model.removeItem(info, true, true);
                    }
                }
            }
        }
    }

    public void applyCellConfig(CellLayout layout) {
        layout.setConfig(this.cellConfig);
    }

    /**
     * Closes the open folder through folder.closeFolder(onComplete). With insert, the folder panel
     * shrinks back onto the icon: it moves from its content centre to the icon centre while
     * scaling from its content size to one cell, and fades out over the cell animation time. Bit
     * 0x100 keeps the pages drawing under the folder meanwhile.
     */
    public void animateFolderOpen(FolderInfo info, View folderView, CellLayout dragLayout, boolean insert, Runnable onComplete) {
        flags |= 2;
        this.folder.closeFolder(onComplete);
        if (insert) {
            // Icon coordinates are relative to the icon's parent: a toolbar icon needs the
            // toolbar's top added, while a page icon needs only the grid's top padding.
            int incrementScrollY = folderView.getParent() == this.toolbar ? this.cellConfig.topPadding + this.toolbar.getTop() : this.cellConfig.topPadding;
            float[] xy = ((BubbleTextView) folderView).getIconCenter();
            float viewX = folderView.getLeft() + xy[0];
            float viewTop = folderView.getTop();
            float viewY = xy[1] + viewTop + incrementScrollY;
            int[] rect = this.folder.getContentRect();
            float originX = this.folder.getLeft() + rect[0] + rect[2] / 2.0f;
            float originY = this.folder.getCenterY();
            flags |= 0x100;
            setAnimateOut(viewX, viewY, null);
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, viewX - originX, 0.0f, viewY - originY);
            // The scale is one cell over the content size: cellSize 100 with content 400 × 300
            // gives 0.25 × 0.33.
            float scaleX = (float) GridConfig.cellSize / rect[2];
            float scaleY = (float) GridConfig.cellSize / rect[3];
            float pivotX = rect[2] / 2.0f + (float) rect[0];
            float pivotY = this.folder.getCenterY();
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY, pivotX, pivotY);
            this.toolbar.setBackgroundDrawable(null);
            this.toolbar.setVisibility(View.VISIBLE);
            scaleAnimation.setAnimationListener(new WorkspaceLayoutAnimationListener(this));
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(CellLayout.getAnimationDuration());
            this.folder.startAnimation(animationSet);
            this.folder.fadeOut((long) CellLayout.getAnimationDuration());
        }
        invalidate();
    }

    /**
     * Opens info's folder over the current page. It returns false when a folder is already open
     * (bit 4) or the folder layout refuses.
     */
    public boolean openFolder(FolderInfo info, View folderIcon, boolean insert) {
        if ((flags & 4) != 0) {
            return false;
        }
        this.folderScreen = getCurrentScreen();
        CellLayout curScreen = this.folderScreen >= 0 && this.folderScreen < getScreenCount() ? getScreen(this.folderScreen) : null;
        this.folder.setWorkspace(this);
        this.folder.attachDropHelper();
        // The flags are set only after the folder accepts.
        if (!this.folder.openFolder(info, folderIcon, null, (DesktopLayout) curScreen, this.toolbar)) {
            return false;
        }
        // Bit 4 marks the folder open and is tested throughout; bit 1 locks scrolling, as
        // setScrollLocked does.
        flags |= 5;
        this.folder.setVisibility(View.VISIBLE);
        this.folder.setFocusableInTouchMode(true);
        this.folder.requestFocus();
        this.folderScreen = getCurrentScreen();
        this.folder.requestLayout();
        if (insert) {
            int incrementScrollY = this.cellConfig.topPadding;
            if (folderIcon.getParent() == this.toolbar) {
                incrementScrollY = incrementScrollY + this.toolbar.getTop();
            }
            float[] xy = ((BubbleTextView) folderIcon).getIconCenter();
            float viewX = folderIcon.getLeft() + xy[0];
            float viewTop = folderIcon.getTop();
            float viewY = xy[1] + viewTop + incrementScrollY;
            int[] rect = this.folder.getContentRect();
            // The panel starts offset by (icon − content centre) at one cell's size and grows to
            // full size in place. getContentRect's entries 0, 2 and 3 are used as content left,
            // width and height.
            float targetX = this.folder.getLeft() + rect[0] + rect[2] / 2.0f;
            float targetY = this.folder.getCenterY();
            flags |= 0x100;
            setAnimateIn(viewX, viewY, null);
            TranslateAnimation translateAnimation = new TranslateAnimation(viewX - targetX, 0.0f, viewY - targetY, 0.0f);
            float scaleX = (float) GridConfig.cellSize / rect[2];
            float scaleY = (float) GridConfig.cellSize / rect[3];
            float pivotX = rect[2] / 2.0f + (float) rect[0];
            float pivotY = this.folder.getCenterY();
            ScaleAnimation scaleAnimation = new ScaleAnimation(scaleX, 1.0f, scaleY, 1.0f, pivotX, pivotY);
            this.toolbar.setBackgroundDrawable(null);
            scaleAnimation.setAnimationListener(new WorkspaceAnimationListener(this));
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(CellLayout.getAnimationDuration());
            this.folder.startAnimation(animationSet);
            this.folder.fadeIn((long) CellLayout.getAnimationDuration());
        }
        invalidate();
        return true;
    }

    /**
     * Moves offset pages from the current one. Reaching or passing maxScreens shows a limit toast
     * at most once every 10 s.
     */
    boolean tryScrollToAdjacent(CellLayout layout, int offset) {
        boolean scrolled = false;
        int target = this.currentScreen + offset;
        if (target >= this.maxScreens && this.lastToastTime + 10000L < System.currentTimeMillis()) {
            this.lastToastTime = System.currentTimeMillis();
            Toast toast = Toast.makeText(this.launcher, R.string.tips_max_screen_limit, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // The scroll happens only for an existing page, with the Scroller idle and no scroll
        // already heading there; the return value says whether it started.
        if (target >= 0 && target < getScreenCount() && this.scroller.isFinished() && (this.nextScreen == -3 || this.nextScreen != target)) {
            scrollToScreenNoAnim(target);
            scrolled = true;
        }
        return scrolled;
    }

    /**
     * Removes the views of each listed item from pages, toolbar or folders, updates each affected
     * layout once, then drops empty pages. Null does nothing.
     */
    void reattachItems(ArrayList infos) {
        if (infos != null) {
            ArrayList needRequestLayout = new ArrayList();
            for (AtomItemInfo info : (ArrayList<AtomItemInfo>) infos) {
                removeItemFromScreen(info, needRequestLayout);
            }
            for (CellLayout cellLayout : (ArrayList<CellLayout>) needRequestLayout) {
                cellLayout.updateCells();
                cellLayout.requestLayout();
                cellLayout.invalidate();
            }
            removeEmptyScreens();
        }
    }

    /**
     * One computeScroll step applies the scroll state and toolbar position as soon as the view is
     * attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        computeScroll();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    /**
     * Bit 0x80 makes dispatchDraw skip the toolbar for this one capture.
     */
    public final Bitmap drawWithoutToolbar(Bitmap screenshot) {
        flags |= 0x80;
        Bitmap bitmap = drawToBitmap(screenshot);
        flags &= ~0x80;
        return bitmap;
    }

    /**
     * Only on SDK 8 and above; the handler performs the relayout.
     */
    public void postRelayout() {
        if (PackageUtils.getSdkVersion() >= 8) {
            Message msg = new Message();
            msg.what = MSG_DELAY_RELAYOUT;
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Converts a point in this view to screen coordinates and sends it to the wallpaper as a tap;
     * this overwrites tmpLocation.
     */
    public void sendWallpaperTap(int x, int y) {
        getLocationOnScreen(this.tmpLocation);
        if (this.wallpaperManager != null) {
            this.wallpaperManager.sendWallpaperCommand(getWindowToken(), "android.wallpaper.tap", this.tmpLocation[0] + x, this.tmpLocation[1] + y, 0, null);
        }
    }

    public boolean placeWidget(AppWidgetHostView widget, int minSpanX, int minSpanY, LauncherAppWidgetInfo info) {
        return this.widgetContainer.addWidget(widget, minSpanX, minSpanY, info);
    }

    public Launcher getLauncher() {
        return this.launcher;
    }

    /**
     * When the folder was not found among this view's children, it is looked up in the parent, so
     * the workspace must already be attached to one.
     */
    public void setLauncher(Launcher launcher2) {
        this.launcher = launcher2;
        if (this.folder == null) {
            this.folder = (FolderLayout) ((ViewGroup) getParent()).findViewById(R.id.folder);
        }
        this.folder.setLauncher(launcher2);
    }

    public void setAllowLongPress(boolean allowLongPress2) {
        this.allowLongPress = allowLongPress2;
    }

    public boolean isAllowLongPress() {
        return this.allowLongPress;
    }

    public void setDragController(DragController dragger) {
        this.dragController = dragger;
    }

    /**
     * The listener is kept for pages and items added later, and pushed to the children already
     * present.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        this.longClickListener = listener;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setOnLongClickListener(listener);
        }
    }

    /**
     * Decides who owns a gesture. During an item drag, events go to the drag; during a widget
     * drag, only the finger is tracked. Otherwise down, move and up choose a touchMode, and any
     * nonzero mode steals the gesture from the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        if (this.drawHook != null) {
            this.drawHook.dispatchTouch(getScrollX(), getScrollY(), ev);
        }
        int action = ev.getAction();
        this.touchAction = action;
        // During a drag, events go to the open folder's handler or to forwardTouchToDrag, whose
        // result decides interception; a lift clears the highlighted view.
        if (DragController.getInstance().dragging) {
            if (action == MotionEvent.ACTION_UP) {
                DragController.getInstance().setHighlightedView(null);
            }
            // The two-finger spread during a drag on a desktop page hides the dragged app in the
            // garden.
            trackVelocity(ev);
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP && getScreen(this.currentScreen) instanceof DesktopLayout) {
                handleTwoFingerSwipe(ev);
            }
            intercept = (flags & 4) != 0 ? this.folder.handleTouch(ev, true) : forwardTouchToDrag(ev, true);
        } else if ((flags & 0x20) != 0) {
            // During a widget drag (bit 0x20), only the down position is recorded. With drag
            // enabled (bit 16), a move beyond touch slop clears the container's drag state.
            // Nothing is intercepted here.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    float x = ev.getX();
                    float y = ev.getY();
                    this.lastMotionX = x;
                    this.lastMotionY = y;
                    this.activePointerId = ev.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    if ((flags & 16) != 0) {
                        int pointerIndex = ev.findPointerIndex(this.activePointerId);
                        float x2 = ev.getX(pointerIndex);
                        float y2 = ev.getY(pointerIndex);
                        int xDiff = (int) Math.abs(x2 - this.lastMotionX);
                        int yDiff = (int) Math.abs(y2 - this.lastMotionY);
                        if (xDiff <= this.touchSlop && yDiff <= this.touchSlop) {
                            break;
                        }
                        this.widgetContainer.clearDragState();
                    }
                    break;
                default:
                    break;
            }
        } else if (action == MotionEvent.ACTION_MOVE && this.touchMode != 0) {
            // Once a gesture mode is chosen, later moves are taken without further checks.
            intercept = true;
        } else if (!this.widgetContainer.isAnimating() || this.currentScreen != -1
                || (Launcher.isTaskLayout() ? action != MotionEvent.ACTION_MOVE || (flags & 8) == 0 : (flags & 8) == 0)) {
            // Tracking is skipped only on the widget page with the container active while bit 8 is
            // set; in the task layout this applies to moves only.
            trackVelocity(ev);
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    float x3 = ev.getX();
                    float y3 = ev.getY();
                    this.lastMotionX = x3;
                    this.lastMotionY = y3;
                    this.activePointerId = ev.getPointerId(0);
                    this.allowLongPress = true;
                    this.touchDownX = (int) x3;
                    flags &= ~8;
                    // A touch-down during a running scroll catches it in touchMode 1, which
                    // continues paging from where it is, unless scrolling is locked (bit 1).
                    this.touchMode = this.scroller.isFinished() ? 0 : 1;
                    if ((flags & 1) != 0) {
                        this.touchMode = 0;
                    }
                    if (this.touchMode == 1) {
                        ItemCache.getInstance(null).setDragActive(true);
                        break;
                    }
                    // In task mode with bit 2 clear, pressing an icon starts its drag at once
                    // instead of waiting for a long press. The touch is mapped into the target
                    // layout's coordinates, including its vertical scroll.
                    if (this.touchMode == 0 && Launcher.isInTaskMode() && (flags & 2) == 0) {
                        int[] xy = this.tmpLocation2;
                        xy[0] = (int) x3;
                        xy[1] = (int) y3;
                        CellLayout targetLayout = (CellLayout) findDropTarget(getScreen(this.currentScreen).getLeft(), getScreen(this.currentScreen).getTop(), xy[0], xy[1]);
                        if (targetLayout != null) {
                            Rect frame = this.hitRect;
                            targetLayout.getHitRect(frame);
                            xy[0] = xy[0] + getScreen(this.currentScreen).getLeft() - frame.left;
                            xy[1] = xy[1] + getScreen(this.currentScreen).getTop() - frame.top + targetLayout.getScrollY();
                        }
                        if (targetLayout != null) {
                            xy[0] = xy[0] / targetLayout.getWidth() * targetLayout.getWidth() + xy[0] % targetLayout.getWidth();
                            View candidate = targetLayout.getItemAt(targetLayout.pointToIndex(xy[0], xy[1]));
                            if (candidate != null && candidate instanceof BubbleTextView) {
                                BubbleTextView view = (BubbleTextView) candidate;
                                // A touch on the delete badge, drawn on the icon's top-left
                                // corner (below the view's top padding), is left alone so the
                                // badge can take it.
                                Rect icon = view.getBoundsRect();
                                int r = view.getIconDiameter() / 2;
                                if (Math.abs(xy[0] - view.getLeft() + view.getScrollX() - icon.left - (int) GridConfig.badgeMarginX) < r
                                        && Math.abs(xy[1] - view.getTop() + view.getScrollY() - icon.top - (int) GridConfig.badgeOffsetY) < r) {
                                    break;
                                }
                                CellPosition cellPosition = targetLayout.getDragInfo();
                                if (cellPosition == null) {
                                    cellPosition = targetLayout.createDragInfo();
                                }
                                DragController.getInstance().setHighlightedView(candidate);
                                cellPosition.cell = candidate;
                                beginDrag(cellPosition, targetLayout);
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (Launcher.isTaskLayout()) {
                        flags &= ~8;
                    }
                    // A tap that was not paging, and that the current page did not handle, goes to
                    // the wallpaper as a tap at the lift point.
                    if (this.touchMode != 1 && this.currentScreen >= 0 && !getScreen(this.currentScreen).isTouchHandled()) {
                        int pointerIndex2 = ev.findPointerIndex(this.activePointerId);
                        sendWallpaperTap((int) ev.getX(pointerIndex2), (int) ev.getY(pointerIndex2));
                        // A tap beside the icons ends edit mode.
                        if (Launcher.isInTaskMode()) {
                            this.launcher.exitEditMode();
                        }
                    }
                    // The end of a gesture resets the mode, the item cache's drag flag, the active
                    // pointer, long press and velocity tracking.
                    clearScreenCaches();
                    this.touchMode = 0;
                    ItemCache.getInstance(null).setDragActive(false);
                    this.activePointerId = -1;
                    this.allowLongPress = false;
                    releaseVelocityTracker();
                    break;
                // yDiff is positive when the finger moved up.
                case MotionEvent.ACTION_MOVE: {
                    int pointerIndex3 = ev.findPointerIndex(this.activePointerId);
                    float x4 = ev.getX(pointerIndex3);
                    float y4 = ev.getY(pointerIndex3);
                    int xDiff = (int) Math.abs(x4 - this.lastMotionX);
                    int yDiff = (int) (this.lastMotionY - y4);
                    int slop = this.touchSlop;
                    boolean xPaged = xDiff > slop;
                    boolean yPaged = Math.abs(yDiff) > slop;
                    // The else part below catches one case: on the widget page, a mostly vertical
                    // move (|yDiff| > |xDiff|) beyond slop that starts above cellAreaBottom while
                    // the container has focus. Setting bit 8 there leaves the gesture to the
                    // container. Every other move takes this branch.
                    if (yDiff <= slop && slop + yDiff >= 0 || this.currentScreen >= 0 || xDiff / yDiff != 0
                            || !(this.lastMotionY < this.cellAreaBottom) || getCurrentFocusView() != this.widgetContainer) {
                        if (xPaged || yPaged) {
                            View targetScreen = getChildAtPoint((int) x4, (int) y4);
                            DragController.getInstance().setHighlightedView(null);
                            // A vertical move over 60 px with under 30 px sideways on a desktop
                            // page goes to the launcher: upward calls captureWorkspaceForTask and
                            // downward captureSearchView. touchMode 2 makes the rest of the
                            // gesture intercepted.
                            if (Math.abs(yDiff) > 60 && xDiff < 30 && this.currentScreen >= 0) {
                                if (yDiff > 0) {
                                    this.launcher.captureWorkspaceForTask();
                                    this.touchMode = 2;
                                } else if (yDiff < 0) {
                                    this.launcher.captureSearchView();
                                    this.touchMode = 2;
                                }
                            } else if (xPaged && !DragController.getInstance().dragging && targetScreen != null && !(targetScreen instanceof ToolbarLayout) && (flags & 1) == 0) {
                                // A horizontal move beyond slop over a page, with no drag and no
                                // scroll lock, starts paging. On the widget page outside the task
                                // layout the mode stays unchanged.
                                if (this.currentScreen >= 0 || getCurrentFocusView() != this.widgetContainer || Launcher.isTaskLayout()) {
                                    this.touchMode = 1;
                                }
                                this.lastMotionX = x4;
                                this.lastScrollX = (float) getScrollX();
                                // Paging limits: the left edge of minScreen, and the right edge of
                                // the last child minus one width.
                                this.dragStartX = this.minScreen * getWidth();
                                this.dragEndX = getChildAt(getChildCount() - 1).getRight() - getWidth();
                                this.lastScrollTime = System.nanoTime() / 1.0E9f;
                                updateDrawnScreens(this.currentScreen - 1, this.currentScreen + 1);
                                setFocusTarget(false);
                            }
                            if (this.allowLongPress) {
                                this.allowLongPress = false;
                                getCurrentFocusView().cancelLongPress();
                            }
                        }
                        // A downward move beyond slop cancels a pending long press even when it
                        // started no paging.
                        if (y4 - this.lastMotionY > this.touchSlop && this.allowLongPress) {
                            this.allowLongPress = false;
                            getCurrentFocusView().cancelLongPress();
                        }
                        break;
                    }
                    if (this.allowLongPress) {
                        this.allowLongPress = false;
                        this.widgetContainer.cancelLongPress();
                    }
                    flags |= 8;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    onPointerDown(ev);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    onPointerUp(ev);
                    break;
                default:
                    break;
            }
            // The events are taken from the children whenever a gesture mode is set.
            intercept = this.touchMode != 0;
        }
        return intercept;
    }

    /**
     * Hands a touch to the drag controller together with the drop target under it. It returns true
     * only for ACTION_UP.
     */
    public boolean forwardTouchToDrag(MotionEvent ev, boolean calledByInterceptor) {
        CellLayout currentScreen2 = getScreen(this.currentScreen);
        // While a scroll runs, the page being scrolled to is used instead of the current one.
        if (this.nextScreen != -3) {
            currentScreen2 = getScreen(this.nextScreen);
        }
        int touchX = (int) ev.getX();
        int touchY = (int) ev.getY();
        // The point is kept inside the view, 10 px above the bottom and 2 px from the sides, so a
        // drop target is found while the finger is at an edge.
        if (touchY >= getHeight()) {
            touchY = getHeight() - 10;
        }
        if (touchX >= getWidth()) {
            touchX = getWidth() - 2;
        }
        if (touchX <= 0) {
            touchX = 2;
        }
        DropTarget target = findDropTarget(currentScreen2.getLeft(), currentScreen2.getTop(), touchX, touchY);
        // Resting over another icon the drag waits to make a folder; elsewhere it reorders.
        boolean swap = calledByInterceptor && !(target instanceof CellLayout && isOverItem((CellLayout) target, (int) ev.getX(), (int) ev.getY(), currentScreen2));
        if (swap) {
            DragController.getInstance().removeMessages(101);
        }
        DragController.getInstance().handleDragEvent(target, ev, currentScreen2.getLeft(), currentScreen2.getTop(), swap);
        return ev.getAction() == 1;
    }

    /**
     * True when the dragged icon, away from the page edges, lies on another item of layout: its
     * top-left corner (the cell the drop handlers hit-test) in that item's first half.
     */
    private boolean isOverItem(CellLayout layout, int x, int y, View screen) {
        DragController controller = DragController.getInstance();
        if (controller.getScrollDirection(x, y) != 0) {
            return false;
        }
        int left = x + controller.offsetX + screen.getLeft() - layout.getLeft();
        int top = y + controller.offsetY + screen.getTop() - layout.getTop() + layout.getScrollY();
        View item = layout.getItemAt(layout.findCellIndex(left, top));
        return item != null && item != controller.getDragView() && left - item.getLeft() < layout.cellWidth / 2
                && top - item.getTop() < layout.cellHeight / 2;
    }

    /**
     * Lays pages edge to edge from unsetScreen × width, so a visible widget container sits left of
     * 0 and page k sits at k × width. The folder fills the visible area at scrollX, and the
     * toolbar is centred at the bottom of the visible area. Hidden children that are not
     * CellLayouts take no slot.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int screenWidth = getMeasuredWidth();
        int screenHeight = getMeasuredHeight();
        int childLeft = unsetScreen * screenWidth;
        int childCount = getChildCount();
        int scrollX = getScrollX();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof ToolbarLayout) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                int childLeft2 = (screenWidth - childWidth) / 2 + scrollX;
                int childTop = screenHeight - childHeight;
                // Near cellAreaBottom, the toolbar's top is pushed down by half labelOffset and
                // its bottom stays put. Example: height 800 and toolbar 100 give top 700; with
                // cellAreaBottom 690 and labelOffset 30 (10 < 15) the top becomes 715.
                if (Math.abs(childTop - this.cellAreaBottom) < GridConfig.labelOffset / 2) {
                    toolbarNearBottom = true;
                    child.layout(childLeft2, GridConfig.labelOffset / 2 + childTop, childWidth + childLeft2, childHeight + childTop);
                } else {
                    toolbarNearBottom = false;
                    child.layout(childLeft2, childTop, childWidth + childLeft2, childHeight + childTop);
                }
            } else if (child instanceof FolderLayout) {
                child.layout(scrollX, 0, scrollX + screenWidth, screenHeight + 0);
            } else if ((child instanceof CellLayout) || child.getVisibility() == View.VISIBLE) {
                int childWidth2 = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth2, child.getMeasuredHeight() + 0);
                childLeft += childWidth2;
            }
        }
    }

    /**
     * Does nothing until GridConfig is initialised; after that, both dimensions must be EXACTLY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (GridConfig.isInitialized()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Both dimensions must be EXACTLY. The page width and cell area are
            // derived from them.
            if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY) {
                throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
            }
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            if (heightMode != View.MeasureSpec.EXACTLY) {
                throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
            }
            // On a size change, the grid is recomputed for that size and the page band is derived
            // from it. Height 800 with a first row top of 100 gives cellAreaHeight 700, and a
            // total grid height of 600 gives cellAreaBottom (600 + 700) / 2 = 650.
            if (this.lastMeasuredWidth != width || this.lastMeasuredHeight != height) {
                GridConfig.setSizeOverride(width, height);
                if (LauncherPrefs.alternateLayout) {
                    GridConfig.initAlternateLayout(getContext());
                } else {
                    GridConfig.initLayout(getContext());
                }
                GridConfig.clearSizeOverride();
                this.cellAreaHeight = height - GridConfig.getFirstRowTop();
                this.cellAreaBottom = (GridConfig.computeTotalHeight() + this.cellAreaHeight) / 2;
            }
            GridConfig.computeRectPrimary(this.cellConfigTemp);
            // A grid config that differs from the current one is pushed to the toolbar (i = -1)
            // and to all pages, and caches are cleared because cell sizes changed.
            if (!this.cellConfigTemp.equals(this.cellConfig)) {
                this.cellAreaHeight = height - GridConfig.getFirstRowTop();
                this.cellAreaBottom = (GridConfig.computeTotalHeight() + this.cellAreaHeight) / 2;
                clearScreenCaches();
                this.cellConfig.copyFrom(this.cellConfigTemp);
                int screenCount = getScreenCount();
                for (int i = -1; i < screenCount; i++) {
                    getScreen(i).setConfig(this.cellConfig);
                }
                this.folder.attachDropHelper();
                this.widgetContainer.setPadding(0, this.cellConfig.topPadding, 0, 0);
            }
            // Pages get the cell band height, the toolbar the rest below it, the widget container
            // everything down to cellAreaBottom, and the folder the full size.
            int cellHeightSpec = View.MeasureSpec.makeMeasureSpec(this.cellAreaHeight, heightMode);
            int count = getChildCount();
            for (int i2 = 0; i2 < count; i2++) {
                View child = getChildAt(i2);
                if (child instanceof FolderLayout) {
                    child.measure(widthMeasureSpec, heightMeasureSpec);
                } else if (child instanceof ToolbarLayout) {
                    child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height - this.cellAreaHeight, heightMode));
                } else if (child == this.widgetContainer) {
                    child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(this.cellAreaBottom, heightMode));
                } else {
                    child.measure(widthMeasureSpec, cellHeightSpec);
                }
            }
            // After a size change, the scroll moves to currentScreen's left edge at the new width;
            // this also applies a currentScreen restored from saved state.
            if (this.lastMeasuredWidth != width || this.lastMeasuredHeight != height) {
                this.lastMeasuredWidth = width;
                this.lastMeasuredHeight = height;
                setHorizontalScrollBarEnabled(false);
                scrollTo(this.currentScreen * width, 0);
                setHorizontalScrollBarEnabled(true);
                onScreenSizeChanged((getScreenCount() - 1 - unsetScreen) * width);
            }
        }
    }

    /**
     * Only sets currentScreen; the scroll follows at the next onMeasure with a new size.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        if (savedState.currentScreen != -1) {
            this.currentScreen = savedState.currentScreen;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.currentScreen = this.currentScreen;
        return state;
    }

    /**
     * Drives paging once onInterceptTouchEvent has chosen touchMode 1. Moves shift the target
     * lastScrollX, and a lift or cancel picks a page and scrolls there.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            trackVelocity(ev);
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (!this.scroller.isFinished()) {
                        // A touch-down during a Scroller run stops it, except when the run heads
                        // left of 0 with the widget container active; that scroll is left to
                        // finish and the mode is reset.
                        if (this.scroller.getFinalX() < 0 && this.widgetContainer.isAnimating()) {
                            this.touchMode = 0;
                            ItemCache.getInstance(null).setDragActive(false);
                        } else {
                            this.scroller.abortAnimation();
                        }
                    }
                    this.lastMotionX = ev.getX();
                    this.activePointerId = ev.getPointerId(0);
                    if (this.touchMode == 1) {
                        updateDrawnScreens(this.currentScreen - 1, this.currentScreen + 1);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (this.touchMode == 1) {
                        VelocityTracker tracker = this.velocityTracker;
                        tracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                        int velocityX = (int) tracker.getXVelocity(this.activePointerId);
                        int width = getWidth();
                        int scrollX = getScrollX();
                        // A fling over 80 px that has not yet moved scrollX off a page boundary
                        // adds the finger travel, but not below dragStartX. Example: at 480, a
                        // swipe from 300 to 200 makes scrollX 580.
                        if (this.touchDownX >= 0 && Math.abs(this.touchDownX - (int) ev.getX()) > 80 && scrollX % width == 0) {
                            scrollX += this.touchDownX - (int) ev.getX();
                            if (scrollX < this.dragStartX) {
                                scrollX = this.dragStartX;
                            }
                        }
                        // The page is the truncated one, then one step in the fling's direction.
                        // At width 480 and scrollX 600, velocity -300 goes to page 2 and +300 to
                        // page 1; scrollX -200 with +300 goes to -1.
                        int whichScreen = scrollX / width;
                        if (velocityX > 0) {
                            if (scrollX < 0) {
                                whichScreen--;
                            }
                        } else if (scrollX > 0) {
                            whichScreen++;
                        }
                        // The adjusted scrollX is applied first, so the Scroller starts from it.
                        AppWidgetUtils.setScrollX(this, scrollX);
                        flingToScreen(whichScreen, velocityX);
                    }
                    // A lift over 80 px from the touch-down ends the mode; a shorter one leaves it
                    // for the next touch-down to reset.
                    if (this.touchDownX >= 0 && Math.abs(this.touchDownX - (int) ev.getX()) > 80) {
                        this.touchMode = 0;
                        ItemCache.getInstance(null).setDragActive(false);
                    }
                    this.activePointerId = -1;
                    releaseVelocityTracker();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.touchMode == 1) {
                        float x = ev.getX(ev.findPointerIndex(this.activePointerId));
                        // deltaX is positive when the finger moved left, which scrolls toward
                        // higher pages.
                        float deltaX = this.lastMotionX - x;
                        this.lastMotionX = x;
                        if (deltaX == 0.0f) {
                            awakenScrollBars();
                            break;
                        }
                        if (deltaX < 0.0f) {
                            // Inside the limits, the target moves by deltaX but stops at
                            // dragStartX. Past the limit it moves at half speed, and only where
                            // minScreen allows a left overscroll.
                            float available = this.dragStartX - this.lastScrollX;
                            if (available < 0.0f) {
                                this.lastScrollX = Math.max(available, deltaX) + this.lastScrollX;
                            } else if (this.minScreen >= 0 || this.minScreen == -1 && this.widgetContainer.isAnimating()) {
                                this.lastScrollX = Math.min(available, deltaX) / 2.0f + this.lastScrollX;
                            }
                        } else {
                            // Example at the right limit: dragEndX 960 and lastScrollX 950 with
                            // deltaX 30 give 960; another 30 gives 960 + 15 = 975.
                            float available = this.dragEndX - this.lastScrollX;
                            this.lastScrollX = (available > 0.0f ? Math.min(available, deltaX) : Math.max(available, deltaX) / 2.0f) + this.lastScrollX;
                        }
                        this.lastScrollTime = System.nanoTime() / 1.0E9f;
                        invalidate();
                    }
                    break;
                // A cancel while paging settles on the nearest page: scrollX 700 at width 480
                // gives (700 + 240) / 480 = 1.
                case MotionEvent.ACTION_CANCEL:
                    if (this.touchMode == 1) {
                        int width = getWidth();
                        scrollToScreen((getScrollX() + width / 2) / width, 0, true);
                        ItemCache.getInstance(null).setDragActive(false);
                    }
                    this.touchMode = 0;
                    this.activePointerId = -1;
                    releaseVelocityTracker();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    onPointerDown(ev);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // In two-finger mode, a lift checks for the garden gesture instead of
                    // switching pointers.
                    if (this.touchMode == 3) {
                        if (getScreen(this.currentScreen) instanceof DesktopLayout) {
                            handleTwoFingerSwipe(ev);
                        }
                        break;
                    }
                    onPointerUp(ev);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Touch handling failures are ignored
        }
        return true;
    }

    /**
     * Removes a widget-area view: its tag is cleared, then its item is deleted from the model and
     * from the widget container.
     */
    public void removeItemView(View view) {
        ItemInfo info = (ItemInfo) view.getTag();
        view.setTag(null);
        this.model.deleteItem(info);
        this.widgetContainer.deleteWidget(view);
    }

    /**
     * Records resume info on the opposite container. A toolbar view's second coordinate gets the
     * current page's firstCellIndex added; a page view's has it subtracted for the toolbar.
     */
    public void setResumeView(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof CellLayout) {
            CellLayout layoutContainer = (CellLayout) parent;
            int[] xy = layoutContainer.getCellCoordinates(view);
            if (xy != null) {
                if (parent instanceof ToolbarLayout) {
                    CellLayout cellLayout = getScreen(this.currentScreen);
                    cellLayout.setResumeInfos(cellLayout.firstCellIndex + xy[1], xy[0], layoutContainer.resumeFlags);
                } else if (parent instanceof DesktopLayout) {
                    this.toolbar.setResumeInfos(xy[1] - layoutContainer.firstCellIndex, xy[0], layoutContainer.resumeFlags);
                }
            }
        }
    }

    /**
     * Saves and closes folder editing, resumes the toolbar and each page, recomputes the widget
     * page state, then tells the launcher.
     */
    void onLauncherResume() {
        this.folder.saveAndCloseEdit();
        this.toolbar.resume();
        int screenCount = getScreenCount();
        for (int screenIndex = 0; screenIndex < screenCount; screenIndex++) {
            getScreen(screenIndex).resume();
        }
        updateScreenState();
        this.launcher.onWorkspaceResumed();
    }

    /**
     * Stops the current page's and toolbar's animations unless a folder animation (bit 0x100) is
     * running.
     */
    void refreshCurrentScreen() {
        if ((flags & 0x100) == 0) {
            if (this.currentScreen >= 0) {
                getScreen(this.currentScreen).stopAnimation();
            }
            this.toolbar.stopAnimation();
        }
    }

    /**
     * Appends a page at the end, with the shared cellConfig and long-click listener, until
     * maxScreens is reached.
     */
    public void addEmptyScreen() {
        if (getScreenCount() < this.maxScreens) {
            CellLayout pane = new DesktopLayout(getContext(), this.cellConfig);
            addView(pane, 1, 1);
            pane.setOnLongClickListener(this.longClickListener);
            syncScreenIndicator();
        }
    }

    /**
     * Null for a live wallpaper, which getWallpaperInfo reports, or when the manager is missing;
     * otherwise the cached static wallpaper.
     */
    Drawable getWallpaperDrawable() {
        if (this.wallpaperManager == null || this.wallpaperManager.getWallpaperInfo() != null) {
            return null;
        }
        return this.wallpaperManager.peekDrawable();
    }

    void scrollToScreenNoAnim(int whichScreen) {
        scrollToScreen(whichScreen, 0, false);
    }

    /**
     * Like removeTrailingEmptyScreens, but in task mode the last page is left out of the scan, so
     * an empty last page stays. The current page is then re-clamped through scrollToScreenNoAnim.
     */
    public void removeEmptyScreens() {
        int count = getScreenCount();
        if (Launcher.isInTaskMode()) {
            count--;
        }
        int tmpCount = count;
        while (tmpCount > 0) {
            tmpCount--;
            if (getScreen(tmpCount).getItemCount() == 0 && count > 1) {
                removeScreen(tmpCount);
                count--;
            }
        }
        scrollToScreenNoAnim(this.currentScreen);
        if (Launcher.isInTaskMode() && !this.launcher.isEditMode()) {
            getScreen(this.currentScreen).stopAnimation();
        }
    }

    /**
     * Prepares the pages from min(a, b) to max(a, b), clipped to existing pages, for scrolling. In
     * task mode outside edit mode their animations are stopped instead.
     */
    void updateDrawnScreens(int a, int b) {
        int from;
        int to;
        if (a <= b) {
            from = a;
            to = b;
        } else {
            to = a;
            from = b;
        }
        int last = getScreenCount() - 1;
        for (int i = Math.max(from, 0); i <= Math.min(to, last); i++) {
            if (!Launcher.isInTaskMode() || this.launcher.isEditMode()) {
                getScreen(i).prepareForScroll();
            } else {
                getScreen(i).stopAnimation();
            }
        }
    }

    /**
     * Maps a flat index over all page children to [page, index within page]. Pages holding 20 and
     * 12 children give [1, 5] for index 25. Index 40 sets result[1] to -1 and leaves result[0] as
     * it was.
     */
    public int[] findScreenForIndex(int index) {
        int[] result = this.tmpLocation;
        int count = getScreenCount();
        result[1] = -1;
        int screen = 0;
        int start = 0;
        int end = 0;
        while (screen < count) {
            end += getScreen(screen).getChildCount();
            if (index < end) {
                result[0] = screen;
                result[1] = index - start;
                break;
            }
            screen++;
            start = end;
        }
        return result;
    }

    /**
     * True when no scroll runs and scrollX sits on a page boundary.
     */
    public boolean isAtHome() {
        return isScrollFinished() && getScrollX() % getWidth() == 0;
    }

    public boolean isScrollFinished() {
        return this.scroller.isFinished();
    }

    /**
     * Snapshot of the current page at its own size, drawn at its origin; null when the bitmap
     * cannot be made.
     */
    public Bitmap captureCurrentScreen() {
        Bitmap cacheBitmap2 = null;
        View screen = getScreen(this.currentScreen);
        try {
            cacheBitmap2 = Bitmap.createBitmap(screen.getRight() - screen.getLeft(), screen.getBottom() - screen.getTop(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cacheBitmap2 == null) {
            return null;
        }
        Canvas canvas = new Canvas(cacheBitmap2);
        canvas.translate((float) (-screen.getLeft()), (float) (-screen.getTop()));
        drawChild(canvas, screen, 0L);
        return cacheBitmap2;
    }

    /**
     * Renders the visible part: a bitmap the size of the workspace, the optional screenshot
     * underneath, and dispatchDraw shifted by -scrollX. It runs the same draw path, so pending
     * one-shot animation requests are consumed here too.
     */
    public Bitmap drawToBitmap(Bitmap screenshot) {
        Bitmap cacheBitmap2;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        try {
            cacheBitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            cacheBitmap2 = null;
        }
        if (cacheBitmap2 == null) {
            return null;
        }
        cacheBitmap2.eraseColor(0);
        Canvas canvas = new Canvas(cacheBitmap2);
        if (screenshot != null) {
            canvas.drawBitmap(screenshot, 0.0f, 0.0f, null);
        }
        canvas.translate((float) (-getScrollX()), 0.0f);
        dispatchDraw(canvas);
        return cacheBitmap2;
    }

    /**
     * Only up to SDK 11, and only for a static bitmap wallpaper. Any failure returns null.
     */
    public Bitmap getWallpaperCrop() {
        if (PackageUtils.getSdkVersion() > 11) {
            return null;
        }
        Drawable wallpaper = getWallpaperDrawable();
        if (wallpaper == null) {
            return null;
        }
        new DisplayMetrics();
        int screenHeight = this.launcher.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getMeasuredWidth();
        int toolbarHeight = screenHeight - getMeasuredHeight();
        Bitmap bitmap = ((BitmapDrawable) wallpaper).getBitmap();
        if (bitmap == null) {
            return null;
        }
        Bitmap crop = null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The bitmap is centred on the display, and its top then moves down by the display height
        // the workspace does not cover. Example: bitmap 960 × 1000, width 480, display 800,
        // workspace 700 give x 240 and top 100 + 100 = 200, so the crop is 720 × 800.
        int xPixels = (bitmapWidth - screenWidth) >> 1;
        if (xPixels < 0) {
            xPixels = 0;
        }
        int yPixels = (bitmapHeight - screenHeight) >> 1;
        int top = (yPixels < 0 ? 0 : yPixels) + toolbarHeight;
        try {
            crop = Bitmap.createBitmap(bitmap, xPixels, top, bitmapWidth - xPixels, bitmapHeight - top);
        } catch (Exception e) {
        }
        return crop;
    }

    /**
     * Snapshot of the toolbar at its own size, drawn at its origin; null when the bitmap cannot be
     * made.
     */
    public Bitmap captureToolbar() {
        Bitmap cacheBitmap2 = null;
        try {
            cacheBitmap2 = Bitmap.createBitmap(this.toolbar.getRight() - this.toolbar.getLeft(), this.toolbar.getBottom() - this.toolbar.getTop(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cacheBitmap2 == null) {
            return null;
        }
        Canvas canvas = new Canvas(cacheBitmap2);
        canvas.translate((float) (-this.toolbar.getLeft()), (float) (-this.toolbar.getTop()));
        drawChild(canvas, this.toolbar, 0L);
        return cacheBitmap2;
    }

    /**
     * Draws only what is visible instead of each child: the current page, the two pages around
     * scrollX during a scroll, or the widget region. The toolbar, indicator, overlay hook and
     * page-0 snapshot follow.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // folderOpening and the animate flags are read and then cleared, so each request starts
        // its animation once.
        boolean workspaceInvalidated = this.folderOpening;
        if (workspaceInvalidated) {
            this.folderOpening = false;
        }
        boolean animateIn2 = this.animateIn;
        boolean animateOut2 = this.animateOut;
        if (animateIn2 || animateOut2) {
            this.animateIn = false;
            this.animateOut = false;
        }
        if (this.overscrollX > 1.0E-5f || this.overscrollX < -1.0E-5f) {
            canvas.translate(this.overscrollX, 0.0f);
        }
        // With a folder open (bit 4) and drawing not paused (0x1000), the overlay hook draws. The
        // pages are skipped unless a folder animation (0x100) needs them underneath.
        if ((flags & 4) != 0 && (flags & 0x1000) == 0) {
            if (this.drawHook != null) {
                this.drawHook.draw(canvas);
            }
            if ((flags & 0x100) == 0) {
                return;
            }
        }
        int width = getWidth();
        // xPaged here means no finger paging and no Scroller target, that is, at rest on
        // currentScreen.
        boolean xPaged = this.touchMode != 1 && this.nextScreen == -3;
        long drawingTime = getDrawingTime();
        View widgetContainer2 = (View) this.widgetContainer;
        // Left of 0 with the widget page open, the container is drawn, plus page 0 while moving;
        // with the container inactive, page 0 is drawn.
        if (getScrollX() < 0 && this.minScreen < 0) {
            boolean sliding = this.widgetContainer.isAnimating();
            if (sliding && getScrollX() + width >= 0) {
                if (xPaged) {
                    drawChild(canvas, widgetContainer2, drawingTime);
                } else {
                    drawChild(canvas, widgetContainer2, drawingTime);
                    drawChild(canvas, getScreen(0), drawingTime);
                }
            } else {
                drawChild(canvas, sliding ? widgetContainer2 : getScreen(0), drawingTime);
            }
        } else if (xPaged) {
            CellLayout curScreen = getScreen(this.currentScreen);
            // A requested enter animation starts on the current page and the toolbar: a zoom when
            // pendingUpdate is set, otherwise the plain enter animation.
            if (workspaceInvalidated && this.currentScreen >= 0) {
                if (this.pendingUpdate) {
                    curScreen.startZoomAnimation(GridConfig.longSide / 2, 0, new WorkspaceInvalidateAnimationListener(this));
                    this.toolbar.startEnterAnimation();
                } else {
                    curScreen.startEnterAnimation();
                    this.toolbar.startEnterAnimation();
                }
            }
            if (this.currentScreen >= 0 && (animateIn2 || animateOut2)) {
                curScreen.startFolderAnimation(this.animX, this.animY, this.folder.getCenterY(), 0, !animateIn2, this.animationListener);
            }
            if (curScreen != null) {
                drawChild(canvas, curScreen, drawingTime);
            }
        } else {
            // Example: scrollX 720 at width 480 gives f = 1.5, so pages 1 and 2 are drawn; at 960
            // only page 2 is.
            float f = ((float) getScrollX()) / getWidth();
            int leftScreen = (int) f;
            int rightScreen = leftScreen + 1;
            int screenCount = getScreenCount();
            if (leftScreen >= 0 && leftScreen < screenCount) {
                drawChild(canvas, getScreen(leftScreen), drawingTime);
            }
            if (0.0f <= f && f != ((float) leftScreen) && rightScreen < screenCount) {
                drawChild(canvas, getScreen(rightScreen), drawingTime);
            }
        }
        if (this.overscrollX > 1.0E-5f || this.overscrollX < -1.0E-5f) {
            canvas.translate(-this.overscrollX, 0.0f);
        }
        // Bit 0x80 omits the toolbar. On a folder animation frame, the toolbar's animation is
        // started instead of the toolbar being drawn.
        if ((flags & 0x80) == 0) {
            if (!animateIn2 && !animateOut2) {
                drawChild(canvas, this.toolbar, drawingTime);
            } else {
                this.toolbar.startFolderAnimation(this.animX, this.animY, this.folder.getCenterY(), this.toolbar.getTop(), !animateIn2, this.animationListener);
            }
        }
        if ((flags & 0x40) == 0) {
            this.screenIndicator.drawIndicators(canvas, this.cellAreaBottom, getScrollX(), getMeasuredWidth());
        }
        if (this.drawHook != null) {
            this.drawHook.draw(canvas);
        }
        // While overscrolled to the left, the page-0 snapshot is drawn to the right of the widget
        // container, shifted by overscrollX.
        if (this.overscrollX < -1.0E-5f) {
            this.cacheRef = getViewCache(this.cacheRef, getScreen(0), drawingTime);
            if (this.cacheRef != null) {
                canvas.drawBitmap((Bitmap) this.cacheRef.get(), widgetContainer2.getLeft() + getScreen(0).getWidth() + this.overscrollX, (float) widgetContainer2.getTop(), null);
            }
        }
        // Counts frames and shows the count once a second has passed.
        if (this.debugFps && this.fpsView != null) {
            long now = System.currentTimeMillis();
            if (now - this.lastFpsTime >= 1000L) {
                this.lastFpsTime = now;
                this.fpsView.setText(this.frameCount + "FPS");
                this.frameCount = 0;
            } else {
                this.frameCount++;
            }
        }
        // Below SDK 14, keeps redrawing while the focused page's animation runs.
        if (xPaged && PackageUtils.getSdkVersion() < 14) {
            View currentScreen2 = getScreen(this.launcher.getFocusedScreen());
            if (currentScreen2 != null) {
                Animation a = currentScreen2.getAnimation();
                if (a != null && a.hasStarted()) {
                    invalidate();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only true does anything: the current focus view is made focusable and takes focus.
     */
    public void setFocusTarget(boolean visible) {
        if (visible) {
            View currentView = getCurrentFocusView();
            if (currentView != null) {
                currentView.setFocusable(true);
                currentView.requestFocus();
                currentView.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * Finds the first non-full page at or after curScreenIndex, with its item count as the next
     * cell. With none, element 0 is -3 and element 1 keeps its old value. The array returned is
     * tmpLocation.
     */
    public int[] findFirstEmptySlot(int curScreenIndex) {
        int screenCount = getScreenCount();
        int[] targetCell = this.tmpLocation;
        targetCell[0] = -3;
        for (int i = curScreenIndex; i < screenCount; i++) {
            CellLayout curScreen = getScreen(i);
            if (curScreen != null && !curScreen.isFull()) {
                targetCell[0] = i;
                targetCell[1] = curScreen.getItemCount();
                return targetCell;
            }
        }
        return targetCell;
    }

    /**
     * Searches from the current page but not below page 1, then falls back to
     * findEmptySlotFrom(1), which can add a page.
     */
    public int[] findNextEmptySlot() {
        int[] targetCell = findFirstEmptySlot(Math.max(getCurrentScreen(), 1));
        if (targetCell[0] == -3) {
            return findEmptySlotFrom(1);
        }
        return targetCell;
    }

    public int[] findEmptySlotAt(int curScreenIndex) {
        int[] targetCell = findFirstEmptySlot(curScreenIndex);
        if (targetCell[0] == -3) {
            return findEmptySlotFrom(1);
        }
        return targetCell;
    }

    /**
     * When no page has room, a page is appended and its cell 0 returned; at maxScreens the result
     * stays -3.
     */
    public int[] findEmptySlotFrom(int curScreenIndex) {
        int[] targetCell = findFirstEmptySlot(curScreenIndex);
        if (targetCell[0] == -3) {
            int screenCount = getScreenCount();
            addEmptyScreen();
            if (screenCount < getScreenCount()) {
                targetCell[0] = screenCount;
                targetCell[1] = 0;
            }
        }
        return targetCell;
    }

    /**
     * Drops the page-0 snapshot and turns off child drawing caches on the toolbar and all pages.
     * Caches of pages 1 through count - 2 are released except the current one, so page 0 and the
     * last page keep theirs.
     */
    void clearScreenCaches() {
        this.cacheRef = null;
        this.cacheBitmap = null;
        int childCount = getChildCount();
        for (int i = screenOffset - 1; i < childCount; i++) {
            ((CellLayout) getChildAt(i)).setChildrenDrawnWithCacheEnabled(false);
        }
        int screenCount = getScreenCount() - 1;
        for (int i2 = 1; i2 < screenCount; i2++) {
            if (i2 != this.currentScreen) {
                getScreen(i2).releaseCache();
            }
        }
    }

    /**
     * In-memory form of commitItemPositions with the same screen mapping; nothing is saved, and
     * items whose cell index is not found keep their values.
     */
    public void syncItemPositions() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CellLayout) {
                CellLayout layout = (CellLayout) child;
                for (int j = 0; j < layout.getChildCount(); j++) {
                    View itemView = layout.getChildAt(j);
                    ItemInfo info = (ItemInfo) itemView.getTag();
                    if (info != null) {
                        int screen = i < screenOffset - 1 ? 0 : i - screenOffset + 1;
                        int cellIndex = layout.indexOfItem(itemView);
                        if (cellIndex >= 0) {
                            info.setScreen(screen);
                            info.setCellX(cellIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles three cases per frame. A running Scroller moves scrollX. Right after it ends with a
     * target pending, currentScreen is committed, touchMode 2 ends, caches clear, focus returns
     * and the pending task is posted. While paging by finger, scrollX eases toward lastScrollX.
     * The toolbar is re-pinned to scrollX each time.
     */
    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            int sx = this.scroller.getCurrX();
            this.lastScrollX = (float) sx;
            AppWidgetUtils.setScrollX(this, sx);
            this.lastScrollTime = System.nanoTime() / 1.0E9f;
            AppWidgetUtils.setScrollY(this, this.scroller.getCurrY());
            onScrollUpdate();
            postInvalidate();
        } else if (this.nextScreen != -3) {
            // nextScreen is taken from scrollX, then clamped: 960 at width 480 gives page 2.
            this.nextScreen = getScrollX() / getWidth();
            this.currentScreen = Math.max(this.minScreen, Math.min(this.nextScreen, getScreenCount() - 1));
            if (this.touchMode == 2) {
                this.touchMode = 0;
            }
            sendScrollDelayed();
            this.nextScreen = -3;
            clearScreenCaches();
            setFocusTarget(true);
            if (this.pendingScrollAction != null) {
                post(this.pendingScrollAction);
                this.pendingScrollAction = null;
            }
        } else if (this.touchMode == 1) {
            // Example: target 500, scrollX 400, 16 ms since the last step give decay 0.25, and
            // scrollX becomes 500 − 0.25 × 100 = 475. Redraws continue while the gap before a step
            // exceeds 1 px.
            float now = System.nanoTime() / 1.0E9f;
            float decay = (float) Math.exp((now - this.lastScrollTime) / scrollDecay);
            int scrollX = getScrollX();
            float delta = this.lastScrollX - scrollX;
            AppWidgetUtils.setScrollX(this, (int) (this.lastScrollX - decay * delta));
            this.lastScrollTime = now;
            if (delta > 1.0f || delta < -1.0f) {
                onScrollUpdate();
                postInvalidate();
            }
        }
        layoutToolbar(getScrollX(), getScrollY());
    }

    /**
     * Keeps lastScrollX and its time equal to the real scroll, so finger easing in computeScroll
     * starts from the new position instead of pulling back.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        this.lastScrollX = (float) x;
        this.lastScrollTime = System.nanoTime() / 1.0E9f;
    }

    /**
     * Carries currentScreen through instance state.
     */
    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        /**
         * -1 means no page was saved, so a restore keeps the workspace's own page, even when the
         * widget page (-1) was the one shown.
         */
        int currentScreen = -1;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        private SavedState(Parcel in) {
            super(in);
            this.currentScreen = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int outFlags) {
            super.writeToParcel(out, outFlags);
            out.writeInt(this.currentScreen);
        }
    }
}
