/*
 * Shows a folder's items as a popup: an editable title above a body of horizontally scrolling
 * pages, with an animated open and close, and acts as a drop target while items are dragged.
 * openFolder records the source state, sizes everything through updateLayoutMetrics and fills the
 * pages through rebuildFolderContent and placeItems. dispatchDraw then advances the animation
 * through updateAnimation, and on close it posts finishRunnable to the workspace. Child 0 is
 * always the title editor and every later child is a page. During a drag, touches go through
 * dispatchTouchEvent and dispatchEventToLayout, and acceptDrop, onDropped and moveViewToWorkspace
 * move items between pages and the workspace. These paths share mode, animStartTime, dragIndex,
 * dragLayout and scrollDirection.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import cn.belrotor.ioslikeui.graphics.BlurUtils;
import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.garden.ScrollContainer;
import cn.belrotor.launcher2.util.AppWidgetUtils;
import cn.belrotor.launcher2.util.BitmapEffects;
import cn.belrotor.launcher2.util.BitmapUtils;
import cn.belrotor.launcher2.util.SingleEdit;

import java.util.ArrayList;

import mobi.ralvoto.launcher7hdpro.R;

public class FolderLayout extends ScrollContainer implements DropTarget {
    /**
     * In MODE_NORMAL dispatchDraw draws nothing. MODE_OPEN is the only mode that accepts touches
     * and drops. MODE_CLOSE plays the animation in reverse.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_CLOSE = 1;
    private static final int MODE_OPEN = 2;
    /**
     * Edit states are bit flags. setEditState compares and replaces only bits 4 and 8 (mask 12) of
     * editMode.
     */
    private static final int EDIT_MODE_NORMAL = 0;
    private static final int EDIT_MODE_SHOW = 4;
    private static final int EDIT_MODE_EDITING = 8;

    /**
     * These metrics are static, so every instance shares them, and each init reloads them from
     * resources. updateLayoutMetrics also overwrites titleHeight with the computed title area
     * height.
     */
    static int titleTextSize;
    private static int titleHeight;
    private static int bottomPadding;
    private static int headerOffset;
    private static int shadowGap;
    private static int iconPadding;

    private View anchorView;
    private int mode = MODE_NORMAL;
    private boolean touchIntercepted = false;
    /**
     * Length of the open and close animation in milliseconds; updateAnimation divides elapsed
     * drawing time by it.
     */
    private int animDuration = 150;
    private int animOffset;
    /**
     * 0 means the animation should start on the next draw, because updateAnimation stamps the
     * drawing time. -1 means no animation is running. Any other value is the start time.
     */
    private long animStartTime;
    /**
     * Vertical bounds of the folder body in unscrolled view coordinates. Touch and drop code
     * compares y minus scrollY against them.
     */
    private int bodyTop;
    private int bodyBottom;
    private int bodyWidth;
    private int sidePadding = 0;
    private int contentLeft = 0;
    int contentWidth = 0;
    private int contentHeight;
    private int titleAreaHeight = 0;
    /**
     * Fill color applied to folderBackground in updateLayoutMetrics. setBackgroundColor only
     * stores it here, so a new color shows after the next metrics update.
     */
    private int backgroundColor = -1929379841;
    private Interpolator interpolator;
    private AccelerateInterpolator accelerateInterpolator;
    private DecelerateInterpolator decelerateInterpolator;
    private DragController dragController;
    /**
     * -1 means the dragged item has not yet been taken out of its layout during this drag.
     * acceptDrop and onDropped set it together with dragLayout, and resetDragState clears both.
     */
    private int dragIndex;
    private CellLayout dragLayout;
    /**
     * -1 or 1 records that a drag began above or below the body, which blocks ejecting the item
     * through that side. 0 means no side is blocked.
     */
    private int scrollDirection;
    private int dragY;
    private int buttonY;
    private PageIndicatorDrawable scrollIndicator;
    /**
     * Bounds of the title's clear button. x is measured from the unscrolled left edge, and y from
     * the view top including the header offset.
     */
    private final Rect editRect = new Rect();
    private final Rect hitRect = new Rect();
    private FolderInfo folderInfo;
    private CellLayout leftCell;
    private CellLayout rightCell;
    private CellLayout sourceLayout;
    private ToolbarLayout toolbar;
    private Launcher launcher;
    private Workspace workspace;
    private View.OnLongClickListener longClickListener;
    private boolean dragging;
    private boolean dropPending = false;
    private Bitmap blurCache;
    private BitmapDrawable blurDrawable;
    private FolderIconLoadTask blurTask;
    private TransitionDrawable transitionDrawable;
    private Paint paint = new Paint();
    private GradientDrawable folderBackground;
    private Bitmap snapshotBitmap;
    private final Rect clipRect = new Rect();
    Bitmap editButtonBitmap;
    private Drawable editBackground;
    /**
     * 1 while a press on the clear button is inside editRect, 2 after it moves out, 0 when idle.
     * dispatchDraw draws the button only while this is not negative.
     */
    int pressedButton;
    private Handler handler;
    private Bitmap deleteBitmap, deleteGrayBitmap;
    /**
     * In task mode this grows by one for each non-move event and by one more on ACTION_DOWN. The
     * handler message sent on down carries the value.
     */
    int touchCount;
    private Runnable finishRunnable;
    private int editMode;
    private TextPaint textPaint;
    /**
     * Item count of the open folder, taken at open and after each removal. removeItemView closes
     * the folder when it reaches 0.
     */
    private int folderState;
    private int maxPages = Launcher.maxScreens;
    private DropHelper dragHelper;
    /**
     * Shared result array returned by findFreeSlot and getSlotForIndex. Each call overwrites it,
     * so callers must read both entries before calling either method again.
     */
    private int[] slotCoords = new int[2];
    SingleEdit titleEdit;

    /**
     * Keeps the page indicator in step with scrolling only while the folder is open or closing.
     */
    @Override
    protected void onCurrentScreenChanged(int screen) {
        if (mode != MODE_NORMAL) {
            scrollIndicator.setCurrentAndCount(screen, getScreenCount());
        }
    }

    public FolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The available width is contentWidth minus four button widths, matching the padding of two
     * widths per side set in updateLayoutMetrics. For example, contentWidth 686 and a 40 px button
     * leave 526 px for the measured title text.
     */
    private boolean isTitleTooLong() {
        int maxWidth = contentWidth - editButtonBitmap.getWidth() * 2 * 2;
        final String text = titleEdit.getText().toString();
        float titlewidth = titleEdit.getPaint().measureText(text);
        return titlewidth > maxWidth;
    }

    /**
     * In task mode the flag comes from the singleton controller, so a drag that was already
     * running when the folder opened carries on inside it. Otherwise it is cleared.
     */
    private void resetDragState() {
        if (Launcher.isInTaskMode()) {
            dragging = DragController.getInstance().dragging;
        } else {
            dragging = false;
        }
        dragIndex = -1;
        dragLayout = null;
    }

    /**
     * Walks the children backwards so that removing one doesn't shift the indexes still to visit.
     * Only pages are removed, so the title editor stays as child 0.
     */
    private void removeFolderCells() {
        int count = getChildCount();
        while (count-- > 0) {
            View child = getChildAt(count);
            if (child instanceof FolderCelllayout) {
                removeView(child);
            }
        }
    }

    private void updateIndicator() {
        scrollIndicator.setCurrentAndCount(getCurrentScreen(), getScreenCount());
    }

    /**
     * Needs launcher, because item views are created through it. Places a shallow copy of the item
     * list, so the folder's own list is not the one being iterated. Then restores the page stored
     * in folderInfo.
     */
    private void rebuildFolderContent() {
        if (launcher == null) return;
        removeFolderCells();
        placeItems((ArrayList<AtomItemInfo>) folderInfo.getItems().clone());
        setCurrentScreen(folderInfo.getPageIndex());
    }

    /**
     * Creates the handler, indicator and interpolators, loads dimensions and scales the
     * clear-button bitmaps. Both interpolators use factor 1.5: opening accelerates and closing
     * decelerates.
     */
    private void init(Context context) {
        maxPages = Launcher.maxScreens;
        handler = new FolderHandler(this);
        scrollIndicator = new PageIndicatorDrawable(getContext());
        scrollIndicator.setHasLeading(false);
        mode = MODE_NORMAL;
        accelerateInterpolator = new AccelerateInterpolator(1.5f);
        decelerateInterpolator = new DecelerateInterpolator(1.5f);
        Resources res = context.getResources();
        paint.setAntiAlias(true);
        // Stroke width is 2 dp expressed in pixels.
        paint.setStrokeWidth(res.getDisplayMetrics().density * 2.0f);
        headerOffset = BitmapEffects.dipToPx(context, 27.0f);
        shadowGap = BitmapEffects.dipToPx(context, 2.0f);
        iconPadding = BitmapEffects.dipToPx(context, 12.0f);
        titleTextSize = res.getDimensionPixelSize(R.dimen.folder_titleTextSize);
        titleHeight = res.getDimensionPixelSize(R.dimen.folder_titleHeight);
        bottomPadding = res.getDimensionPixelSize(R.dimen.folder_bottomPadding);
        folderBackground = (GradientDrawable) res.getDrawable(R.drawable.folder_background);
        {
            // The first decode is only used to read the bitmap's native height. If titleHeight is
            // between 1.5 and 3 times that height, both bitmaps are used unscaled. Otherwise both
            // are scaled by titleHeight / height / 2.4. For example, titleHeight 96 and height 20
            // give 96 > 60, so the scale is 2.0 and the icons become 40 px.
            Bitmap deleteBitmap1 = BitmapUtils.decodeRawResource(res, R.drawable.folder_edit_delete);
            if (titleHeight <= deleteBitmap1.getHeight() * 3
                    && titleHeight >= deleteBitmap1.getHeight() * 3 / 2) {
                deleteBitmap = BitmapUtils.decodeRawResource(res,
                        R.drawable.folder_edit_delete);
                deleteGrayBitmap = BitmapUtils.decodeRawResource(res,
                        R.drawable.folder_edit_delete_gray);
            } else {
                deleteBitmap = BitmapEffects.scaleBitmap(BitmapUtils.decodeRawResource(res,
                        R.drawable.folder_edit_delete), (float) titleHeight
                        / (float) deleteBitmap1.getHeight() / 2.4f, (float) titleHeight
                        / (float) deleteBitmap1.getHeight() / 2.4f);

                deleteGrayBitmap = BitmapEffects.scaleBitmap(BitmapUtils.decodeRawResource(res,
                        R.drawable.folder_edit_delete_gray), (float) titleHeight
                        / (float) deleteBitmap1.getHeight() / 2.4f, (float) titleHeight
                        / (float) deleteBitmap1.getHeight() / 2.4f);
                deleteBitmap1.recycle();
            }
        }

        // Compares titleColor as a signed int against 0xFF808080 to choose between the gray and
        // the normal edit background and the matching button bitmap. updateLayoutMetrics repeats
        // the same choice on each open.
        if (Launcher.titleColor > 0xFF808080) {
            editBackground = res.getDrawable(R.drawable.folder_edit_background_gray);
            editButtonBitmap = deleteBitmap;
        } else {
            editBackground = res.getDrawable(R.drawable.folder_edit_background);
            editButtonBitmap = deleteGrayBitmap;
        }
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        float density = res.getDisplayMetrics().density;
        textPaint.density = density;
        textPaint.setTextSize(titleTextSize);
        textPaint.setColor(Launcher.titleColor);
        textPaint.setFakeBoldText(false);
    }

    /**
     * Each item takes the first free slot searched from page 0, and getSlotForIndex appends a page
     * when all pages are full. Items with no slot are skipped, and placing stops if the page view
     * is missing. An item whose page or position changed gets positionChanged, so that
     * saveItemPositions later copies the new place.
     */
    private void placeItems(ArrayList<AtomItemInfo> items) {
        for (AtomItemInfo info : items) {
            int[] slot = getSlotForIndex(0);
            if (slot[0] == -1000) continue;
            FolderCelllayout cell = (FolderCelllayout) getScreenView(slot[0]);
            if (cell == null) break;
            View view = launcher.createItemView(R.layout.application, cell, info);
            // Wraps foreign layout params into CellLayout.LayoutParams so that the cast below
            // succeeds.
            if (view.getLayoutParams() != null && !(view.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                view.setLayoutParams(new CellLayout.LayoutParams(view.getLayoutParams()));
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = new CellLayout.LayoutParams(slot[1], 0, 0);
            } else {
                lp.setCellIndex(slot[1]);
            }
            int screen = slot[0];
            int cellX = slot[1];
            if (screen != info.getScreen() || cellX != info.getCellX()) {
                info.setScreen(screen);
                info.setCellX(cellX);
                lp.positionChanged = true;
            }
            cell.addItem(view, slot[1], true);
        }
    }

    /**
     * Builds a cross-fade between the flat background and the blurred image. The enter direction
     * fades to the blur and the exit direction fades back. Setting this view as callback, together
     * with verifyDrawable, lets the transition's redraws reach this view. Without a blur there is
     * no transition, and dispatchDraw falls back to folderBackground.
     */
    private void startBlurTransition(boolean enter, int duration) {
        if (blurDrawable != null) {
            if (enter) {
                transitionDrawable = new TransitionDrawable(new Drawable[]{
                        folderBackground, blurDrawable
                });
            } else {
                transitionDrawable = new TransitionDrawable(new Drawable[]{
                        blurDrawable, folderBackground
                });
            }
            transitionDrawable.setCallback(this);
            transitionDrawable.startTransition(duration);
        } else {
            transitionDrawable = null;
        }
    }

    /**
     * Crops the part of the screenshot that lies under folderBackground, using this view's
     * on-screen position plus the background's bounds. Returns null when the bounds are empty or
     * the region reaches the screenshot's right or bottom edge.
     */
    private Bitmap blurBitmap(Bitmap screenshot) {
        if (screenshot == null) {
            return null;
        }

        Bitmap result = null;
        Rect bgBounds = folderBackground.getBounds();
        if (bgBounds.width() > 0 && bgBounds.height() > 0) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            int x = location[0] + bgBounds.left;
            int y = location[1] + bgBounds.top;
            // For example, a 600 px wide background at x 60 in a 720 px wide screenshot gives 660
            // < 720 and passes. At x 120 it gives 720 >= 720, and the method returns null.
            if (bgBounds.width() + x >= screenshot.getWidth()
                    || bgBounds.height() + y >= screenshot.getHeight()) {
                return result;
            }
            Bitmap rawBitmap = BlurUtils.cropBitmapSafe(screenshot, x, y, Math.min(
                    bgBounds.width(), screenshot.getWidth() - x), Math.min(bgBounds.height(),
                    screenshot.getHeight() - y));
            if (rawBitmap != null) {
                // Blur a quarter-size copy, then scale it back up.
                Bitmap smallerSrc = BlurUtils.scaleBitmapSafe(rawBitmap,
                        rawBitmap.getWidth() / 4, rawBitmap.getHeight() / 4, true);
                // For example, a 600x400 crop is shrunk to 150x100, blurred with radius 30 and
                // scaled back to 600x400. smallerSrc is recycled only when the blur returned a
                // different bitmap, and the full crop is recycled only when this path succeeds.
                if (smallerSrc != null) {
                    Bitmap smallerDst = BlurUtils.blurBitmap(smallerSrc, 30);
                    if (smallerDst != null) {
                        if (smallerDst != smallerSrc) {
                            smallerSrc.recycle();
                        }
                        Bitmap blurDst = BlurUtils.scaleBitmapSafe(smallerDst, rawBitmap
                                .getWidth(), rawBitmap.getHeight(), true);
                        smallerDst.recycle();
                        if (blurDst != null) {
                            rawBitmap.recycle();
                            return blurDst;
                        }
                    }
                }
                // Fall back to blurring the full-size crop.
                result = BlurUtils.blurBitmap(rawBitmap, 30);
            }
        }

        return result;
    }

    /**
     * Puts one item into the first free slot, searched from page 0, and creates its view when none
     * is given. It returns without change when no page can take it.
     */
    private void placeItemView(AtomItemInfo item, View view) {
        int[] slot = getSlotForIndex(0);
        if (slot[0] != -1000) {
            FolderCelllayout cell = (FolderCelllayout) getScreenView(slot[0]);
            if (cell == null) return;
            item.setCellX(slot[1]);
            if (view == null) {
                view = launcher.createItemView(R.layout.application, cell, item);
            }
            if (view.getLayoutParams() != null && !(view.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                view.setLayoutParams(new CellLayout.LayoutParams(view.getLayoutParams()));
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = new CellLayout.LayoutParams(item.getCellX(), 0, 0);
            } else {
                lp.setCellIndex(item.getCellX());
            }
            int x = item.getCellX();
            if (x >= 0 && (x < 0 || x >= cell.getChildCount())) {
                cell.addItem(view, x, true);
            } else {
                item.setScreen(maxPages + 2);
            }
        }
    }

    /**
     * Keeps the title at contentLeft relative to the current scroll, so it stays in place while
     * the pages slide. It lays out again only when the position actually changed.
     */
    private void layoutEditText(int scrollOffset, int top) {
        if (titleEdit != null) {

            SingleEdit editText = titleEdit;

            int hl = contentLeft + scrollOffset;
            int ht = getPaddingTop() + top;

            Rect r = hitRect;
            editText.getHitRect(r);

            if (hl != r.left || ht != r.top) {
                editText.layout(hl, ht, hl + editText.getMeasuredWidth(), ht + editText.getMeasuredHeight());
            }
        }
    }

    @Override
    public void onDragEnter(DragParent source, int x, int y, View view, Object info) {
    }

    /**
     * Clears the blocked side once the pointer comes back into the body: -1 is cleared when y
     * passes bodyTop, and 1 when y rises above bodyBottom.
     */
    @Override
    public void onDragOver(DragParent source, int x, int y, View view, Object item) {
        y -= getScrollY();

        if (scrollDirection != 0) {
            final int sd = scrollDirection;
            if (sd == -1) {
                if (y > bodyTop) {
                    scrollDirection = 0;
                }
            } else if (y < bodyBottom) {
                scrollDirection = 0;
            }
        }
    }

    /**
     * Acts only once the folder is open and its animation has finished. On the first call in a
     * drag whose item is not yet pulled, it moves the item into the first free folder slot and
     * tells the controller the drop layout. When the pointer is outside the body and the folder is
     * not locked, it ejects the item to the workspace and closes the folder, unless
     * scrollDirection blocks that side. It always returns false.
     */
    @Override
    public boolean acceptDrop(DragParent source, int x, int y, View view, Object info, int flags) {
        if (mode == MODE_OPEN && animStartTime == -1) {
            if (dragging && dragIndex == -1) {
                int[] slot = getSlotForIndex(0);
                if (slot[0] != -1000) {
                    FolderCelllayout cell = (FolderCelllayout) getScreenView(slot[0]);
                    if (acceptDrop(cell, (CellLayout) view.getParent(), view, slot[1])) {
                        dragController.setDropCellLayout(cell);
                    }
                }
            }
            int touchY = y - getScrollY();
            if ((touchY < bodyTop || touchY > bodyBottom)
                    && (folderInfo == null || !folderInfo.isFlagLocked())) {
                if (scrollDirection != 0) {
                    // For example, a drag that began above the body has scrollDirection -1. A
                    // pointer still above gives -1 == -1, so the item stays. A pointer below gives
                    // 1, which clears the block and ejects the item.
                    if ((touchY < bodyTop ? -1 : 1) == scrollDirection) {
                        return false;
                    }
                    scrollDirection = 0;
                }
                moveViewToWorkspace(view);
                launcher.closeOpenFolder();
            }
        }
        return false;
    }

    /**
     * Ends title editing, then starts the drag from the cell's location, with y shifted by scrollY
     * into the controller's coordinates. Nothing starts while dropPending is set. It returns false
     * in every case.
     */
    public boolean beginDragOut(View cell) {
        if (!cell.isInTouchMode() || !(cell.getParent() instanceof CellLayout)) return false;
        CellLayout ws = (CellLayout) cell.getParent();
        finishEditing();
        if (!dropPending) {
            ws.prepareDrag(cell);
            int[] coord = ws.getChildLocation(cell);
            dragController.startDrag(cell, ws, coord[0], coord[1] - getScrollY(),
                    cell.getTag(), DragController.FLAG_NONE);
            invalidate();
        }
        return false;
    }

    /**
     * Inserts at the front of page index and cascades: the view returned by each page's
     * insertAndPop goes into the next page, up to the page found to have space. For example, with
     * index 0 and space on page 2, the child enters page 0, page 0's returned view enters page 1,
     * and page 1's enters page 2. It throws when no page can take another view.
     */
    public int insertView(View child, int index) {
        int[] slot = getSlotForIndex(index);
        int lastScreen = slot[0];
        if (lastScreen == -1000) {
            throw new IllegalStateException("no slot shelter the view");
        }
        View view = child;
        for (int i = index; i <= lastScreen; i++) {
            View screenView = getScreenView(i);
            if (screenView instanceof CellLayout) {
                CellLayout screen = (CellLayout) screenView;
                view = screen.insertAndPop(view, 0, false);
                screen.refreshLayout();
            }
        }
        return index;
    }

    /**
     * Returns the existing page at index. Otherwise, if the page count is below maxPages, it
     * appends pages until index exists; if not, it returns null. A new page starts editing in task
     * mode and gets the stored long-click listener.
     */
    private FolderCelllayout getOrCreateCell(int index) {
        FolderCelllayout cell = null;
        int count = getScreenCount();
        if (count > index) {
            cell = (FolderCelllayout) getScreenView(index);
        } else if (count < maxPages) {
            while (getScreenCount() <= index) {
                cell = new FolderCelllayout(launcher, dragHelper);
                addView(cell, 1, 1);
                if (Launcher.isInTaskMode()) {
                    cell.startEditing();
                }
                cell.setOnLongClickListener(longClickListener);
                updateIndicator();
            }
        }
        return cell;
    }

    /**
     * Returns the first page at or after startScreen that is not full. The position is that page's
     * item count, which is the slot after its last item. slot[0] stays -1000 when no page has
     * room.
     */
    public int[] findFreeSlot(int startScreen) {
        int screens = getScreenCount();
        int[] slot = slotCoords;
        slot[0] = -1000;
        int i = startScreen;
        while (i < screens) {
            View screen = getScreenView(i);
            if (screen instanceof CellLayout) {
                CellLayout layout = (CellLayout) screen;
                if (!layout.isFull()) {
                    slot[0] = i;
                    slot[1] = layout.getItemCount();
                    break;
                }
            }
            i++;
        }
        return slot;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Re-pins the title on each scroll step, so it does not drift with the pages.
        layoutEditText(getScrollX(), 0);
    }

    // Child 0 is the title editor, screens follow it.
    @Override
    public View getScreenView(int index) {
        return getChildAt(index + 1);
    }

    /**
     * Copies page and position into the ItemInfo only for items whose params have positionChanged.
     * Position is the index within the page. If any item moved, the folder's anchor icon is also
     * flagged, so the folder is saved together with its items.
     */
    protected void saveItemPositions() {
        int linkedCount = 0;
        int screens = getScreenCount();
        FolderCelllayout cell;
        for (int j = 0; j < screens; ++j) {
            View firstChild = getScreenView(j);
            if (firstChild instanceof FolderCelllayout) {
                cell = (FolderCelllayout) firstChild;
            } else continue;
            int cols = cell.getItemCount();
            for (int i = 0; i < cols; ++i) {
                View child = cell.getItemAt(i);
                if (child == null) continue;
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                if (!lp.positionChanged) continue;
                Object tag = child.getTag();
                if (!(tag instanceof ItemInfo)) continue;
                ItemInfo info = (ItemInfo) tag;
                info.setScreen(j);
                info.setCellX(i);
                ++linkedCount;
            }
        }
        if (linkedCount > 0 && anchorView != null) {
            ((CellLayout.LayoutParams) anchorView.getLayoutParams()).positionChanged = true;
        }
    }

    private void drawOverlays() {
        Canvas canvas = new Canvas();
        sourceLayout.drawCache(canvas, 1);
        toolbar.drawCache(canvas, 1);
    }

    /**
     * Moves animOffset from 0 toward titleHeight + contentHeight over animDuration. For example,
     * with the accelerate interpolator at 75 of 150 ms, t = 0.5 gives 0.5^3 = 0.125 of the full
     * height. In edit mode the edit background fades in with the same fraction. When closing, the
     * offset is mirrored, and finishRunnable is posted once the animation has ended.
     */
    private void updateAnimation() {
        if (animStartTime == 0) {
            animStartTime = getDrawingTime();
            if (mode == MODE_CLOSE) {
                animStartTime = -1;
            }
        }
        float t = (float) (getDrawingTime() - animStartTime) / animDuration;
        if (t < 1) {
            float px = interpolator.getInterpolation(t);
            animOffset = (int) ((titleHeight + contentHeight) * px);
            if (editMode > 0) {
                editBackground.setAlpha((int) (px * 255));
                titleEdit.setBackgroundDrawable(editBackground);
            }
            invalidate();
        } else {
            animOffset = titleHeight + contentHeight;
            animStartTime = -1;
            if (editMode > 0) {
                editBackground.setAlpha(255);
                titleEdit.setBackgroundDrawable(editBackground);
            }
            // In task mode, reaching the fully open state puts every page back into editing.
            if (Launcher.isInTaskMode() && mode == MODE_OPEN) {
                finishEditing();
            }
        }
        if (mode == MODE_CLOSE) {
            animOffset = titleHeight + contentHeight - animOffset;
            if (animStartTime == -1) {
                workspace.post(finishRunnable);
            }
        }
    }

    /**
     * Tries the pages from index on. If none has room, it appends one page and returns its first
     * position. If the page limit stops the append, slot[0] stays -1000.
     */
    public int[] getSlotForIndex(int index) {
        int[] slot = findFreeSlot(index);
        if (slot[0] == -1000) {
            int count = getScreenCount();
            getOrCreateCell(count);
            if (count < getScreenCount()) {
                slot[0] = count;
                slot[1] = 0;
            }
        }
        return slot;
    }

    /**
     * Must run after attachDropHelper, because it reads dragHelper. contentHeight = rows *
     * rowHeight + (lastRowHeight - rowHeight) + bottomPadding + extraHeight + indicator area. For
     * a 720 px width with no side padding: contentWidth = 720 * 580 / 608 = 686, titleAreaHeight =
     * 686 * 116 / 580 = 137 and contentLeft = 17. It also sets animStartTime to 0, so the next
     * draw starts the open animation.
     */
    void updateLayoutMetrics() {
        animStartTime = 0;
        int rows = Launcher.rowCount;
        int indicatorArea = scrollIndicator.getIntrinsicHeight() + iconPadding;
        int rowHeight = dragHelper.rowHeight;
        int ch = rows * rowHeight + dragHelper.lastRowHeight - rowHeight + bottomPadding
                + dragHelper.extraHeight + indicatorArea;
        this.contentHeight = ch;
        int offset = headerOffset;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int cw = GridConfig.cellInnerWidth;
        int lm = GridConfig.leftEdgeMargin;
        this.sidePadding = 0;
        // Side padding appears only when the grid's left edge margin is wider than a cell's inner
        // width, and it takes the difference.
        if (lm > cw) this.sidePadding = lm - cw;
        this.bodyWidth = width - sidePadding * 2;
        this.contentWidth = bodyWidth * 580 / 608;
        if ((titleAreaHeight = contentWidth * 116 / 580) < titleTextSize) titleAreaHeight = titleTextSize;
        this.contentLeft = (width - contentWidth) / 2;
        titleHeight = titleAreaHeight;
        bodyTop = titleHeight + offset + shadowGap;
        bodyBottom = titleHeight + offset + shadowGap + ch;
        // When the body would pass 90% of the screen's long side, the title shrinks to a fixed
        // ratio of the text size. For example, titleTextSize 35 gives a title of 58 px, and both
        // body bounds move up accordingly.
        if (bodyBottom > GridConfig.longSide * 0.9) {
            titleAreaHeight = titleTextSize * 116 / 70;
            titleHeight = titleAreaHeight;
            bodyTop = titleHeight + offset + shadowGap;
            bodyBottom = titleHeight + offset + shadowGap + ch;
        }

        // Children are clipped 1 px inside the body's side edges, over the full height.
        clipRect.set(sidePadding + 1, 0, width - sidePadding - 1, height);
        folderBackground.setBounds(sidePadding, bodyTop, width - sidePadding, bodyBottom);
        folderBackground.setColor(backgroundColor);
        if (Launcher.titleColor > 0xFF808080) {
            editBackground = getContext().getResources()
                    .getDrawable(R.drawable.folder_edit_background_gray);
            editButtonBitmap = deleteBitmap;
        } else {
            editBackground = getContext().getResources().getDrawable(
                    R.drawable.folder_edit_background);
            editButtonBitmap = deleteGrayBitmap;
        }
        titleEdit.setTextColor(Launcher.titleColor);
        // A drag that starts above or below the body records that side. acceptDrop then won't
        // eject the item through that same side until onDragOver sees it re-enter the body.
        if (dragging) {
            final int y = dragY;
            if (y < bodyTop) {
                scrollDirection = (-1);
            } else if (y > bodyBottom) {
                scrollDirection = 1;
            }
        }
        // The button's right edge sits one button width inside the right content edge. It is
        // centered vertically between the header offset and bodyTop.
        editRect.right = width - contentLeft - editButtonBitmap.getWidth();
        editRect.top = offset + (bodyTop - offset - editButtonBitmap.getHeight()) / 2;
        editRect.left = editRect.right - editButtonBitmap.getWidth();
        editRect.bottom = editRect.top + editButtonBitmap.getHeight();
        // Vertical center of the indicator area at the bottom of the body.
        buttonY = bodyBottom - indicatorArea / 2 - scrollIndicator.getIntrinsicHeight() / 2;
        AppWidgetUtils.applyTopPadding(this, offset);
        // Two button widths of padding on each side keep the text clear of the button;
        // isTitleTooLong subtracts the same amount.
        titleEdit.setPadding(editButtonBitmap.getWidth() * 2, 0, editButtonBitmap.getWidth() * 2, 0);
    }

    /**
     * Fades the title in over the given duration and brings in the blurred background.
     */
    public void fadeIn(long duration) {
        AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setDuration(duration);
        if (titleEdit != null) titleEdit.startAnimation(fade);
        updateBlurBackground((int) duration);
    }

    /**
     * Reuses the current blur when its size equals the folder background's size, and only restarts
     * the transition. Otherwise it cancels any pending task and starts a new FolderIconLoadTask.
     * With blur disabled it drops the blur.
     */
    private void updateBlurBackground(int duration) {
        if (!Launcher.isBlurEnabled()) {
            setBlurBackground(null);
        } else {
            if (blurDrawable != null) {
                Rect blurRect = blurDrawable.getBounds();
                Rect openRect = folderBackground.getBounds();
                if (blurRect.width() == openRect.width() && blurRect.height() == openRect.height()) {
                    startBlurTransition(true, duration);
                    return;
                }
            }
            if (blurTask != null) {
                blurTask.cancel(true);
            }
            blurTask = new FolderIconLoadTask(this);
            blurTask.execute(getContext());
        }
    }

    /**
     * Null input or disabled blur clears the blur. Otherwise the screenshot is cropped and blurred
     * under the folder body, and the result is installed.
     */
    public void setBlurFromBitmap(Bitmap screenshot) {
        if (screenshot == null || !Launcher.isBlurEnabled()) {
            setBlurBackground(null);
            return;
        }
        Bitmap blurred = blurBitmap(screenshot);
        setBlurBackground(blurred);
    }

    /**
     * Draws the blurred image with SRC_IN onto a rounded rectangle of radius 35, so only pixels
     * inside the rounded shape remain. The result is placed at folderBackground's bounds. The
     * enter transition starts only while this view is visible.
     */
    public void setBlurBackground(Bitmap screenShot) {
        if (screenShot != null) {
            Bitmap bmp2 = ItemCache.createRoundRectBitmap(null, screenShot.getWidth(), screenShot
                    .getHeight(), 35, 0xFF000000);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bmp2);
            Paint p = new Paint();
            p.setFilterBitmap(true);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(screenShot, 0, 0, p);
            Rect r = folderBackground.getBounds();
            blurDrawable = new BitmapDrawable(getResources(), bmp2);
            blurDrawable.setBounds(r.left, r.top, r.right, r.bottom);
            if (getVisibility() == View.VISIBLE) {
                startBlurTransition(true, CellLayout.getAnimationDuration());
            }
        } else {
            blurDrawable = null;
            transitionDrawable = null;
        }
    }

    /**
     * A locked folder is always forced to state 0. Nothing happens unless bits 4 or 8 change.
     * Entering 8 focuses the editor, shows the keyboard and moves the cursor to the end of a long
     * title. Any other state hides the keyboard, disables the editor and commits the title. Going
     * to 0 with a long title puts the cursor at position 0.
     */
    final void setEditState(int type) {
        SingleEdit titleEdit = this.titleEdit;
        if (folderInfo != null && folderInfo.isFlagLocked()) {
            type = 0;
        }
        if ((type & 12) != (editMode & 12)) {
            if (type == 0) {
                titleEdit.setVisibility(View.VISIBLE);
                titleEdit.setBackgroundDrawable(null);
                if (isTitleTooLong()) {
                    titleEdit.setSelection(0);
                }
            }
            // Leaving the normal state resets animStartTime to 0, so the next draw runs
            // updateAnimation again and fades the edit background in.
            if (editMode == 0) {
                titleEdit.setVisibility(View.VISIBLE);
                animStartTime = 0;
                interpolator = accelerateInterpolator;
            }
            editMode &= ~12;
            editMode |= type;
            if (type == 8) {
                titleEdit.setEnabled(true);
                titleEdit.setFocusable(true);
                titleEdit.setFocusableInTouchMode(true);
                titleEdit.requestFocus();
                titleEdit.showSoftInput();
                if (isTitleTooLong()) {
                    titleEdit.setSelection(titleEdit.getText().length());
                }
            } else {
                titleEdit.hideSoftInput();
                requestChildFocus(null, null);
                titleEdit.setFocusable(false);
                titleEdit.setFocusableInTouchMode(false);
                titleEdit.setEnabled(false);
                // An emptied title is never kept and reverts to the folder's stored title; any
                // other becomes the stored title.
                if (titleEdit.length() == 0 && folderInfo != null) {
                    titleEdit.setText(folderInfo.getTitle());
                } else if (folderInfo != null) {
                    folderInfo.setTitle(titleEdit.getText().toString());
                }
            }

            invalidate();
        }
    }

    /**
     * Fades the title out. When blur is enabled, the background also cross-fades back from the
     * blur.
     */
    public void fadeOut(long duration) {
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(duration);
        if (titleEdit != null) titleEdit.startAnimation(fade);
        if (Launcher.isBlurEnabled()) {
            startBlurTransition(false, (int) duration);
        }
    }

    /**
     * While a page scroll is running, getNextScreen is not -1000 and the target page counts as
     * current. Otherwise the shown page does.
     */
    public View getCurrentCell() {
        int cur = getCurrentScreen();
        return getNextScreen() != -1000 ? getScreenView(getNextScreen()) : getScreenView(cur);
    }

    /**
     * Draws nothing in MODE_NORMAL. The background and the edit button are drawn after translating
     * by scrollX, so they stay fixed while the pages scroll. The title, the pages and the
     * indicator are drawn in scrolled coordinates inside clipRect. The indicator is drawn only
     * when there is more than one page, through isScrollFinished.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (mode == MODE_NORMAL) return;
        final int sc = canvas.save();
        int scrollX = getScrollX();
        canvas.translate(scrollX, 0);
        if (animStartTime != -1) {
            updateAnimation();
        }
        int width = getMeasuredWidth();
        int maxOffset = titleHeight + contentHeight;

        int offset = animOffset;
        paint.setAlpha(255);
        {
            canvas.save();
            if (transitionDrawable != null) {
                transitionDrawable.draw(canvas);
            } else {
                folderBackground.draw(canvas);
            }
            canvas.clipRect(clipRect, Region.Op.INTERSECT);
            canvas.translate(-scrollX, 0);
            if (titleEdit.getVisibility() == View.VISIBLE) {
                drawChild(canvas, titleEdit, getDrawingTime());
            }
            super.dispatchDraw(canvas);
            if (isScrollFinished()) {
                scrollIndicator.drawIndicators(canvas, buttonY, scrollX, width);
            }
            canvas.translate(scrollX, 0);
            // The button is drawn only once the animation has finished. A press inside it
            // (pressedButton 1) draws the bitmap a second time at the same alpha, which darkens
            // it.
            if (editMode != 0 && pressedButton >= 0 && animStartTime == -1) {
                paint.setAlpha(200);
                canvas.drawBitmap(editButtonBitmap, editRect.left, editRect.top, paint);
                if (pressedButton == 1) {
                    canvas.drawBitmap(editButtonBitmap, editRect.left, editRect.top, paint);
                }
                paint.setAlpha(255);
            }

            canvas.restore();
            canvas.restoreToCount(sc);
        }
        // Clears the busy flag that openFolder and closeFolder set, once the full height has been
        // reached.
        if (offset >= maxOffset) {
            ItemCache.getInstance(null).setBusy(false);
        }
    }

    public boolean handleTouch(MotionEvent event, boolean remove) {
        return dispatchEventToLayout(event, remove);
    }

    /**
     * Chooses the drag target by whether y plus scrollY lies inside the body: the current page
     * inside, this folder outside. Entering the body clears scrollDirection. The page's left and
     * scrollY are passed to the controller as offsets. It returns true only for ACTION_UP.
     */
    public boolean dispatchEventToLayout(MotionEvent event, boolean remove) {
        CellLayout layout = null;
        View view = getCurrentCell();
        if (view instanceof CellLayout) {
            layout = (CellLayout) view;
        }
        int touchY = (int) event.getY();
        int sy = getScrollY();
        DropTarget target;
        if (touchY + sy >= bodyTop && touchY + sy <= bodyBottom) {
            if (scrollDirection != 0) {
                scrollDirection = 0;
            }
            target = layout;
        } else {
            target = this;
        }
        if (target != null && dragController != null) {
            dragController.handleDragEvent(target, event, view.getLeft(), sy, remove);
        }
        return event.getAction() == MotionEvent.ACTION_UP;
    }

    /**
     * Only in task mode: each down posts handler message 0 after 100 ms, carrying touchCount.
     * During a drag, an up clears the highlighted view. If the folder is not open, the event is
     * shifted by -scrollY and given to the workspace. If it is open, the event goes to
     * dispatchEventToLayout and is consumed while dragging continues or on up.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (Launcher.isInTaskMode()) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_MOVE) {
                touchCount++;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                // A down counts twice, once above and once here. For example, from 4 a down gives
                // 6 for the posted message, and a following up raises it to 7.
                touchCount++;
                Message msg = Message.obtain(handler, 0, touchCount, 0);
                handler.sendMessageDelayed(msg, 100);
            } else if (dragController.dragging) {
                if (action == MotionEvent.ACTION_UP) {
                    DragController.getInstance().setHighlightedView(null);
                }
                if (mode != MODE_OPEN) {
                    event.offsetLocation(0, -getScrollY());
                    return workspace.forwardTouchToDrag(event, true);
                }

                dispatchEventToLayout(event, true);
                if (dragController.dragging || event.getAction() == MotionEvent.ACTION_UP) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Once a touch outside the body has been intercepted, every event is swallowed, and an up or
     * cancel closes the folder. While the clear button is pressed, pressedButton tracks whether
     * the finger is over it. Releasing over it empties the title and enters editing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchIntercepted) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchIntercepted = false;
                launcher.closeOpenFolder();
            }
            return true;
        }
        if (pressedButton > 0) {
            int action = event.getAction();
            int x = (int) event.getX();
            // y adds scrollY but x does not, because editRect is drawn with the scroll-compensated
            // canvas horizontally.
            int y = (int) (event.getY() + getScrollY());
            int current = editRect.contains(x, y) ? 1 : 2;
            if (action == MotionEvent.ACTION_MOVE && current != pressedButton) {
                pressedButton = current;
                invalidate();
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                pressedButton = 0;
                if (current == 1) {
                    titleEdit.setText("");
                    setEditState(EDIT_MODE_EDITING);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Works only while open. On a down in edit mode, a press on the clear button is captured.
     * Otherwise a tap in the title band enters editing and any other tap drops back to showing. A
     * down above the top padding, below the body or beside it is intercepted, and onTouchEvent
     * later closes the folder. A press that is being tracked keeps intercepting the events after
     * the down.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode != MODE_OPEN) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int y = (int) (event.getY()) + getScrollY();
            int x = (int) (event.getX()) + getScrollX();
            if (editMode != EDIT_MODE_NORMAL) {
                if (pressedButton >= 0 && editRect.contains((int) event.getX(), y)) {
                    pressedButton = 1;
                    return true;
                }
                if (y > getPaddingTop() && y < bodyTop) {
                    setEditState(EDIT_MODE_EDITING);
                } else {
                    setEditState(EDIT_MODE_SHOW);
                }
            }

            if (y < getPaddingTop() || y > bodyBottom || x < sidePadding + getScrollX()
                    || x > bodyWidth + sidePadding + getScrollX()) {
                touchIntercepted = true;
                return true;
            }
        } else if (touchIntercepted) {
            return false;
        } else if (pressedButton > 0) {
            return true;
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Returns false unless open. It resets the stored page to 0, and in task mode it saves the
     * title and the item positions. With a runnable it starts the closing animation, and
     * updateAnimation posts the runnable at the end. Without one it switches straight to normal
     * mode with no animation.
     */
    public boolean closeFolder(Runnable runnable) {
        if (mode == MODE_OPEN) {
            ItemCache.getInstance(null).setBusy(true);
            folderInfo.setPageIndex(0);
            if (Launcher.isInTaskMode()) {
                saveAndCloseEdit();
            }
            finishRunnable = runnable;
            if (runnable != null) {
                mode = MODE_CLOSE;
                animStartTime = 0;
                interpolator = decelerateInterpolator;
                invalidate();
            } else {
                mode = MODE_NORMAL;
                animStartTime = -1;
            }
            return true;
        }
        return false;
    }

    /**
     * Shows the anchor icon again, drops the per-open references, recycles the cached bitmaps,
     * scrolls back to the start, refreshes the layouts a drag touched and removes every page.
     * After this, folderInfo is null.
     */
    public void clearFolderState() {
        if (anchorView != null) {
            anchorView.setVisibility(View.VISIBLE);
            if (Launcher.isInTaskMode()) {
                ((BubbleTextView) anchorView).setReplayAnimation();
                ((BubbleTextView) anchorView).startFlip(0);
                ((BubbleTextView) anchorView).clearFoldFlags();
            }
            anchorView = null;
        }
        if (sourceLayout != null) {
            sourceLayout = null;
        }
        if (toolbar != null) {
            toolbar = null;
        }
        folderBackground.setAlpha(255);
        folderInfo = null;
        if (blurCache != null) {
            blurCache.recycle();
            blurCache = null;
        }
        if (snapshotBitmap != null) {
            snapshotBitmap.recycle();
            snapshotBitmap = null;
        }
        scrollTo(0, 0);
        if (leftCell != null) {
            leftCell.refreshLayout();
            leftCell = null;
        }
        if (rightCell != null) {
            rightCell.refreshLayout();
            rightCell = null;
        }
        if (dragLayout != null) {
            dragLayout.refreshLayout();
            dragLayout = null;
        }

        removeFolderCells();
    }

    /**
     * Puts the title editor into a visible, unfocusable, disabled state, and moves focus to this
     * view.
     */
    private void resetEditText() {
        SingleEdit editText = titleEdit;
        editText.clearFocus();
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setEnabled(false);
        editText.setVisibility(View.VISIBLE);
        editMode = EDIT_MODE_NORMAL;
        requestFocus();
    }

    /**
     * The order matters. resetDragState runs before updateLayoutMetrics, which reads dragging and
     * dragY to block a side. updateLayoutMetrics runs before setEditState, because editRect and
     * the padding must exist first. folderInfo must be set before rebuildFolderContent. When the
     * icon sits in the toolbar, the given source layout is used instead. The anchor icon stays
     * hidden until clearFolderState.
     */
    public boolean openFolder(FolderInfo folderInfo, View v, Bitmap snapshot,
            CellLayout source, ToolbarLayout toolbar) {
        ItemCache.getInstance(null).setBusy(true);
        dropPending = false;
        CellLayout cellLayout = (CellLayout) v.getParent();
        this.sourceLayout = cellLayout != toolbar ? cellLayout : source;
        this.toolbar = toolbar;
        resetDragState();
        scrollDirection = 0;
        final int[] offset = cellLayout.getChildLocation(v);
        // dragY is the icon's y converted from the workspace's scrolled coordinates, and it is
        // compared later with bodyTop and bodyBottom.
        dragY = offset[1] + cellLayout.getTop() - workspace.getScrollY();
        this.folderInfo = folderInfo;
        snapshotBitmap = snapshot;
        animOffset = 0;
        animStartTime = -1;
        interpolator = accelerateInterpolator;
        folderState = folderInfo.size();
        resetEditText();
        updateLayoutMetrics();
        titleEdit.setText(this.folderInfo.getTitle());
        if (Launcher.isInTaskMode()) {
            setEditState(EDIT_MODE_SHOW);
        } else {
            setEditState(EDIT_MODE_NORMAL);
        }

        rebuildFolderContent();

        invalidate();
        mode = MODE_OPEN;
        anchorView = v;
        if (Launcher.isInTaskMode()) {
            ((BubbleTextView) anchorView).prepareFold();
        }
        anchorView.setVisibility(View.GONE);
        drawOverlays();
        return true;
    }

    /**
     * The title sits at contentLeft on the top padding. Pages are placed side by side from x 0,
     * each at its measured width, below the title and shadow gap. For example, with a width of 720
     * the pages start at 0, 720 and 1440.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int nextLeft = 0;
        int nextTop = getPaddingTop() + titleHeight + shadowGap;
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            final int w = child.getMeasuredWidth();
            final int h = child.getMeasuredHeight();
            int left = 0;
            int top = 0;
            if (child == titleEdit) {
                left = contentLeft;
                top = getPaddingTop();
            } else {
                left = nextLeft;
                nextLeft += w;
                top = nextTop;
            }
            child.layout(left, top, left + w, top + h);
        }
    }

    /**
     * Returns true only when there is more than one page; dispatchDraw uses this to decide whether
     * to draw the indicator.
     */
    @Override
    public boolean isScrollFinished() {
        return getScreenCount() > 1;
    }

    /**
     * Pages are forced to the full width by contentHeight, and the title to contentWidth by
     * titleAreaHeight. Every other child is measured exactly at its own params. Unspecified specs
     * throw.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSpecMode == MeasureSpec.UNSPECIFIED
                || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("CellLayout cannot have UNSPECIFIED dimensions");
        }
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (child instanceof CellLayout) {
                lp.width = widthSpecSize;
                lp.height = contentHeight;
            } else if (child == titleEdit) {
                lp.width = contentWidth;
                lp.height = titleAreaHeight;
            }
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    /**
     * Also accepts this view's own drawables, so their invalidations trigger a redraw of this view
     * during the transition.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        boolean res = super.verifyDrawable(who);
        if (!res) {
            if (who != null && (who == transitionDrawable || who == blurDrawable || who == folderBackground)) {
                res = true;
            } else {
                res = false;
            }
        }
        return res;
    }

    @Override
    public boolean canEnterTarget(DragParent source, View view, int flags) {
        return false;
    }

    @Override
    public boolean shouldScrollPage(DragParent source, View view, int flags) {
        return false;
    }

    public FolderInfo getOpenFolder() {
        return mode == MODE_OPEN ? folderInfo : null;
    }

    /**
     * Acts once per drag, on the first call while open and dragging. It removes the view from its
     * layout, records that layout and index, inserts the view into fromLayout at targetIndex,
     * updates the item's page and position, marks the params as changed and appends the item to
     * folderInfo. Later calls return false until resetDragState sets dragIndex back to -1.
     */
    public boolean acceptDrop(FolderCelllayout fromLayout, CellLayout from, View view, int targetIndex) {
        if (mode != MODE_OPEN || !dragging) return false;
        if (dragIndex == -1) {
            dragIndex = from.indexOfItem(view);
            dragLayout = from;
            from.removeItem(view);
            AtomItemInfo item = (AtomItemInfo) view.getTag();
            int i = getScreenIndex(fromLayout);
            if (view.getLayoutParams() != null && !(view.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                view.setLayoutParams(new CellLayout.LayoutParams(view.getLayoutParams()));
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            lp.setCellIndex(targetIndex);
            if (i != item.getScreen() || targetIndex != item.getCellX()) {
                item.setScreen(i);
                item.setCellX(targetIndex);
                lp.positionChanged = true;
                lp.setCellIndex(targetIndex);
            }
            fromLayout.addItem(view, targetIndex, true);
            folderInfo.appendItem(item);
            return true;
        }
        return false;
    }

    @Override
    public void onDragExit(DragParent source, int x, int y, View view, Object info) {
    }

    /**
     * Switching to state 0 already commits a non-empty title through setEditState. This method
     * then stops editing on every page and saves moved positions. Each page must be a CellLayout.
     */
    public void saveAndCloseEdit() {
        setEditState(EDIT_MODE_NORMAL);
        if (folderInfo != null) {
            String value = titleEdit.getText().toString();
            if (value != null && value.length() > 0 && !value.equals(folderInfo.getTitle())) {
                folderInfo.setTitle(value);
            }
        }
        final int count = getScreenCount();
        for (int i = 0; i < count; ++i) {
            CellLayout view = (CellLayout) getScreenView(i);
            view.stopEditing();
        }
        saveItemPositions();
    }

    /**
     * Marks the folder dirty so it will be saved, shows the title in its editable state, refreshes
     * the workspace page and puts every folder page into editing.
     */
    public void finishEditing() {
        if (folderInfo != null) {
            folderInfo.setDirty(true);
        }
        setEditState(EDIT_MODE_SHOW);
        workspace.refreshCurrentScreen();
        final int count = getScreenCount();
        for (int i = 0; i < count; ++i) {
            CellLayout view = (CellLayout) getScreenView(i);
            view.startEditing();
        }
    }

    /**
     * Creates the title editor only once. It must run before any page is added, because
     * getScreenView and getScreenCount assume the editor is child 0.
     */
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        if (titleEdit == null) {
            titleEdit = (SingleEdit) launcher.inflater.inflate(R.layout.single_line_edit_view, this, false);
            titleEdit.setTextColor(Launcher.titleColor);
            titleEdit.setBackgroundDrawable(null);
            titleEdit.addTextChangedListener(new FolderTitleWatcher(this));
            titleEdit.setOnKeyListener(new FolderEnterKeyListener(this));
            titleEdit.setOnEditorActionListener(new FolderEditorActionListener(this));
            addView(titleEdit);

        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Stored so that pages created later by getOrCreateCell get the same listener; the
        // children that already exist, the title included, get it now.
        this.longClickListener = l;
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            view.setOnLongClickListener(l);
        }
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    public void setDragController(DragController c) {
        this.dragController = c;
    }

    private void onDragPreview(View view) {
    }

    @Override
    public void onDropped(DragParent source, int x, int y, View view,
            Object info) {
        final int touchY = y - getScrollY();
        // The drop leaves the folder only if it lands outside the body and not on a side blocked
        // by scrollDirection. A locked folder keeps the item and only replays the flip in task
        // mode. The folder closes after the drop either way.
        if (touchY < bodyTop && scrollDirection != -1 || touchY > bodyBottom && scrollDirection != 1) {
            if (folderInfo != null && folderInfo.isFlagLocked()) {
                notifyLauncher();
                if (view instanceof BubbleTextView && Launcher.isInTaskMode()) {
                    ((BubbleTextView) view).startFlip(0);
                }
                return;
            }
            moveViewToWorkspace(view);
        }
        notifyLauncher();

        // When the folder is not open, the drop is handed to the view's current layout at the
        // view's own location.
        if (mode != MODE_OPEN) {
            CellLayout layout = (CellLayout) view.getParent();
            int coords[] = layout.getChildLocation(view);
            layout.onDropped(layout, coords[0], coords[1], view, info);
        } else {
            // While a drag is still pending, an item not yet pulled from its layout is moved into
            // the first free folder slot. The item is then appended to folderInfo, and the drag
            // flags are cleared.
            if (dragging) {
                if (dragIndex == -1) {
                    CellLayout layout = (CellLayout) view.getParent();
                    dragIndex = layout.indexOfItem(view);
                    dragLayout = layout;

                    layout.removeItem(view);

                    placeItemView((AtomItemInfo) view.getTag(), view);
                }

                folderInfo.appendItem((AtomItemInfo) view.getTag());
                dragging = false;
                scrollDirection = 0;
            }
            onDragPreview(view);
        }
    }

    /**
     * Only while open. It moves the view from its layout onto the workspace's current page. It
     * goes back to its old index if it was dragged from that page, otherwise to the end, or the
     * last position when the page is full. For example, a full page with 10 items gives index 9.
     * The item leaves folderInfo only when it came from one of this folder's pages.
     */
    void moveViewToWorkspace(View view) {
        if (mode == MODE_OPEN) {
            CellLayout workspace = this.workspace.getScreen(this.workspace
                    .getCurrentScreen());
            CellLayout layout = (CellLayout) view.getParent();
            if (layout != workspace) {
                int x;
                if (workspace == dragLayout && dragIndex != -1) {
                    x = dragIndex;
                } else {
                    x = workspace.getItemCount();
                    if (workspace.isFull()) --x;
                }

                if (layout.getParent() == this) {
                    folderInfo.removeItem((AtomItemInfo) view.getTag());
                }
                layout.removeItem(view);
                layout.relayout(false);
                workspace.addItem(view, x, false);
                if (workspace instanceof DesktopLayout) {
                    DesktopLayout abscellLayout = (DesktopLayout) workspace;
                    abscellLayout.refreshItems();
                }
                workspace.relayout(false);
            }
            DragController.getInstance().setDropCellLayout(workspace);
        }
    }

    /**
     * Removes each of the item's views that sits on a folder page, through removeItemView.
     */
    public void removeItemFromFolders(AtomItemInfo item) {
        ArrayList<View> views = item.getViews();
        if (views != null) {
            for (View view : views) {
                if (view.getParent() instanceof FolderCelllayout) {
                    removeItemView(item, view);
                }
            }
        }

    }

    @Override
    public void removeScreen(int index) {
        super.removeScreen(index);
    }

    @Override
    public int getScreenCount() {
        // Subtracts the title editor, which is always child 0.
        return getChildCount() - 1;
    }

    @Override
    public int getMaxScreens() {
        return maxPages;
    }

    public void notifyLauncher() {
        launcher.closeOpenFolder();
    }

    /**
     * Creates the helper once and recomputes its grid metrics on every call. updateLayoutMetrics
     * and new pages read them.
     */
    public void attachDropHelper() {
        if (dragHelper == null) {
            dragHelper = new DropHelper();
        }
        GridConfig.computeRectSecondary(dragHelper);
    }

    /**
     * Returns the body as {left, top, width, height}.
     */
    public int[] getContentRect() {
        return new int[] {
                sidePadding, bodyTop, bodyWidth, bodyBottom - bodyTop
        };
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getCenterY() {
        return bodyTop + (bodyBottom - bodyTop) / 2;
    }

    /**
     * Goes from the last page to the first and removes empty pages, but always keeps at least one.
     * For example, with 3 pages where pages 1 and 2 are empty, both are removed, and page 0 stays
     * even if it is empty.
     */
    public void removeEmptyCells() {
        int order = getScreenCount();
        int count = order;
        while (order > 0) {
            order--;
            View screen = getScreenView(order);
            if (screen instanceof CellLayout && ((CellLayout) screen).getItemCount() == 0 && count > 1) {
                removeScreen(order);
                --count;
            }
        }
    }

    public void relayoutCells() {
        removeEmptyCells();
        snapToScreen(getCurrentScreen(), 0, false);
    }

    /**
     * Removes the view from its page and fills the gap with the first item of the page right after
     * it, which goes to the end of this page. Then it drops empty pages and removes the item from
     * the open folder. The folder closes once no items are left. Only one item moves, and only
     * from the directly following page.
     */
    public void removeItemView(AtomItemInfo item, View child) {
        if (child.getParent() instanceof FolderCelllayout) {
            FolderCelllayout layout = (FolderCelllayout) child.getParent();
            layout.removeItem(child);
            int index = getScreenIndex(layout);
            if (index < getScreenCount()) {
                View nextCell = getScreenView(index + 1);
                if (nextCell != null && nextCell instanceof FolderCelllayout) {
                    FolderCelllayout nextLayout = (FolderCelllayout) nextCell;
                    if (nextLayout.getItemCount() > 0) {
                        View view = nextLayout.getItemAt(0);
                        nextLayout.removeItem(view);
                        layout.addItem(view, -1, false);
                        nextLayout.refreshLayout();
                    }
                }
            }
            layout.refreshLayout();
        }
        relayoutCells();
        FolderInfo info = getOpenFolder();
        if (info != null) {
            info.removeItem(item);
            info.setDirty(true);
            folderState = info.size();
            if (folderState == 0) {
                notifyLauncher();
            }
        }
    }

    /**
     * Converts a child index to a page index by skipping the title editor. A view that is not a
     * child gives -1000.
     */
    @Override
    public int getScreenIndex(View screenView) {
        int screen = indexOfChild(screenView);
        if (screen >= 0) {
            screen -= 1;
        } else {
            screen = -1000;
        }
        return screen;
    }

}
