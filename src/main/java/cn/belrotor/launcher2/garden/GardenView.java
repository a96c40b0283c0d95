/*
 * Shows pages of shortcuts inside an opening gap drawn over a home-screen snapshot, with jagged
 * edges above and below the gap, and handles paging, drag touches and saving item positions. Child
 * 0 is the guard view, which is screen -1, and screen n is child n + 1. enterGarden loads cached
 * items into pages and starts an opening animation. Each dispatchDraw then advances progress, the
 * gap height, and drawGarden splits the snapshot around a band that holds the pages. exitGarden
 * saves moved items, runs the closing animation and posts the end action. setWorkspace and
 * setDragController must be called before entering or dragging.
 */
package cn.belrotor.launcher2.garden;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.CellLayout;
import cn.belrotor.launcher2.DesktopLayout;
import cn.belrotor.launcher2.DragController;
import cn.belrotor.launcher2.GardenCellLayout;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherModel;
import cn.belrotor.launcher2.LayoutConfig;
import cn.belrotor.launcher2.PackageUtils;
import cn.belrotor.launcher2.PageIndicatorDrawable;
import cn.belrotor.launcher2.ToolbarLayout;
import cn.belrotor.launcher2.Workspace;
import cn.belrotor.launcher2.GridConfig;
import cn.belrotor.launcher2.itemcache.ItemCache;
import mobi.ralvoto.launcher7hdpro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class GardenView extends ScrollContainer implements PageContainer {
    /**
     * Shared result array returned by findNextEmptyPage and findSlot; each call overwrites it, so
     * callers must read it before the next call.
     */
    private int[] tempSlot = new int[2];
    /**
     * One of the State values; in NORMAL, dispatchDraw draws nothing at all.
     */
    private int state;
    int touchCount = 0;
    private Handler handler;
    /**
     * Current height in pixels of the opening gap; updateAnimation moves it between 0 and
     * targetOffset.
     */
    private int progress = 256;
    private Interpolator interpolator;
    /**
     * Animation length in milliseconds: 1000 on enter, 500 on exit.
     */
    private int duration = 1000;
    private DesktopLayout desktopLayout;
    private ToolbarLayout toolbarLayout;
    /**
     * End value of progress, set to pageHeight + waveHeight when an animation starts.
     */
    private int targetOffset;
    /**
     * Height of the page area including the indicator; starts at 280 and is recomputed on every
     * onMeasure.
     */
    private int pageHeight;
    /**
     * Y of the top of the page area, chosen in onMeasure so the page area is centred vertically.
     */
    private int contentTop;
    /**
     * Y at which the page indicator is drawn, the middle of the indicator strip under the cells.
     */
    private int centerY;
    private int maxPages;
    private LayoutConfig layoutConfig = new LayoutConfig();
    private final int baseSize = 160;
    private Paint fillPaint;
    private Bitmap backgroundBitmap;
    private Bitmap overlayBitmap;
    private Launcher launcher;
    private int waveHeight = 40;
    private int waveRange = 32;
    private Bitmap bottomWave;
    private Bitmap topWave;
    private Bitmap topWaveFade;
    private Bitmap bottomWaveFade;
    private Paint wavePaint;
    private long startTime;
    private Runnable endAction;
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    /**
     * Y around which the gap opens, set in enterGarden to the middle of the page area.
     */
    private int waveCenter;
    private final int cellCount;
    private Random random = new Random();
    private final float density;
    private PageIndicatorDrawable indicator;
    private boolean guardLocked = false;
    private boolean guardAnimating = false;
    private GardenGuardView guardView;
    private AtomItemInfo pendingItem;
    private DragController dragController;
    private Workspace workspace;

    /**
     * The context must be a Launcher, because it is cast here.
     */
    public GardenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = (Launcher) context;
        cellCount = Launcher.cellCountY;
        density = context.getResources().getDisplayMetrics().density;
        // Wave sizes are given in dp; at density 1.5 the wave is 54 px tall and its jagged line
        // stays within a 24 px range.
        waveHeight = (int) (36 * density);
        waveRange = (int) (16 * density);
        init(context);
    }

    private void init(Context context) {
        state = 0;
        // State starts as NORMAL (0), so nothing is drawn until enterGarden runs.
        handler = new GardenViewHandler(this);
        pageHeight = 280;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(false);
        fillPaint.setStyle(Paint.Style.FILL);
        wavePaint = new Paint();
        maxPages = Launcher.maxGardenPages;
        indicator = new PageIndicatorDrawable(getContext());
        indicator.setHasLeading(false);
        // The guard view is added here, before addNewPage creates any page.
        addGuardView(context);
    }

    /**
     * Draws one frame of the garden in screen coordinates. The snapshot is split around the gap,
     * the pages are drawn inside a filled band, and the wave bitmaps cover the band's two edges.
     */
    private void drawGarden(Canvas canvas) {
        if (state == 0) {
            return;
        }

        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();

        final int half = waveHeight / 2;
        final int shift = progress / 2;
        final int center = waveCenter;
        // topEdge and bottomEdge bound the whole gap, which is progress pixels tall and centred on
        // waveCenter.
        final int topEdge = center - progress / 2;
        final int bottomEdge = topEdge + progress;

        Paint paint = wavePaint;

        // Shifts the canvas by the scroll offset so everything up to the children is drawn in
        // screen coordinates; the shift is undone before super.dispatchDraw.
        canvas.translate(getScrollX(), 0);

        final Rect srcRect = this.srcRect;
        final Rect dstRect = this.dstRect;

        Bitmap bmp;

        // Draw background
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            bmp = backgroundBitmap;
            // Lower half: rows from center - half down are moved down by shift, and upper half:
            // rows from shift down to center + half are moved up by shift. Example: center 500,
            // half 18, progress 200 gives shift 100; the lower part lands at 582..h and the upper
            // at 0..418, leaving a gap of progress - waveHeight = 164.
            srcRect.set(0, center - half, w, h - shift);
            dstRect.set(0, center - half + shift, w, h);
            canvas.drawBitmap(bmp, srcRect, dstRect, paint);
            srcRect.set(0, shift, w, center + half);
            dstRect.set(0, 0, w, center + half - shift);
            canvas.drawBitmap(bmp, srcRect, dstRect, paint);
        }

        // Draw overlay
        if (overlayBitmap != null) {
            // Overlay alpha is 255 until progress passes waveHeight, then falls linearly to 95 at
            // pageHeight. Example: waveHeight 36, pageHeight 436, progress 236 gives 255 - 200 *
            // 160 / 400 = 175.
            paint.setAlpha(progress <= waveHeight ? 255 :
                    (progress < pageHeight ? 255 - (progress - waveHeight) * 160 /
                        (pageHeight - waveHeight) : 95));

            bmp = overlayBitmap;
            srcRect.set(0, center - half, w, h - shift);
            dstRect.set(0, center - half + shift, w, h);
            canvas.drawBitmap(bmp, srcRect, dstRect, paint);
            srcRect.set(0, shift, w, center + half);
            dstRect.set(0, 0, w, center + half - shift);
            canvas.drawBitmap(bmp, srcRect, dstRect, paint);

            paint.setAlpha(255);
        }
        
        // Draw desktop and toolbar
        if (desktopLayout != null || toolbarLayout != null) {
            // The larger cell side is the margin; while the gap is smaller than this, the desktop
            // is clipped so each half draws only on its own side of the gap.
            final int dockHeight = layoutConfig.cellWidth > layoutConfig.cellHeight ?
                    layoutConfig.cellWidth : layoutConfig.cellHeight;
            final int margin = dockHeight;
            // Desktop and toolbar fade in with the gap: alpha is 255 * progress / pageHeight, and
            // 255 from pageHeight on.
            final int alpha = progress < pageHeight ?
                    255 * progress / pageHeight : 255;

            if (progress < margin) {
                canvas.save();
                canvas.clipRect(0, 0, w, center + half - shift);
            }
            
            // Draw desktop
            if (desktopLayout != null) {
                // The upper desktop preview is moved up by shift, to match the upper snapshot
                // half.
                canvas.translate(0, -shift);
                desktopLayout.drawSplitPreview(canvas, center, false, alpha);
                canvas.translate(0, shift);
            }
            
            // Clip to the lower half
            if (progress < margin) {
                // REPLACE swaps the upper-half clip for the lower-half one without an extra save.
                canvas.clipRect(0, center - half + shift, w, h, Region.Op.REPLACE);
            }

            canvas.translate(0, shift);

            if (desktopLayout != null) {
                // The lower preview is split at center - margin and moved down by shift; the
                // toolbar is drawn at its own top in the same shifted space.
                desktopLayout.drawSplitPreview(canvas, center - margin, true, alpha);
            }
            // Draw toolbar
            if (toolbarLayout != null) {
                canvas.translate(0, toolbarLayout.getTop());
                toolbarLayout.drawWithBackground(canvas, alpha);
                canvas.translate(0, -toolbarLayout.getTop());
            }

            // Undoes the shift so the band and children are drawn in unshifted coordinates.
            canvas.translate(0, -shift);
            if (progress < margin) {
                canvas.restore();
            }
        }

        final int sx = getScrollX();
        int top, bottom;
        // While progress is under waveHeight the band keeps the full wave height around the
        // centre; after that it spans the gap minus half a wave at each edge, so it is progress -
        // waveHeight tall.
        if (progress < waveHeight) {
            bottom = center + half;
            top = center - half;
        } else {
            bottom = bottomEdge - half;
            top = topEdge + half;
        }

        // On ICS or newer, during exit once the band is back to wave height, children are
        // dispatched under a zero-height clip and the frame ends without fill or waves.
        if (PackageUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                state == State.EXIT && bottom - top == waveHeight) {
            int middle = (top + bottom) / 2;
            canvas.translate(-sx, 0);
            canvas.save();
            canvas.clipRect(sx, middle, sx + w, middle);
            super.dispatchDraw(canvas);
            canvas.restore();
            return;
        }

        canvas.translate(0, top);
        // Band fill uses fillPaint, whose colour comes from setGardenBackground.
        canvas.drawRect(0, 0, w, bottom - top, fillPaint);
        fillPaint.setAlpha(255);
        canvas.translate(0, -top);
        canvas.translate(-sx, 0);

        // Draw items
        canvas.save();
        // Pages are drawn only inside the band, in their scrolled positions.
        canvas.clipRect(sx, top, sx + w, bottom);
        super.dispatchDraw(canvas);

        // Draw guard view
        if (guardAnimating) {
            // The guard view is drawn directly while its fade-out animation exists; once the
            // animation is cleared, guardAnimating is reset.
            if (guardView.getAnimation() != null) {
                drawChild(canvas, guardView, getDrawingTime());
            } else {
                guardAnimating = false;
            }
        }

        // The page indicator is hidden while the guard is locked.
        if (!guardLocked) {
            indicator.drawIndicators(canvas, centerY, sx, w);
        }
        canvas.restore();

        // Each wave bitmap is drawn starting half a wave above its edge of the gap, so the jagged
        // line straddles that edge.
        final int tt = topEdge - half;
        final int bt = bottomEdge - half;

        if (topWave != null) {
            canvas.drawBitmap(topWave, sx, tt, wavePaint);
        }
        if (bottomWave != null) {
            canvas.drawBitmap(bottomWave, sx, bt, wavePaint);
        }

        // Before the gap is taller than a wave, the fade bitmaps are drawn over the waves.
        if (progress < waveHeight && bottomWave != null &&
                topWave != null) {
            canvas.drawBitmap(bottomWaveFade, sx, bt, wavePaint);
            canvas.drawBitmap(topWaveFade, sx, tt, wavePaint);
        }
    }

    /**
     * Always writes the item's screen and its current index in layout as cellX, even when they are
     * unchanged.
     */
    private void saveItemPosition(View cell, CellLayout layout, int page) {
        ItemInfo item = (ItemInfo) cell.getTag();
        if (item != null) {
            final int x = layout.getItemIndex(cell);
            final int y = page;
            item.setScreen(y);
            item.setCellX(x);
            LauncherModel.addItemAsync(launcher, item);
        }
    }

    /**
     * Appends item to the first page with room, or to a new page, and persists its place. Capacity
     * per page is defaultCellSize * cellCountY; with 4 columns and 4 rows a page takes 16 items,
     * and the new item's index is the page's child count.
     */
    public void addItemToGarden(ItemInfo item) {
        if (GridConfig.columnCount != 4) {
            GardenCellLayout.defaultCellSize = GridConfig.columnCount;
        }

        // Insert item to a proper page
        View pageChild = null;
        GardenCellLayout page = null;

        int x = 0;
        int i = 0;
        // Non-page children, such as the guard view, are skipped.
        for (; i < getChildCount(); i++) {
            pageChild = getChildAt(i);
            if (pageChild instanceof GardenCellLayout) {
                page = (GardenCellLayout) pageChild;
                if (page.getChildCount() < GardenCellLayout.defaultCellSize * Launcher.cellCountY) {
                    x = page.getChildCount();
                    break;
                }
            }
        }

        // If no page can take this item, add a new page
        if (i >= getChildCount()) {
            page = addNewPage();
            x = 0;
        }

        // If the new page add failed, return
        if (page == null) {
            // addNewPage returns null at maxPages, and the item is then not shown.
            return;
        }

        View view = launcher.createShortcut(R.layout.application, page,
                (AtomItemInfo) item);
        if (view.getLayoutParams() != null &&
                !(view.getLayoutParams() instanceof CellLayout.LayoutParams)) {
            view.setLayoutParams(new CellLayout.LayoutParams(view.getLayoutParams()));
        }

        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new CellLayout.LayoutParams(x, 0, 0);
        } else {
            lp.setCellIndex(x);
        }

        // The item is added at x and its screen and cellX are saved only if they changed.
        page.addItem(view, x, true);
        updateItemPosition(item, page, x);
    }

    /**
     * Screen is the page's child index minus PAGE_OFFSET, so the page at child 1 is screen 0. The
     * model is written only when screen or cellX differ from the stored values.
     */
    private void updateItemPosition(ItemInfo item, GardenCellLayout page, int x) {
        int i = 0;
        for (; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof GardenCellLayout && page == (GardenCellLayout) v) {
                if (item.getScreen() != i - PAGE_OFFSET || item.getCellX() != x) {
                    item.setScreen(i - PAGE_OFFSET);
                    item.setCellX(x);
                    LauncherModel.addItemAsync(launcher, item);
                }
                break;
            }
        }
    }

    /**
     * Child index of screen 0; index 0 holds the guard view.
     */
    static int PAGE_OFFSET = 1;

    /**
     * workspace.loadCellConfig fills the layoutConfig field, which is then passed to every page;
     * workspace must already be set.
     */
    private void applyConfig(LayoutConfig config) {
        workspace.loadCellConfig(layoutConfig);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof GardenCellLayout) {
                ((GardenCellLayout) view).setConfig(config);
            }
        }
    }

    private void addGuardView(Context context) {
        guardView = new GardenGuardView(context);
        addView(guardView);
        guardView.setLister(this);
    }

    /**
     * Ordering comes from ItemPositionComparator and decides the order in which placeItems fills
     * pages.
     */
    private void sortItems(ArrayList<AtomItemInfo> atoms) {
        Collections.sort(atoms, new ItemPositionComparator(this));
    }

    /**
     * For each atom, removes the first view on any page whose tag is that same object and
     * relayouts that page. Atoms with no view are ignored.
     */
    private void removeItems(ArrayList<AtomItemInfo> atoms) {
        AtomItemInfo atomInfo = null;
        for (int k = 0; k < atoms.size(); k++) {
            atomInfo = atoms.get(k);
            boolean removed = false;
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v instanceof GardenCellLayout) {
                    GardenCellLayout cellLayout = (GardenCellLayout) v;
                    for (int j = 0; j < cellLayout.getChildCount(); j++) {
                        View child = cellLayout.getChildAt(j);
                        if (child.getTag() == atomInfo) {
                            cellLayout.removeItem(child);
                            cellLayout.relayoutItems();
                            removed = true;
                            break;
                        }
                    }
                }
                // Stops scanning pages once the atom's view has been removed.
                if (removed) {
                    break;
                }
            }
        }
    }

    /**
     * Places each atom on its stored page when the stored cell fits, and defers the rest to
     * addItemToGarden. The list is changed while it is walked, so its size is re-read on each
     * pass.
     */
    private void placeItems(ArrayList<AtomItemInfo> atoms) {
        AtomItemInfo atomInfo = null;
        GardenCellLayout page = null;

        for (int k = 0; k < atoms.size(); k++) {

            atomInfo = atoms.get(k);

            // Screens at maxPages + 2 or more mean the atom has no page yet.
            if (atomInfo.getScreen() < maxPages + 2) {
                page = (GardenCellLayout) getChildAt(atomInfo.getScreen() + PAGE_OFFSET);
                // A missing page is created, but addNewPage appends it, so it may not sit at the
                // stored index.
                if (page == null) {
                    page = addNewPage();
                }
                if (page == null) {
                    // At the page limit, this atom and all later ones are left unplaced.
                    return;
                }
                View view = launcher.createShortcut(R.layout.application, page,
                        atomInfo);
                if (view.getLayoutParams() != null &&
                        !(view.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                    view.setLayoutParams(new CellLayout.LayoutParams(view.getLayoutParams()));
                }

                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
                if (lp == null) {
                    lp = new CellLayout.LayoutParams(atomInfo.getCellX(), 0, 0);
                } else {
                    lp.setCellIndex(atomInfo.getCellX());
                }

                // place to the original position if possible
                final int targetX = atomInfo.getCellX();
                // The item is added only when targetX is non-negative and at or past the page's
                // current child count. Example: with 3 items on the page, targetX 3 is placed and
                // targetX 1 is deferred.
                if (targetX >= 0 && (targetX < 0 || targetX >= page.getChildCount())) {
                    page.addItem(view, targetX, true);
                    updateItemPosition(atomInfo, page, targetX);
                } else {
                    // A deferred atom is marked as pageless and moved to the end of the list; k--
                    // keeps the next atom from being skipped, and when the loop reaches it again
                    // it goes through addItemToGarden.
                    atomInfo.setScreen(maxPages + 2);
                    if (atoms.remove(atomInfo)) {
                        k--;
                    }
                    atoms.add(atomInfo);
                }
            } else {
                addItemToGarden(atomInfo);
            }
        }
    }

    /**
     * Rebuilds every page from a shallow clone of the cached pending atoms. Atoms with a negative
     * screen are marked as pageless first, and empty pages are trimmed at the end.
     */
    private void loadItems() {
        if (launcher != null) {
            removeAllPages();
            ArrayList<AtomItemInfo> atoms = (ArrayList<AtomItemInfo>) ItemCache.getInstance((LauncherApplication) launcher.getApplication()).
                    getPendingAtoms().clone();
            if (atoms.size() > 0) {
                AtomItemInfo atom = null;

                for (int i = 0; i < atoms.size(); i++) {
                    atom = atoms.get(i);
                    if (atom.getScreen() < 0) {
                        atom.setScreen(maxPages + 2);
                    }
                }
                sortItems(atoms);
                placeItems(atoms);
            }

            trimEmptyPages();
        }
    }

    /**
     * Adds a page only while there are fewer than maxPages pages, and returns null otherwise.
     */
    private GardenCellLayout addNewPage() {
        if (getScreenCount() < maxPages) {
            GardenCellLayout page = new GardenCellLayout(launcher, layoutConfig);
            // The two ints are the width and height of the page's layout params, and the page is
            // appended after existing children; onMeasure gives each page its own size specs.
            addView(page, 1, 1);
            // New pages get the listener stored by setOnLongClickListener.
            page.setOnLongClickListener(longClickListener);
            indicator.setIndicatorState(getCurrentScreen(), getScreenCount(), 0);
            return page;
        }
        return null;
    }

    /**
     * Advances progress from the drawing time. A startTime of 0 means a fresh start, and -1 means
     * finished.
     */
    private void updateAnimation() {
        if (startTime == 0) {
            targetOffset = pageHeight + waveHeight;
            startTime = getDrawingTime();
            // On exit from a partly open gap, the start is moved back so the closing begins
            // partway. Example: duration 500, targetOffset 500, progress 300 moves startTime back
            // 200 ms, so normalized time starts at 0.4.
            if (state == State.EXIT && progress < targetOffset) {
                startTime -= duration * (targetOffset - progress) / targetOffset;
            }
        }

        final float normalizedTime =
                (float) (getDrawingTime() - startTime) / (float) duration;

        if (normalizedTime < 1) {
            if (interpolator == null) {
                if (state == State.EXIT) {
                    interpolator = new DecelerateInterpolator(2);
                } else {
                    interpolator = new OvershootInterpolator(3);
                }
            }
            progress = (int) (interpolator.getInterpolation(normalizedTime) * targetOffset);
            // Requests the next frame while the animation runs.
            invalidate();
        } else {
            progress = targetOffset;
            // Marks the animation finished, so dispatchDraw stops calling this method.
            startTime = -1;
        }

        if (state == State.EXIT) {
            // On exit, progress is inverted so the gap closes towards 0; the end action is posted
            // once, after the last frame.
            progress = targetOffset - progress;
            if (startTime == -1) {
                post(endAction);
            }
        }
    }

    /**
     * Builds four wave bitmaps, waveHeight tall and as wide as the view, from one random jagged
     * line. Needs a measured width above 0, since Bitmap.createBitmap rejects a zero width.
     */
    private void buildWaveBitmaps() {
        final int w = getMeasuredWidth();
        final int h = waveHeight;
        // The line is kept between offset and offset + waveRange. Example: waveHeight 72 and
        // waveRange 32 give y between 20 and 52.
        final int offset = (h - waveRange) / 2;

        int left = random.nextInt(waveRange) + offset;
        int right = random.nextInt(waveRange) + offset;

        Path wave = new Path();
        wave.reset();
        wave.moveTo(0, left);

        final float d = density;
        // x advances by 1 plus 0 to 3 density steps; the compound assignment truncates the float
        // step to an int.
        for (int i = 1; i < w; i += 1 + random.nextInt(4) * d) {
            // Each step moves y by -3 to +4 density units, then clamps it back into the range with
            // a small random inset.
            left += (4 - random.nextInt(8)) * d;
            if (left < offset) {
                left = (int) (offset + random.nextInt(5) * d);
            } else if (left > waveRange + offset) {
                left = (waveRange + offset) - random.nextInt(5);
            }
            wave.lineTo(i, left);
        }

        wave.lineTo(w, right);

        topWaveFade = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        topWave = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bottomWave = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bottomWaveFade = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas();
        Paint paint = fillPaint;
        paint.setStrokeWidth(1);

        // Closing the line up to y = -80 makes the path cover everything above the jagged line.
        wave.lineTo(w, -80);
        wave.lineTo(0, -80);
        wave.close();

        // Draw bottom wave
        canvas.setBitmap(bottomWave);
        // fillPaint is the band's paint, so bottomWave takes the band colour above the line.
        canvas.drawPath(wave, paint);

        // Draw top inner shade
        canvas.setBitmap(topWaveFade);
        // Shade bitmaps are clipped to the wave path and get the snapshot, overlay and desktop
        // preview moved up so the rows at waveCenter line up with the bitmap's middle.
        canvas.clipPath(wave, Region.Op.REPLACE);

        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, -waveCenter + waveHeight / 2, null);
        }
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, 0, -waveCenter + waveHeight / 2, null);
        }
        if (desktopLayout != null) {
            canvas.translate(0, -waveCenter + waveHeight / 2);
            desktopLayout.drawPreview(canvas, 0);
            canvas.translate(0, waveCenter - waveHeight / 2);
        }
        
        canvas.clipRect(0, 0, w, waveCenter +  h, Region.Op.REPLACE);

        // The closed path is extended to y = h + 10 and closed again; the result is filled into
        // topWave and clips bottomWaveFade.
        wave.rLineTo(0, -80);
        wave.rLineTo(w, -80);
        wave.rLineTo(w, right);
        wave.lineTo(w, h + 10);
        wave.lineTo(0, h + 10);
        wave.close();

        // Draw top wave
        canvas.setBitmap(topWave);
        canvas.drawPath(wave, paint);

        // Draw bottom inner shade
        paint.setMaskFilter(null);
        canvas.setBitmap(bottomWaveFade);
        canvas.clipPath(wave, Region.Op.REPLACE);

        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, -waveCenter + waveHeight / 2, null);
        }
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, 0, -waveCenter + waveHeight / 2, null);
        }
        if (desktopLayout != null) {
            canvas.translate(0, -waveCenter + waveHeight / 2);
            desktopLayout.drawPreview(canvas, 0);
            canvas.translate(0, waveCenter - waveHeight / 2);
        }
    }

    /**
     * Enters in a fixed order: apply the cell config, load items, build the waves, set up the
     * guard, then fade in the current screen. waveCenter uses contentTop and pageHeight from the
     * last measure pass.
     */
    public void enterGarden(Bitmap bitmap, Bitmap overlay) {
        state = State.ENTER;
        duration = 1000;

        applyConfig(layoutConfig);
        loadItems();
        interpolator = new OvershootInterpolator(3);

        backgroundBitmap = bitmap;
        overlayBitmap = overlay;
        waveCenter = contentTop + pageHeight / 2;
        buildWaveBitmaps();

        startTime = 0;

        // updateLockView returning true means the guard stays locked, showing screen -1 and
        // allowing scrolls down to it.
        if (!guardView.updateLockView()) {
            guardLocked = false;
            setMinScreen(0);
            if (getCurrentScreen() <= 0) {
                setCurrentScreen(0);
            }
        } else {
            guardLocked = true;
            setMinScreen(-1);
            setCurrentScreen(-1);
        }

        guardView.setFocusableInTouchMode(true);
        guardView.setVisibility(guardLocked ? View.VISIBLE : View.INVISIBLE);

        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        // With the guard locked the current screen is -1, so this fades in the guard view; a garden
        // without hidden apps and lock has no page to fade in.
        View current = getScreenView(getCurrentScreen());
        if (current != null) {
            current.startAnimation(animation);
        }

        requestLayout();
    }

    /**
     * Fades out and hides the guard over 500 ms, unlocks scrolling below screen 0 and snaps to the
     * first page; guardAnimating keeps drawGarden drawing the fade. Does nothing if the guard is
     * not locked.
     */
    @Override
    public void dismissGuard() {
        if (guardLocked) {
            guardLocked = false;
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            guardView.startAnimation(animation);
            guardAnimating = true;
            setMinScreen(0);
            guardView.setVisibility(INVISIBLE);
            snapToScreen(0, 500, true);
        }
    }

    @Override
    protected void onScreenScrolled(int x, int y) {
        // A scroll outside the page area clears the pending item.
        if (y < contentTop || y > contentTop + pageHeight) {
            setPendingItem(null);
        }
    }

    /**
     * Clears the pending item and stores the desktop and toolbar used by drawGarden and
     * buildWaveBitmaps, then enters with no overlay.
     */
    public void enterGardenWith(Bitmap background,
                                DesktopLayout desktop, ToolbarLayout toolbar) {
        pendingItem = null;
        desktopLayout = desktop;
        toolbarLayout = toolbar;
        enterGarden(background, null);
    }

    /**
     * A non-null item is removed from the cache's open items and kept as pending; null leaves
     * pendingItem as it is. The garden page is hidden in both cases.
     */
    public void setPendingItem(AtomItemInfo item) {
        if (item != null) {
            ItemCache.getInstance(null).removeOpenItem(item);
            pendingItem = item;
        }
        launcher.hideGardenPage();
    }
    
    interface State {
        int NORMAL = 0;
        int EXIT = 1;
        int ENTER = 2;
    }

    /**
     * Runs only from ENTER, so a second call during exit does nothing. Edit mode is turned off and
     * moved items are saved before the 500 ms close starts; invalidate starts the frames that
     * drive updateAnimation.
     */
    public void exitGarden(Runnable endAction) {
        if (state != State.ENTER) {
            return;
        }

        duration = 500;
        this.endAction = endAction;
        state = State.EXIT;

        startTime = 0;

        Launcher.setEditMode(false);

        refreshLayouts();
        clearPendingFlags();

        interpolator = new DecelerateInterpolator(2);

        guardView.setFocusableInTouchMode(false);

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(duration);
        animation.setAnimationListener(new GardenAnimationListener(this));

        View current = getScreenView(getCurrentScreen());
        if (current != null) {
            current.startAnimation(animation);
        }

        invalidate();
    }

    /**
     * Only removes the given atoms' views and trims empty pages; nothing is added.
     */
    public void reloadItems(ArrayList<AtomItemInfo> atoms) {
        removeItems(atoms);

        trimEmptyPages();
    }

    @Override
    public View getScreenView(int screen) {
        // Screen -1 maps to the guard view at child 0.
        return getChildAt(screen + 1);
    }

    /**
     * Forwards the event to the drag controller with the current page's left and this view's top,
     * and always reports it handled. On the guard screen nothing is forwarded.
     */
    public boolean dispatchDragTouch(MotionEvent ev, boolean keepScrollingState) {
        View currentView = getCurrentView();
        CellLayout layout = null;
        if (currentView instanceof CellLayout) {
            layout = (CellLayout) currentView;
        }
        if (layout != null) {
            dragController.handleDragEvent(layout, ev, layout.getLeft(), getTop(), keepScrollingState);
        }
        
        return true;
    }

    /**
     * Starts a drag only in touch mode for a view whose parent is a CellLayout; the current page
     * is put into edit mode first. dragController must be set.
     */
    public boolean startDrag(View view) {
        boolean result = false;
        if (view.isInTouchMode()) {
            if (view.getParent() instanceof CellLayout) {
                CellLayout layout = (CellLayout) view.getParent();
                View currentView = getCurrentView();
                if (currentView instanceof CellLayout) {
                    ((CellLayout)currentView).enterEditMode();
                }

                layout.prepareDrag(view);

                int[] pos = layout.getCellPosition(view);
                dragController.startDrag(view, layout, pos[0], pos[1], view.getTag(), DragController.FLAG_NONE);
                invalidate();
                result = true;
            }
        }
        return result;
    }

    /** Starts the scroll from page to its neighbour in direction; false when it cannot. */
    public boolean canMoveToNext(GardenCellLayout page, int direction) {
        return moveViewByOffset(page, direction);
    }

    /**
     * Returns the child index minus one, so the guard view gives -1; -1000 means page is not a
     * child.
     */
    @Override
    public int getScreenIndex(View page) {
        int index = indexOfChild(page);
        if (index >= 0) {
            index--;
        } else {
            index = -1000;
        }
        return index;
    }

    public void refreshLayouts() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof GardenCellLayout) {
                ((GardenCellLayout)view).clearEditMode();
            }
        }
    }

    /**
     * The indicator is updated only while the garden is shown.
     */
    @Override
    protected void onCurrentScreenChanged(int currentScreen) {
        if (state != State.NORMAL) {
            indicator.setIndicatorState(currentScreen,
                    getScreenCount(), 0);
        }
    }

    /**
     * After the base preparation, every page's edit mode is matched to Launcher's global edit
     * mode.
     */
    @Override
    protected void prepareNeighbors(int current, int adjacent) {
        super.prepareNeighbors(current, adjacent);

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof GardenCellLayout) {
                if (Launcher.isEditMode()) {
                    ((GardenCellLayout) v).enterEditMode();
                } else {
                    ((GardenCellLayout) v).exitEditMode();
                }
            }
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Scans from startAt for the first page that is not full. index[0] is that screen or -1000
     * when there is none, and index[1] is its item count, the next free index.
     */
    public int[] findNextEmptyPage(int startAt) {
        int[] index = tempSlot;
        index[0] = -1000;
        final int count = getScreenCount();
        for (int i = startAt; i < count; i++) {
            View v = getScreenView(i);
            if (v instanceof CellLayout) {
                CellLayout page = (CellLayout) v;
                if (!page.isFull()) {
                    index[0] = i;
                    index[1] = page.getItemCount();
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Recycles the wave and snapshot bitmaps, resets to NORMAL and removes all pages, keeping the
     * guard view. Only backgroundBitmap is set to null; the wave fields are rebuilt by the next
     * enterGarden before drawGarden runs again.
     */
    public void recycleBitmaps() {
        if (topWaveFade != null && !topWaveFade.isRecycled()) {
            topWaveFade.recycle();
        }
        if (topWave != null && !topWave.isRecycled()) {
            topWave.recycle();
        }

        if (bottomWave != null && !bottomWave.isRecycled()) {
            bottomWave.recycle();
        }
        if (bottomWaveFade != null && !bottomWaveFade.isRecycled()) {
            bottomWaveFade.recycle();
        }

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        endAction = null;
        state = State.NORMAL;
        pendingItem = null;
        removeAllPages();
    }

    /**
     * Like findNextEmptyPage, but adds a page when all are full; the new page's slot is its screen
     * index and position 0. At the page limit, index[0] stays -1000.
     */
    public int[] findSlot(int startAt) {
        int[] index = findNextEmptyPage(startAt);
        if  (index[0] == -1000) {
            int oldCount = getScreenCount();
            addNewPage();
            int newCount = getScreenCount();
            if (oldCount < newCount) {
                index[0] = oldCount;
                index[1] = 0;
            }
        }

        return index;
    }

    /**
     * Draws nothing, children included, in NORMAL. Otherwise the animation advances until
     * startTime is -1, and then each frame is drawn at the final progress.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (state != State.NORMAL) {
            if (startTime != -1) {
                updateAnimation();
            }
            drawGarden(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (Launcher.isEditMode()) {
            int action = ev.getAction();
            if (action != MotionEvent.ACTION_MOVE) {
                touchCount++;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                touchCount++;
                Message msg = Message.obtain(handler,
                        100, touchCount, 0);
                handler.sendMessageDelayed(msg, 100);
            } else {
                if (dragController.dragging) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        DragController.getInstance().setHighlightedView(null);
                    }
                    dispatchDragTouch(ev, true);
                    if (dragController.dragging || ev.getAction() == MotionEvent.ACTION_UP) {
                        return true;
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Walks backwards so removals do not shift children still to be visited; the guard view is
     * kept.
     */
    public void removeAllPages() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof GardenCellLayout) {
                removeView(child);
            }
        }
    }

    @Override
    public void removeScreen(int screen) {
        super.removeScreen(screen);
    }

    public AtomItemInfo getPendingItem() {
        return pendingItem;
    }

    @Override
    public int getScreenCount() {
        return getChildCount() - 1;
    }

    @Override
    public int getMaxScreens() {
        return maxPages;
    }

    public View getCurrentView() {
        // A negative current screen means the guard is showing.
        int currentScreen = getCurrentScreen();
        if (currentScreen < 0) {
            return guardView;
        }

        return getScreenView(currentScreen);
    }

    /**
     * Removes empty pages from last to first, but never the last remaining page. Example: item
     * counts [0, 5, 0] remove pages 2 and 0 and leave one page. The snap with duration 0 then
     * corrects the scroll.
     */
    public void trimEmptyPages() {
        int count = getScreenCount();
        int pages = count;
        while (count > 0) {
            count--;
            View v = getScreenView(count);
            if (v instanceof CellLayout) {
                int itemCount = ((CellLayout) v).getItemCount();
                if (itemCount == 0 && pages > 1) {
                    removeScreen(count);
                    pages--;
                }
            }
        }
        snapToScreen(getCurrentScreen(), 0, false);
    }

    /**
     * Adds a page when there is none, since screen -1 is the guard view, or when the last page has
     * items; an empty last page is left as it is. addNewPage still enforces maxPages.
     */
    public void ensureTrailingPage() {
        View view = getScreenView(getScreenCount() - 1);
        if (!(view instanceof CellLayout)) {
            addNewPage();
            return;
        } else {
            CellLayout page = (CellLayout) view;
            int itemCount = page.getItemCount();
            if (itemCount == 0) {
                return;
            }
        }

        addNewPage();
    }

    /**
     * Saves every item whose layout params are marked as moved, using screen j - PAGE_OFFSET, then
     * clears the mark. Every page child must carry CellLayout.LayoutParams.
     */
    public void clearPendingFlags() {
        for (int j = 0; j < getChildCount(); j++) {
            if (getChildAt(j) instanceof GardenCellLayout) {
                GardenCellLayout cellLayout = (GardenCellLayout) getChildAt(j);
                int countX = cellLayout.getChildCount();
                for (int i = 0; i < countX; i++) {
                    View view = cellLayout.getChildAt(i);
                    CellLayout.LayoutParams lp =
                            (CellLayout.LayoutParams) view.getLayoutParams();
                    if (lp.positionChanged) {
                        saveItemPosition(view, cellLayout, j - PAGE_OFFSET);
                        lp.positionChanged = false;
                    }
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the guard is locked the container never intercepts, so paging cannot start from a
        // touch.
        return !guardLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are laid side by side starting one width left of 0, so the guard view sits left
        // of screen 0. Example: width 480 puts the guard at -480..0, screen 0 at 0..480 and screen
        // 1 at 480..960.
        int offset = -getMeasuredWidth();
        int top = contentTop;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            child.layout(offset, top, offset + childWidth, top + child.getMeasuredHeight());
            offset += childWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }

        // Page height is the larger cell side times the rows plus padding, plus the indicator.
        // Example: side 100, 4 rows, padding 10 and indicator 30 give cellHeight 420 and
        // pageHeight 450; with height 1000, contentTop is 275 and centerY is 710.
        final int dockHeight = layoutConfig.cellWidth > layoutConfig.cellHeight ?
                layoutConfig.cellWidth : layoutConfig.cellHeight;
        final int cellHeight = dockHeight * cellCount + layoutConfig.padding * 2;
        pageHeight = cellHeight + indicator.getIntrinsicHeight();
        contentTop = (heightSize - pageHeight) / 2;
        centerY = contentTop + cellHeight + indicator.getIntrinsicHeight() / 2;

        final int count = getChildCount();

        // The guard view gets the full page height, indicator strip included.
        guardView.measure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(pageHeight, heightMode));

        // Pages below the guard view only get the cell area height
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, heightMode);
        for (int i = 1; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, cellHeightSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reaching this view's own handling are counted as well.
        touchCount++;
        return super.onTouchEvent(event);
    }

    /**
     * Finds a slot at or after nextScreen, then inserts view at index 0 on each page up to the
     * slot's page. The view returned by each insertItem is carried on to the next page. Throws
     * when no slot can be found or made, and returns nextScreen unchanged.
     */
    public int placeViewAt(View view, int nextScreen) {
        int[]  endAt= findSlot(nextScreen);
        if (endAt[0] == -1000) {
            throw new IllegalStateException("no slot shelter the view");
        }
        View pendingView = view;
        for (int screen = nextScreen; screen <= endAt[0]; screen++) {
            View pageView = getScreenView(screen);
            if (pageView instanceof CellLayout) {
                CellLayout page = (CellLayout) pageView;
                pendingView = page.insertItem(pendingView, 0, true);
                page.relayoutItems(); // Re-layout the page to show the new view
            }
        }
        return nextScreen;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setGardenBackground(int color) {
        fillPaint.setColor(color);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    private OnLongClickListener longClickListener;

    /**
     * Keeps the listener so pages added later get it too, and applies it to every current child,
     * the guard view included.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        longClickListener = l;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setOnLongClickListener(l);
        }
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }
}
