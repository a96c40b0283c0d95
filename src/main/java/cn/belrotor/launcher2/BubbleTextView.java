/*
 * Renders one launcher item as a single View that paints its icon drawable, a one-line label and
 * overlays such as count badges, a download progress ring, a shortcut emblem and an animated
 * delete badge. setTag binds the ItemInfo and picks between the platform drawing cache and a
 * pooled offscreen bitmap, ItemCache delivers icons through setBitmapDrawable, and onMeasure sizes
 * the label. draw() routes each frame by stateFlags, useOffscreenCache and contentReady, which
 * startAnimationSet sets and prepareFold clears, and wobbles edit-mode items between rotated cache
 * copies. Many static fields, such as the paint and scratch canvas, are shared across instances.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.BoringLayout;
import android.text.DynamicLayout;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.Random;

import cn.belrotor.lib.BitmapCallback;
import cn.belrotor.lib.BitmapNode;
import cn.belrotor.lib.BitmapPool;
import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.util.BitmapEffects;
import cn.belrotor.launcher2.util.LogUtils;
import cn.belrotor.launcher2.util.ViewUtils;
import cn.belrotor.theme2.IconThemeManager;
import mobi.ralvoto.launcher7hdpro.R;

/**
 * Launcher item view that draws its icon, a single-line label, badges and the
 * edit-mode wobble itself instead of relying on TextView.
 */
public class BubbleTextView extends View
        implements ViewTreeObserver.OnPreDrawListener, BitmapDrawableListener, BitmapCallback {

    /**
     * Size seen by the last legacy-layout measure pass; onMeasure recomputes scaleFactor only when
     * a view measures to a size different from this one.
     */
    private static int lastWidth;
    private static int lastHeight;
    /**
     * Label size in sp, read from LauncherPrefs by initView and applied to every new view.
     */
    private static int defaultTextSize;
    /**
     * Label color from the icon provider; initStaticResources builds highlightFilter from it, and
     * draw() swaps in a random tint each highlighted frame while it lies between 0 and 0x1000000.
     */
    private static int themeColor;
    /**
     * Which copy the last wobble frame showed: -1 the front copy, 1 the back copy, 0 the unrotated
     * cache. Being static, it is written by whichever view drew last and read by
     * updateBounceOffset in every view.
     */
    private static int flipDirection;
    // deleteMode or closeMode; in closeMode every item gets the delete badge
    private static int foldMode;
    /**
     * Besides holding the loaded badge image, a null value here tells initView that the shared
     * resources have not been loaded yet.
     */
    private static Bitmap badgeBitmap;
    /**
     * Emblem drawn by drawBadgeIcon at the icon's bottom left.
     */
    private static Bitmap shortcutBitmap;
    private static PorterDuffColorFilter shadowColorFilter;
    private static Launcher launcher;
    /**
     * Typeface for the count text in drawCountBadge.
     */
    private static Typeface badgeTypeface;
    private static final String logTag = BubbleTextView.class.getName();
    /**
     * Enables anti-aliasing and bitmap filtering on whatever canvas it is set on; draw() sets it
     * at the start of each frame.
     */
    private static final PaintFlagsDrawFilter antiAliasFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Shared scratch Rect: drawCountBadge and getBoundsRect lock on it, and draw() reuses it as
     * the folder preview's source rect, so its contents change on the next use.
     */
    private static final Rect tempTextBounds = new Rect();
    /**
     * Scratch destination rect for the folder preview in draw().
     */
    private static final Rect iconBounds = new Rect();
    /**
     * Values stored in foldMode; setBitmapLT maps FoldMode.DELETE and FoldMode.CLOSE onto them.
     */
    private static int deleteMode = 0;
    private static int closeMode = 1;
    /**
     * Read from resources by initStaticResources.
     */
    static int numberSize = 0;
    private static Random random = new Random();
    /**
     * Target scale of the fold zoom. onMeasure sets it; a value of 0 makes the legacy-layout
     * branch recompute it even when the size has not changed.
     */
    private static float scaleFactor = 0.0F;
    /**
     * Scratch canvas that renders into pooled bitmaps; every use points it at a different bitmap,
     * so each use locks on it while retargeting and drawing.
     */
    public static final Canvas sharedCanvas = new Canvas();
    /**
     * Wobble tilt in degrees; front copies are rotated by +rotateAngle and back copies by
     * -rotateAngle around the bitmap center.
     */
    private static int rotateAngle = 2;
    /**
     * How far the cache's corner moves when rotated. getDrawingCache computes these once from the
     * first offscreen bitmap, with 0 meaning not yet computed, and drawAnimatedFrame passes them
     * doubled to drawDeleteBadge so the badge follows the tilted icon.
     */
    private static float rotateOffsetX = 0;
    private static float rotateOffsetY = 0;
    /**
     * Global switch checked in onDraw before drawing the shortcut emblem.
     */
    private static boolean showShortcutBadge = false;
    /**
     * Paint shared by every view; bitmapPaint refers to this same object, so code that changes its
     * alpha or color filter puts it back to 255 or null after drawing.
     */
    private static final Paint defaultPaint = new Paint(
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Tint set on defaultPaint while an item is highlighted.
     */
    static PorterDuffColorFilter highlightFilter = null;
    private static Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Identity marker: passing this object to rebuildLayout tells it to run BoringLayout.isBoring
     * itself instead of trusting the metrics passed in.
     */
    private static final BoringLayout.Metrics sharedMetrics = new BoringLayout.Metrics();
    /**
     * Shared by all views: once any view has finished its scale-in, every view skips it and goes
     * straight to wobble frames until prepareFold or resetAnimationDone clears it.
     */
    private static boolean animationDone = false;
    /**
     * Set by prepareFold and cleared by advanceScaleOut once the delete badge has shrunk to
     * nothing; shared across views.
     */
    private static boolean fadeOutPending = false;
    private static final InputFilter[] noFilters = new InputFilter[0];
    /**
     * Empty destination passed to each InputFilter in setText, so filters see the whole text as an
     * insertion into nothing.
     */
    private static final Spanned emptySpanned = new SpannedString("");
    /**
     * Three endlessly reversing animations with slightly different ranges and durations;
     * createRandomAnimationSet gives each view one at random. The instances themselves are shared
     * by all views.
     */
    private static final Animation[] bounceAnimations = {
            createBounceAnimation(-2f, 2f, 110L), createBounceAnimation(2f, -2f, 120L),
            createBounceAnimation(2.25f, -2f, 100L),};
    /**
     * Unit of the wobble cycle: bounceOffset moves between 0 and three times this value, showing
     * the front copy up to one unit, the back copy from two units, and the plain cache in between.
     */
    private static int bounceBase = 36;

    /**
     * These AlphaAnimations serve only as float tweens: drawZoomFrame and drawShrinkFrame read the
     * animated alpha as a scale factor, and drawZoomFrame reads the pulse's alpha to blink.
     */
    private AlphaAnimation zoomAnimation;
    private AlphaAnimation shrinkAnimation;
    private AlphaAnimation pulseAnimation;
    /**
     * Uptime of the previous wobble frame; the difference to now is the step fed to
     * drawAnimatedFrame.
     */
    private float lastFrameTime;
    /**
     * Direction of travel in the wobble cycle: 0 moves bounceOffset up toward the back copy, 1
     * moves it down toward the front copy.
     */
    private int flipSide;
    /**
     * Pool nodes owning the front, back and offscreen bitmaps; onBitmapReleased nulls the matching
     * pair when the pool takes one back.
     */
    private BitmapNode frontCacheRef;
    private BitmapNode backCacheRef;
    private BitmapNode drawingCacheRef;
    /**
     * Copies of offscreenBitmap tilted each way; updateRotatedBitmaps rebuilds either one when it
     * is null.
     */
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    /**
     * Rendering of the whole view used when useOffscreenCache is set.
     */
    private Bitmap offscreenBitmap;
    /**
     * Horizontal icon position relative to the view (contentLeft without scroll), set in onDraw
     * and read by getIconCenter and isTouchOnEmblem.
     */
    private int iconLeft;
    private ListenableBitmapDrawable bitmapDrawable;
    /**
     * Intrinsic size of the current icon drawable, set by setBitmapDrawable. The label's top inset
     * includes contentHeight, and onMeasure reserves at least contentWidth.
     */
    private int contentHeight;
    private int contentWidth;
    /**
     * Target icon size from setDrawableSize; when both are non-zero, setBitmapDrawable fits
     * incoming bitmaps to it.
     */
    private int drawableWidth;
    private int drawableHeight;
    /**
     * Text after the transformation method; layouts measure and draw this, while rawText keeps the
     * filtered source.
     */
    private CharSequence displayText;
    private ColorStateList textColorList;
    private int textColor;
    /**
     * Set once setTextScaleX chooses a scale; from then on setText no longer resets the scale to
     * 1.
     */
    private boolean customScaleX;
    private Layout layout;
    /**
     * Last non-null BoringLayout.isBoring result, passed back in as the output object on the next
     * call.
     */
    private BoringLayout.Metrics cachedMetrics;
    /**
     * A BoringLayout parked by dropCachedLayout or rebuildLayout so rebuildLayout can refill it
     * with replaceOrMake instead of allocating.
     */
    private BoringLayout cachedBoringLayout;
    /**
     * Weak, so the platform cache bitmap can be collected; getDrawingCache rebuilds it when the
     * reference is cleared.
     */
    private WeakReference<Bitmap> cachedDrawingCache;
    /**
     * Icon origin in scrolled view coordinates, recomputed at the start of every onDraw and used
     * by all badge drawing.
     */
    private int contentTop;
    private int contentLeft;
    /**
     * True between startAnimationSet and prepareFold, which is when the view is in the wobbling
     * edit state and shows delete badges.
     */
    private boolean contentReady;
    /**
     * Bit flags: 0x2 makes the next draw render plain content into a cache, 0x4 marks a pending
     * refresh cleared by clearRefreshFlag, 0x8 highlighted, 0x10 folded, 0x40 fold being undone,
     * 0x80 and 0x100 track which way a folder's preview run goes, and 0x400 sends folders through
     * the preview path instead of the wobble.
     */
    int stateFlags = 0;
    /**
     * Step of a folder's preview run, 0 to 15; updateFolderScale maps step / 15 to
     * FolderInfo.cellRect.
     */
    private int folderStep = 0;
    /**
     * Alpha for the shortcut emblem; onDraw resets it to 255 while the refresh bit 0x4 is set.
     */
    private int emblemAlpha = 255;
    private final Paint bitmapPaint = defaultPaint;
    // item state from ItemInfo; 2 draws the progress badge with a pause sign
    private int badgeType = 0;
    private final int defaultAlpha;
    /**
     * Current scales read from the zoom and shrink tweens; they keep their last value after the
     * tweens end.
     */
    private float zoomScale;
    private float shrinkScale;
    /**
     * Either 128 or 255, switched by the pulse tween around its midpoint.
     */
    private int pulseAlpha;
    /**
     * Scratch output shared by the zoom, shrink and pulse tweens; each reads it right after its
     * own getTransformation call.
     */
    private Transformation transformation;
    private Matrix rotateMatrix;
    /**
     * Chosen in setTag: true means the view caches itself in pooled bitmaps and wobbles by
     * swapping rotated copies; false means it uses the platform drawing cache and a View
     * animation.
     */
    private boolean useOffscreenCache;
    private CharSequence rawText;
    private TextUtils.TruncateAt ellipsizeMode;
    /**
     * Pre-draw listener state: 0 not registered, 1 registered and waiting to scroll the text into
     * place, 2 done and due for removal in the next onDraw.
     */
    private int preDrawState;
    private int gravity;
    private float lineSpacingMultiplier;
    private float lineSpacingExtra;
    /**
     * Lets startFlip skip a restart while a scale-in is still due; onDraw clears it once a refresh
     * frame has drawn the full badge.
     */
    private boolean animateOnDraw;
    /**
     * -1 idle, 0 start on the next frame, otherwise the drawing time at which the scale-in or
     * fade-out began.
     */
    private long scaleStartTime;
    private long fadeStartTime;
    /**
     * Current delete badge radius, from 0 up to GridConfig.badgeRadius.
     */
    private float animProgress;
    private final int animDuration;
    private InputFilter[] inputFilters;
    /**
     * Position in the wobble cycle, kept between 0 and three bounceBase units by
     * drawAnimatedFrame.
     */
    private int bounceOffset;
    private int maxLines;
    /**
     * Mode 1 counts lines (for widths, ems multiplied by getLineHeight); mode 2 treats the limit
     * as pixels.
     */
    private int maxLinesMode;
    private int minLines;
    private int minLinesMode;
    private int maxWidthLimit;
    private int maxWidthMode;
    private int minWidthLimit;
    private int minWidthMode;
    private boolean includeFontPadding;
    private TextPaint textPaint;
    private TransformationMethod transformationMethod;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Defaults give a centered, middle-ellipsized single line with no filters and no width limit.
     * textPaint must exist before initView runs, because it sets the text size and color through
     * it.
     */
    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defaultAlpha = 128;
        zoomScale = 1.0f;
        shrinkScale = 1.0f;
        pulseAlpha = 255;
        transformation = new Transformation();
        rotateMatrix = new Matrix();
        useOffscreenCache = false;
        rawText = "";
        ellipsizeMode = TextUtils.TruncateAt.MIDDLE;
        preDrawState = 0;
        gravity = Gravity.CENTER;
        lineSpacingMultiplier = 1.0f;
        lineSpacingExtra = 0.0f;
        animateOnDraw = true;
        scaleStartTime = -1L;
        fadeStartTime = -1L;
        animProgress = 0.0f;
        animDuration = 300;
        inputFilters = noFilters;
        bounceOffset = 0;
        maxLines = 1;
        maxLinesMode = 1;
        minLines = 1;
        minLinesMode = 1;
        maxWidthLimit = Integer.MAX_VALUE;
        maxWidthMode = 2;
        minWidthLimit = 0;
        minWidthMode = 2;
        includeFontPadding = true;
        rawText = "";
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        textPaint = new TextPaint(1);
        textPaint.density = getResources().getDisplayMetrics().density;
        // The single-line transformation keeps every label on one line.
        transformationMethod = SingleLineTransformationMethod.getInstance();
        initView(context);
    }

    /**
     * Clears the shared flag so the next edit-mode frames of every view replay the delete badge
     * scale-in.
     */
    public static void resetAnimationDone() {
        animationDone = false;
    }

    /**
     * Builds the two tilted copies lazily, each in its own pooled bitmap, by drawing
     * offscreenBitmap through a matrix rotated around its center. Nothing happens until
     * getDrawingCache has produced offscreenBitmap, and a copy the pool reclaims comes back null
     * through onBitmapReleased and is rebuilt on the next frame.
     */
    private void updateRotatedBitmaps() {
        if (frontBitmap == null && offscreenBitmap != null) {
            rotateMatrix.setRotate(rotateAngle, offscreenBitmap.getWidth() >> 1, offscreenBitmap.getHeight() >> 1);
            frontCacheRef = BitmapPool.obtain(this);
            frontBitmap = frontCacheRef.bitmap;
            // Pooled bitmaps are reused, so old pixels are cleared before drawing.
            frontBitmap.eraseColor(0);
            BitmapPool.moveToHead(frontCacheRef);
            // sharedCanvas is shared by every view, hence the lock around retargeting and drawing.
            synchronized (sharedCanvas) {
                sharedCanvas.setBitmap(frontBitmap);
                sharedCanvas.drawBitmap(offscreenBitmap, rotateMatrix, null);
            }
        }
        if (backBitmap == null && offscreenBitmap != null) {
            rotateMatrix.setRotate(-rotateAngle, offscreenBitmap.getWidth() >> 1, offscreenBitmap.getHeight() >> 1);
            backCacheRef = BitmapPool.obtain(this);
            backBitmap = backCacheRef.bitmap;
            backBitmap.eraseColor(0);
            BitmapPool.moveToHead(backCacheRef);
            synchronized (sharedCanvas) {
                sharedCanvas.setBitmap(backBitmap);
                sharedCanvas.drawBitmap(offscreenBitmap, rotateMatrix, null);
            }
        }
    }

    /**
     * Wraps one randomly chosen bounce in a set so startAnimationSet can add an extra animation
     * beside it.
     */
    private AnimationSet createRandomAnimationSet() {
        AnimationSet animationset = new AnimationSet(true);
        int index = random.nextInt(bounceAnimations.length);
        animationset.addAnimation(bounceAnimations[index]);
        return animationset;
    }

    /**
     * Grows the delete badge radius linearly over animDuration. With 300 ms and 150 ms elapsed, f
     * is 0.5 and the radius is half of badgeRadius; from 300 ms on it settles at the full radius
     * and scaleStartTime returns to -1 so callers stop animating.
     */
    private void advanceScaleIn() {
        // 0 means a start was requested but not yet timed; the first frame stamps it.
        if (scaleStartTime == 0L) {
            scaleStartTime = getDrawingTime();
        }
        float f = (float) (getDrawingTime() - scaleStartTime) / (float) animDuration;
        if (f < 1.0F) {
            animProgress = f * GridConfig.badgeRadius;
        } else {
            animProgress = GridConfig.badgeRadius;
            scaleStartTime = -1L;
        }
        // Each call schedules another frame, which is what drives the animation forward.
        invalidate();
    }

    /**
     * Mirror of advanceScaleIn: the radius falls from badgeRadius to 0 over animDuration, so 100
     * ms into 300 leaves two thirds of it. At the end it also clears the shared fadeOutPending
     * flag, ending pending fade-outs for all views.
     */
    private void advanceScaleOut() {
        if (fadeStartTime == 0L) {
            fadeStartTime = getDrawingTime();
        }
        float progress = (float) (getDrawingTime() - fadeStartTime) / (float) animDuration;
        if (progress < 1.0f) {
            animProgress = (1.0f - progress) * GridConfig.badgeRadius;
        } else {
            fadeStartTime = -1L;
            animProgress = 0.0f;
            fadeOutPending = false;
        }
        invalidate();
    }

    /**
     * Snaps bounceOffset to the middle of the cycle, one and a half units (54 with bounceBase 36),
     * when the last frame showed the front copy while this view moves up and is already at two
     * units or more, or showed the back copy while it moves down and is at one unit or less.
     * flipDirection is static, so the check uses whichever view drew most recently.
     */
    private void updateBounceOffset() {
        if ((flipDirection == -1 && flipSide == 0)) {
            if (bounceOffset >= (bounceBase << 1)) {
                bounceOffset = bounceBase + (bounceBase >> 1);
            }
        } else if (flipDirection == 1 && flipSide == 1) {
            if (bounceOffset <= bounceBase) {
                bounceOffset = bounceBase + (bounceBase >> 1);
            }
        }
    }

    /**
     * Repeat count -1 is Animation.INFINITE and repeat mode 2 is Animation.REVERSE, so each bounce
     * runs back and forth for as long as it stays attached.
     */
    private static Animation createBounceAnimation(float firstValue, float lastValue, long duration) {
        Animation animation = new BounceAnimation(firstValue, lastValue);
        animation.setDuration(duration);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(2);
        return animation;
    }

    /**
     * Picks the color for the current drawable state, 0 if none matches, and redraws only when it
     * differs. textColorList must already be set, which initView does through setTextColor.
     */
    private void updateTextColorState() {
        int color = textColorList.getColorForState(getDrawableState(), 0);
        if (color != textColor) {
            textColor = color;
            invalidate();
        }
    }

    /**
     * Called from setText when a layout exists. If the width is fixed (not WRAP_CONTENT, or equal
     * min and max widths) and there is content width, the layout is rebuilt at its current width
     * and a new measure pass is requested only if the height could change; otherwise the layout is
     * dropped and the view remeasured.
     */
    private void relayoutOnSizeChange() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null
                && (layoutParams.width != -2 || (maxWidthMode == minWidthMode && maxWidthLimit == minWidthLimit))
                && getWidth() - getLeftPadding() - getRightPadding() > 0) {
            int oldHeight = layout.getHeight();
            rebuildLayout(layout.getWidth(), 0, sharedMetrics, sharedMetrics,
                          getWidth() - getLeftPadding() - getRightPadding(), false);
            // Marquee text takes the requestLayout path.
            if (ellipsizeMode != TextUtils.TruncateAt.MARQUEE) {
                // -2 is WRAP_CONTENT and -1 MATCH_PARENT; a fixed height cannot change, so a
                // redraw is enough.
                if (layoutParams.height != -2 && layoutParams.height != -1) {
                    invalidate();
                    return;
                }
                if (layout.getHeight() == oldHeight) {
                    invalidate();
                    return;
                }
            }
            requestLayout();
            invalidate();
        } else {
            dropCachedLayout();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Forgets the layout so the next measure or draw rebuilds it, parking a BoringLayout for reuse
     * first unless one is already parked.
     */
    private void dropCachedLayout() {
        if (layout instanceof BoringLayout && cachedBoringLayout == null) {
            cachedBoringLayout = (BoringLayout) layout;
        }
        layout = null;
    }

    /**
     * Builds a layout when onDraw or onPreDraw finds none, using the same 16384-pixel layout width
     * onMeasure uses and the current content width as the ellipsis width, clamped to 0 when the
     * view is narrower than its padding.
     */
    private void createFallbackLayout() {
        int layoutWidth = getWidth() - getLeftPadding() - getRightPadding();
        if (layoutWidth < 1) {
            layoutWidth = 0;
        }
        rebuildLayout(16384, layoutWidth, sharedMetrics, sharedMetrics, layoutWidth, false);
    }

    /**
     * Registers this view as a pre-draw listener once; state 2 (already handled) goes back to 1 so
     * the next pre-draw scrolls again without a second registration.
     */
    private void registerPreDrawListener() {
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer == null) {
            return;
        }
        if (preDrawState == 0) {
            observer.addOnPreDrawListener(this);
            preDrawState = 1;
        } else if (preDrawState == 2) {
            preDrawState = 1;
        }
    }

    /**
     * computeTextHeight already adds padding and the icon height, so this is the full measured
     * height.
     */
    private int computeLayoutHeight() {
        return Math.max(computeTextHeight(layout, true), 0);
    }

    /**
     * Scrolls the view so the line chosen by gravity (the last line for bottom gravity, else the
     * first) sits according to its alignment within the content width held in leftPadding. For a
     * centered line spanning 10 to 60 in 100 px, the line is narrower than the space, so scrollX
     * becomes 35 - 50 = -15 and the line appears centered. Returns true when the scroll changed,
     * which onPreDraw uses to cancel the frame.
     */
    private boolean scrollToLayoutAlignment() {
        boolean flag = false;
        int lineNumber = 0;
        // 0x70 is the vertical gravity mask and 80 is Gravity.BOTTOM.
        if ((gravity & 0x70) == 80) {
            lineNumber = layout.getLineCount() - 1;
        }
        Layout.Alignment lineAlignment = layout.getParagraphAlignment(lineNumber);
        int paragraphDirection = layout.getParagraphDirection(lineNumber);
        int scrollX = 0;
        int leftPadding = getWidth() - getLeftPadding() - getRightPadding();
        int availableHeight = getHeight() - getTopInset() - getBottomInset();
        int imgHeight = layout.getHeight();
        if (lineAlignment == Layout.Alignment.ALIGN_CENTER) {
            scrollX = (int) Math.floor(layout.getLineLeft(lineNumber));
            int width = (int) Math.ceil(layout.getLineRight(lineNumber));
            if (width - scrollX < leftPadding) {
                scrollX = (width + scrollX) / 2 - leftPadding / 2;
            } else if (paragraphDirection < 0) {
                scrollX = width - leftPadding;
            }
        } else if (lineAlignment == Layout.Alignment.ALIGN_NORMAL) {
            if (paragraphDirection < 0) {
                scrollX = (int) Math.ceil(layout.getLineRight(lineNumber)) - leftPadding;
            } else {
                scrollX = (int) Math.floor(layout.getLineLeft(lineNumber));
            }
        } else if (paragraphDirection < 0) {
            scrollX = (int) Math.floor(layout.getLineLeft(lineNumber));
        } else {
            scrollX = (int) Math.ceil(layout.getLineRight(lineNumber)) - leftPadding;
        }
        int scrollY = 0;
        // Vertical scroll is needed only when the text is taller than the space; bottom gravity
        // then shows its end.
        if (imgHeight < availableHeight) {
            scrollY = 0;
        } else if ((gravity & 0x70) == 80) {
            scrollY = imgHeight - availableHeight;
        }
        if (scrollX != getScrollX() || scrollY != getScrollY()) {
            scrollTo(scrollX, scrollY);
            flag = true;
        }
        return flag;
    }

    /**
     * Returns the widest line rounded up, or -1 if any line but the last ends without a newline,
     * meaning the text was wrapped and its width says nothing about its natural width. Lines
     * measuring 40.2 and 55.7 give 56.
     */
    private static int measureLayoutWidth(Layout layout) {
        int lineCount = layout.getLineCount();
        CharSequence text = layout.getText();
        int width;
        for (int j = 0; j < lineCount - 1; j++) {
            if (text.charAt(layout.getLineEnd(j) - 1) != '\n') {
                width = -1;
                return width;
            }
        }
        float f = 0.0F;
        for (int k = 0; k < lineCount; k++) {
            f = Math.max(f, layout.getLineWidth(k));
        }
        width = (int) Math.ceil(f);
        return width;
    }

    private int computeTextHeight(Layout layout, boolean flag) {
        int top;
        if (layout == null) {
            top = 0;
        } else {
            int line = layout.getLineCount();
            int contentTop = getContentTop();
            int vPadding = contentTop + getBottomPadding();
            int height = vPadding + Math.max(layout.getLineTop(line), 0);
            if (maxLinesMode == 1) {
                if (flag && line > this.maxLines) {
                    height = vPadding + Math.max(layout.getLineTop(this.maxLines) + layout.getBottomPadding(), 0);
                    line = this.maxLines;
                }
            } else {
                // Pixel mode compares the whole height, padding included, with the limit.
                height = Math.min(height, this.maxLines);
            }
            if (minLinesMode == 1) {
                if (line < minLines) {
                    int lineHeight = getLineHeight();
                    height += (minLines - line) * lineHeight;
                }
            } else {
                height = Math.max(height, minLines);
            }
            // Never smaller than the View's suggested minimum height.
            top = Math.max(height, getSuggestedMinimumHeight());
        }
        return top;
    }

    /**
     * Distance subtracted from a badge's radius to place it: half a cell for folders and for items
     * otherwise unmatched, half a workspace cell for items whose container value is 0 or more and
     * that are not on the taskbar, and screen width minus drawableWidth inside widget groups. The
     * tag must be a FolderInfo or AtomItemInfo, or the cast throws.
     */
    private int getTagSpacing(Object object) {
        if (object instanceof FolderInfo) {
            return GridConfig.cellWidth / 2;
        }
        AtomItemInfo info = (AtomItemInfo) object;
        int tag;
        if (info.getContainer() >= 0L && !(getParent() instanceof TaskbarLayout)) {
            tag = GridConfig.workspaceCellWidth / 2;
        } else if (getParent() instanceof WidgetGroupLayout || getParent() instanceof WidgetScrollLayout) {
            tag = launcher.getScreenSize()[0] - drawableWidth;
        } else {
            tag = GridConfig.cellWidth / 2;
        }
        return tag;
    }

    /**
     * Start time -1 is Animation.START_ON_FIRST_FRAME, so the tween begins on the first
     * getTransformation call after creation.
     */
    private AlphaAnimation createAlphaAnimation(float from, float to, long duration,
                                                Animation.AnimationListener listener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setStartTime(-1L);
        alphaAnimation.setDuration(duration);
        if (listener != null) {
            alphaAnimation.setAnimationListener(listener);
        }
        return alphaAnimation;
    }

    /**
     * The value is already in pixels. Only a real change drops the layout and remeasures, and only
     * once a layout exists.
     */
    private void applyTextSize(float textSize) {
        if (textSize != textPaint.getTextSize()) {
            textPaint.setTextSize(textSize);
            if (layout != null) {
                dropCachedLayout();
                requestLayout();
                invalidate();
            }
        }
    }

    /**
     * Loads state shared by all views. The context must be a Launcher, since it is kept and cast
     * for its application. The badge is shrunk by badgeRadius / badgeWideRadius on screens above
     * 140 dpi, and highlightFilter uses SRC_ATOP so the theme color tints only pixels already
     * drawn.
     */
    static void initStaticResources(Context context) {
        launcher = (Launcher) context;
        LauncherApplication application = (LauncherApplication) ((Launcher) context).getApplication();
        // Both setBitmapLT calls put foldMode into delete mode.
        setBitmapLT(FoldMode.DELETE);
        int label = 5;
        badgeBitmap = application.loadCachedIcon(label, null);
        Resources resources = context.getResources();
        shortcutBitmap = BitmapFactory.decodeResource(resources, R.drawable.shortcut_hdpi);
        badgeTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTStd-Lt.otf");
        if (GridConfig.densityDpi > 140) {
            float rate = GridConfig.badgeRadius / GridConfig.badgeWideRadius;
            badgeBitmap = BitmapEffects.scaleByRatio(badgeBitmap, rate);
        }
        setBitmapLT(FoldMode.DELETE);
        themeColor = LauncherApplication.getIconProvider().getLabelColor();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        highlightFilter = filter;
        numberSize = context.getResources().getInteger(R.integer.icon_numberSize);
        PorterDuffColorFilter shadowFilter = new PorterDuffColorFilter(0xa0000000, PorterDuff.Mode.SRC_ATOP);
        shadowColorFilter = shadowFilter;
    }

    // Draws the shortcut emblem at the bottom left of the icon.
    private void drawBadgeIcon(Canvas canvas) {
        // bitmapPaint is the shared defaultPaint, so its alpha is set back to 255 afterwards.
        bitmapPaint.setAlpha(emblemAlpha);
        int left = this.contentLeft;
        int top = this.contentTop + this.contentHeight - shortcutBitmap.getHeight();
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        // Clamped so the emblem never starts left of or above the visible scrolled origin.
        if (left < scrollX) {
            left = scrollX;
        }
        if (top < scrollY) {
            top = scrollY;
        }
        canvas.drawBitmap(shortcutBitmap, left, top, bitmapPaint);
        bitmapPaint.setAlpha(255);
    }

    // Draws one wobble frame; elapsed is the time since the previous frame.
    private void drawAnimatedFrame(Canvas canvas, float elapsed) {
        // Snap the cycle position and make sure both tilted copies exist before one is chosen.
        updateBounceOffset();
        updateRotatedBitmaps();
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        // Up to one bounceBase shows the front copy, from two bounceBase the back copy, in between
        // the unrotated cache. The badge is shifted by twice the rotation offsets so it follows
        // the tilted corner.
        if (bounceOffset <= bounceBase && frontBitmap != null && !frontBitmap.isRecycled()) {
            canvas.drawBitmap(frontBitmap, scrollX, scrollY, defaultPaint);
            // Reaching 0 on the front copy turns the direction back up.
            if (bounceOffset <= 0) {
                flipSide = 0;
            }
            flipDirection = -1;
            drawDeleteBadge(canvas, animProgress, rotateOffsetX * 2.0f, -rotateOffsetY * 2.0f);
        } else if (bounceOffset >= (bounceBase << 1) && backBitmap != null && !backBitmap.isRecycled()) {
            canvas.drawBitmap(backBitmap, scrollX, scrollY, defaultPaint);
            // Reaching three units on the back copy turns the direction down.
            if (bounceOffset >= (bounceBase << 1) + bounceBase) {
                flipSide = 1;
            }
            flipDirection = 1;
            drawDeleteBadge(canvas, animProgress, -rotateOffsetX * 2.0f, rotateOffsetY * 2.0f);
        } else {
            // Falls back to a normal draw when no cache bitmap can be had.
            Bitmap drawBitmap = getDrawingCache();
            if (drawBitmap != null) {
                canvas.drawBitmap(drawBitmap, scrollX, scrollY, defaultPaint);
            } else {
                canvas.setDrawFilter(antiAliasFilter);
                super.draw(canvas);
                canvas.setDrawFilter(null);
            }
            drawDeleteBadge(canvas, animProgress, 0.0f, 0.0f);
            flipDirection = 0;
        }
        // Step by the elapsed milliseconds. With bounceBase 36, moving up past 96 snaps to 108 and
        // moving down to 12 or less snaps to 0, so the turning points are reached even on slow
        // frames.
        if (flipSide == 0) {
            bounceOffset = (int) (bounceOffset + elapsed);
            if (bounceOffset >= (bounceBase << 1) + (bounceBase << 1) / 3) {
                bounceOffset = (bounceBase << 1) + bounceBase;
            }
        } else {
            bounceOffset = (int) (bounceOffset - elapsed);
            if (bounceOffset <= bounceBase / 3) {
                bounceOffset = 0;
            }
        }
    }

    /**
     * Draws a round badge of radius badge_r with an X cut out, near the icon's top left, for items
     * in a CellLayout when the fold mode is close or the item is not fixed; x and y shift it to
     * match the wobble tilt. It moves right and down when the radius exceeds the gap between the
     * cell-center spacing and the layout's offsets: radius 10, spacing 40 and left offset 35 give
     * translateX 5, so startX gains 5 × 5/4 + 1 = 7.25 over contentLeft + margin + x.
     */
    private void drawDeleteBadge(Canvas canvas, float badge_r, float x, float y) {
        if ((foldMode == closeMode
                || getTag() instanceof AtomItemInfo && !((AtomItemInfo) getTag()).isFixed())
                && getParent() instanceof CellLayout) {
            CellLayout layout = (CellLayout) getParent();
            int margin = (int) GridConfig.badgeMarginX;
            int screenCount = launcher.getWorkspace().toolbar.getChildCount();
            // A spacing of 20000 for a toolbar not holding GridConfig.toolbarItemCount items makes
            // translateX negative, sending it to the toolbar offsets below.
            float translateX = badge_r - ((getParent() != null && getParent() instanceof ToolbarLayout
                    && screenCount != GridConfig.toolbarItemCount ? 20000 : getTagSpacing(getTag()))
                    - layout.getLeftOffset());
            int translateY = (int) (badge_r - (GridConfig.cellHeight / 2 - layout.getTopOffset()));
            float startX;
            if (translateX >= 0.0F) {
                startX = translateX * 5.0F / 4.0F + (margin + contentLeft + x) + 1.0F;
            } else if (getParent() != null && getParent() instanceof ToolbarLayout
                    && screenCount != GridConfig.toolbarItemCount) {
                if (LauncherPrefs.legacyLayout && GridConfig.screenWidth < GridConfig.screenHeight) {
                    startX = contentLeft + margin * 2 + 6 + (int) x;
                } else {
                    startX = contentLeft + margin + (int) x + 4;
                }
            } else {
                startX = contentLeft + margin + (int) x;
            }
            int startY;
            if (translateY >= 0) {
                startY = translateY / 2 + (contentTop + (int) GridConfig.badgeOffsetY + (int) y);
            } else {
                startY = contentTop + (int) GridConfig.badgeOffsetY + (int) y;
            }
            int scrollX = getScrollX();
            // Keeps the center inside the scrolled visible area; scrollY is reused to hold the
            // final vertical center.
            if (startX < scrollX) {
                startX = scrollX;
            }
            int scrollY = getScrollY();
            if (startY >= scrollY) {
                scrollY = startY;
            }
            // A new Paint each call, so the DST_OUT mode set below never reaches shared paints.
            Paint localPaint = new Paint();
            localPaint.setColor(14084591);
            localPaint.setAlpha(229);
            localPaint.setAntiAlias(true);
            canvas.drawCircle(startX, scrollY, badge_r, localPaint);
            // DST_OUT erases the badge's pixels under the two strokes, leaving a transparent X.
            localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            localPaint.setStrokeWidth((float) (badge_r * 0.45 * 0.3));
            localPaint.setAlpha(255);
            // Each diagonal runs from -d to +d on both axes, so its length is 2·√2·d = 0.9 ×
            // badge_r; the stroke width is 0.135 × badge_r.
            float deltXY = (float) (Math.sqrt(2.0) * badge_r * 0.45 / 2.0);
            canvas.drawLine(startX - deltXY, scrollY - deltXY, startX + deltXY, scrollY + deltXY, localPaint);
            canvas.drawLine(startX - deltXY, scrollY + deltXY, startX + deltXY, scrollY - deltXY, localPaint);
        }
    }

    /**
     * A recycled bitmap counts as missing, which makes callers ask ItemCache for a fresh icon.
     */
    private boolean isBitmapValid(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        return true;
    }

    /**
     * For folders holding more than 9 items, moves the preview's source rect one of 15 steps per
     * call toward the full cellRect while task mode is on and back toward cellRect(0) when it is
     * off, invalidating after each step so the next frame continues. Returns true while the caller
     * should draw the preview; it returns false for smaller folders or once the reverse run
     * reaches step 0, leaving source as the plain target size at the origin. The tag must be a
     * FolderInfo.
     */
    private boolean updateFolderScale(Rect source, Rect target) {
        source.set(0, 0, target.width(), target.height());
        boolean iconDeleted = false;
        FolderInfo folder = (FolderInfo) getTag();
        if (folder.size() > 9) {
            iconDeleted = true;
            if (Launcher.isInTaskMode()) {
                // Entering task mode restarts the run from step 0 and clears the reverse bit
                // 0x100.
                if ((stateFlags & 0x80) != 0x80) {
                    stateFlags |= 0x80;
                    stateFlags &= 0xfffffeff;
                    folderStep = 0;
                }
                // Finished: show the whole preview and clear 0x400.
                if (folderStep >= 15) {
                    source.set(target);
                    stateFlags &= 0xfffffbff;
                } else {
                    folderStep++;
                    // For example, step 6 maps to cellRect(0.4).
                    Rect cellRect = FolderInfo.cellRect(folderStep / 15f);
                    source.set(cellRect);
                    invalidate();
                }
            } else {
                // Leaving task mode starts the reverse run at step 15.
                if ((stateFlags & 0x80) == 0x80) {
                    stateFlags &= 0xffffff7f;
                    stateFlags |= 0x100;
                    folderStep = 15;
                }
                if (folderStep <= 0) {
                    source.set(0, 0, target.width(), target.height());
                    iconDeleted = false;
                } else {
                    folderStep--;
                    Rect cellRect = FolderInfo.cellRect(folderStep / 15f);
                    source.set(cellRect);
                    invalidate();
                }
            }
        }
        return iconDeleted;
    }

    /**
     * Returns true only when the value actually changed, so callers know whether to redraw.
     */
    public static boolean setShowShortcutBadge(boolean show) {
        boolean changed = false;
        if (showShortcutBadge != show) {
            showShortcutBadge = show;
            changed = true;
        }
        return changed;
    }

    // Rounds to the nearest int through 8.24 fixed point.
    private static int floatToByte(float f) {
        // For example, 18.6 × 2^24 plus 2^23, shifted right by 24, gives 19.
        return (int) ((long) (f * 1.6777216E7F) + 8388608L >> 24);
    }

    /**
     * Space above the text for center or bottom gravity: the measured height minus the insets
     * minus the text height, all of it for bottom and half for center. For 40 px of space and 20
     * px of text, center gives 10; text taller than the space gets 0.
     */
    private int computeVerticalOffset(boolean full) {
        int height = 0;
        int vGravity = gravity & 0x70;
        Layout textLayout = layout;
        if (vGravity != Gravity.TOP) {
            int measuredHeight = getMeasuredHeight();
            int insets = getTopInset() + getBottomInset();
            int boundsHeight = measuredHeight - insets;
            int textHeight = textLayout.getHeight();
            if (textHeight < boundsHeight) {
                if (vGravity == Gravity.BOTTOM) {
                    height = boundsHeight - textHeight;
                } else {
                    height = (boundsHeight - textHeight) >> 1;
                }
            }
        }
        return height;
    }

    private void initView(Context context) {
        // The drawing cache is enabled so getDrawingCache can hand out bitmaps; the first view
        // also loads the shared resources.
        setDrawingCacheEnabled(true);
        if (badgeBitmap == null) {
            initStaticResources(context);
        }
        defaultTextSize = LauncherPrefs.getInstance(context).textSize;
        setTextSize(defaultTextSize);
        int i = Launcher.defaultTextColor;
        setTextColor(i);
    }

    /**
     * Refreshes badgeType from the tag before drawing so drawProgressBadge sees the current state.
     * Item flags above 0 draw a count badge; a subtype from 1 to 100 draws a progress badge.
     */
    private void drawBadges(Canvas canvas) {
        ItemInfo info = (ItemInfo) getTag();
        if (info != null) {
            badgeType = info.getItemState();
            int num = info.getItemFlags();
            if (num > 0) {
                drawCountBadge(canvas, num);
            }
            int progress = info.getItemSubtype();
            if (progress > 0 && progress < 101) {
                drawProgressBadge(canvas, progress);
            }
        }
    }

    /**
     * Draws the count near the icon's top right: counts above 99 become a single character, a
     * one-character string sits in a circle of badgeRadius and a two-character one in a pill of
     * half-width badgeWideRadius. offsetX and offsetY measure how far the badge would overhang the
     * cell and pull it inward by part of that, with separate offsets for toolbars that are not
     * full and for legacy portrait layouts.
     */
    private void drawCountBadge(Canvas canvas, int count) {
        int offsetY = 0;
        String procStr;
        if (count > 99) {
            procStr = "n";
        } else {
            procStr = String.valueOf(count);
        }
        int circleRadius = (int) GridConfig.badgeRadius;
        int roundRectRadius = (int) GridConfig.badgeWideRadius;
        int size = circleRadius * 2;
        Object tag = getTag();
        int screenCount = BubbleTextView.launcher.getWorkspace().toolbar.getChildCount();
        int tagSpacing;
        if (getParent() != null && getParent() instanceof ToolbarLayout && screenCount != GridConfig.toolbarItemCount) {
            tagSpacing = 20000;
        } else {
            tagSpacing = getTagSpacing(tag);
        }
        int offsetX;
        if (getParent() != null) {
            if (getParent() instanceof CellLayout) {
                CellLayout workspaceLayout = (CellLayout) getParent();
                if (procStr.length() == 1) {
                    offsetX = circleRadius - (tagSpacing - workspaceLayout.getLeftOffset());
                } else {
                    offsetX = roundRectRadius - (tagSpacing - workspaceLayout.getLeftOffset());
                }
                offsetY = circleRadius - (GridConfig.cellHeight / 2 - workspaceLayout.getTopOffset());
            } else if (getParent() instanceof WidgetGroupLayout || getParent() instanceof WidgetScrollLayout) {
                offsetX = procStr.length() == 1 ? circleRadius - tagSpacing : roundRectRadius - tagSpacing;
                offsetY = circleRadius - (BubbleTextView.launcher.getScreenSize()[1] - drawableHeight) / 2;
            } else {
                offsetX = 0;
            }
        } else {
            offsetX = 0;
        }

        Paint badgePaint = new Paint();
        badgePaint.setTypeface(badgeTypeface);
        badgePaint.setAntiAlias(true);
        // Text height is 16/23 of the circle's diameter.
        badgePaint.setTextSize(size * 16.0F / 23.0F);
        badgePaint.setColor(-131072);
        int rightX;
        int userY;
        if (procStr.length() == 1) {
            int rightMargin = (int) GridConfig.badgeMarginX;
            if (offsetX > 0) {
                if (!(getParent() instanceof WidgetGroupLayout) && !(getParent() instanceof WidgetScrollLayout)) {
                    rightX = contentLeft + contentWidth - rightMargin - offsetX - 1;
                } else {
                    rightX = contentLeft + contentWidth - rightMargin - offsetX / 3;
                }
            } else if (getParent() != null && getParent() instanceof ToolbarLayout
                    && screenCount != GridConfig.toolbarItemCount) {
                if (LauncherPrefs.legacyLayout && GridConfig.screenWidth < GridConfig.screenHeight) {
                    rightX = contentLeft + contentWidth - rightMargin * 3 - 3;
                } else {
                    rightX = contentLeft + contentWidth - rightMargin - 3;
                }
            } else {
                rightX = contentLeft + contentWidth - rightMargin;
            }
            if (offsetY > 0) {
                userY = contentTop + (int) GridConfig.badgeOffsetY + offsetY / 2;
            } else {
                userY = contentTop + (int) GridConfig.badgeOffsetY;
            }
            canvas.drawCircle(rightX, userY, circleRadius, badgePaint);
        } else {
            if (offsetX >= 0) {
                if (!(getParent() instanceof WidgetGroupLayout) && !(getParent() instanceof WidgetScrollLayout)) {
                    rightX = contentLeft + contentWidth - (int) GridConfig.badgeWideMarginX - offsetX * 2 / 3 - 1;
                } else if (Launcher.badgeStyle != 0 && 2 != Launcher.badgeStyle) {
                    rightX = contentLeft + contentWidth - (int) GridConfig.badgeWideMarginX - offsetX / 3 - 1;
                } else {
                    rightX = contentLeft + contentWidth - (int) GridConfig.badgeWideMarginX - offsetX * 2 / 5;
                }
            } else if (LauncherPrefs.legacyLayout && GridConfig.screenWidth < GridConfig.screenHeight
                    && getParent() != null && getParent() instanceof ToolbarLayout
                    && screenCount != GridConfig.toolbarItemCount) {
                rightX = contentLeft + contentWidth - (int) GridConfig.badgeWideMarginX * 2 - 3;
            } else {
                rightX = contentLeft + contentWidth - (int) GridConfig.badgeWideMarginX - 1;
            }
            if (offsetY > 0) {
                userY = contentTop + (int) GridConfig.badgeWideOffsetY + offsetY / 2;
            } else {
                userY = contentTop + (int) GridConfig.badgeWideOffsetY;
            }
            RectF rect = new RectF();
            rect.left = rightX - roundRectRadius;
            rect.top = userY - circleRadius;
            rect.right = roundRectRadius + rightX;
            rect.bottom = userY + circleRadius;
            canvas.drawRoundRect(rect, circleRadius, circleRadius, badgePaint);
        }

        // Locked because tempTextBounds is shared; the baseline is the badge center plus half the
        // text's measured height, which centers the digits vertically.
        synchronized (tempTextBounds) {
            Rect bounds = tempTextBounds;
            badgePaint.getTextBounds(procStr, 0, procStr.length(), bounds);
            badgePaint.setColor(-1);
            badgePaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(procStr, rightX, userY + (bounds.bottom - bounds.top) / 2.0F, badgePaint);
        }
    }

    /**
     * True only for shortcuts whose screen WidgetDragManager.isInvalidCell accepts; setTag turns
     * the offscreen cache off for those.
     */
    private boolean isBadgeAllowed(Object tag) {
        if (tag instanceof ShortcutInfo) {
            return WidgetDragManager.isInvalidCell(((ShortcutInfo) tag).getScreen());
        }
        return false;
    }

    /**
     * Draws a download indicator over the icon square, taking contentWidth as both sides. In a
     * layer over the icon, a translucent fill is XOR-ed in and masked to the theme's icon shape
     * with DST_IN; a nested layer XORs two concentric circles so only a ring of strokeWidth
     * survives; then a pie from 12 o'clock sweeps 3.6 degrees per percent. For contentWidth 100
     * the indicator is 70 px wide, inset 15, with a 5 px stroke, and progress 25 sweeps 90
     * degrees.
     */
    private void drawProgressBadge(Canvas canvas, int progress) {
        int w = (int) (contentWidth * 0.7f);
        int iconLeftPadding = (contentWidth - w) / 2 + contentLeft;
        int h = (contentWidth - w) / 2;
        int iconTopPadding = contentTop + h;
        int strokeWidth = (int) (contentWidth * 0.05f);
        float iconCenterX = contentWidth / 2f + contentLeft;
        float iconCenterY = contentWidth / 2f + contentTop;
        RectF iconRect = new RectF(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentWidth);
        RectF downloadBitmapRect =
                new RectF(iconLeftPadding, iconTopPadding, w + iconLeftPadding, w + iconTopPadding);
        RectF downloadRectInner = new RectF(strokeWidth * 2 + iconLeftPadding, strokeWidth * 2 + iconTopPadding,
                iconLeftPadding + w - strokeWidth * 2, iconTopPadding + w - strokeWidth * 2);

        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        // Everything until the final restore draws into this layer, so the XOR and DST_IN modes
        // act on the overlay alone, not on the icon beneath.
        int id = canvas.saveLayer(iconRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        maskPaint.setColor(0xa0000000);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        Bitmap maskBitmap = IconThemeManager.getInstance(getContext()).getMaskBitmap();
        canvas.drawRect(iconRect, maskPaint);
        if (maskBitmap != null) {
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, contentLeft, contentTop, maskPaint);
        }

        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        maskPaint.setColor(0xffffffff);
        int id2 = canvas.saveLayer(downloadBitmapRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawCircle(iconCenterX, iconCenterY, w / 2f, maskPaint);
        canvas.drawCircle(iconCenterX, iconCenterY, w / 2f - strokeWidth, maskPaint);
        canvas.restoreToCount(id2);
        // For badgeType 2 the arc becomes a ring segment (outer pie XOR inner pie in their own
        // layer), drawn only from 1 to 99, and two bars form a pause sign.
        if (badgeType != 2) {
            canvas.drawArc(downloadBitmapRect, 270, 3.6f * progress, true, maskPaint);
        } else {
            if (progress > 0 && progress < 100) {
                float sweepAngle = 3.6f * progress;
                int id3 = canvas.saveLayer(downloadBitmapRect, maskPaint, Canvas.ALL_SAVE_FLAG);
                canvas.drawArc(downloadBitmapRect, 270, sweepAngle, true, maskPaint);
                canvas.drawArc(downloadRectInner, 270, sweepAngle, true, maskPaint);
                canvas.restoreToCount(id3);
            }
            canvas.drawRect(iconCenterX - strokeWidth * 2, iconCenterY - w / 6f, iconCenterX - strokeWidth,
                            iconCenterY + w / 6f, maskPaint);
            canvas.drawRect(iconCenterX + strokeWidth, iconCenterY - w / 6f, iconCenterX + strokeWidth * 2,
                            iconCenterY + w / 6f,
                            maskPaint);
        }
        canvas.restoreToCount(id);
    }

    /**
     * Any other mode, null included, leaves foldMode unchanged.
     */
    public static void setBitmapLT(FoldMode mode) {
        if (mode == FoldMode.CLOSE) {
            BubbleTextView.foldMode = closeMode;
        } else if (mode == FoldMode.DELETE) {
            BubbleTextView.foldMode = deleteMode;
        }
    }

    /**
     * Top edge of the text area: padding plus icon height, plus, when maxLines is in line mode and
     * the layout has more lines, part of the room left after the first maxLines lines: all of it
     * for bottom gravity, half for center, none for top. Requires a layout.
     */
    public int getTopInset() {
        int top;
        if (maxLinesMode != 1) {
            top = getContentTop();
        } else {
            if (layout.getLineCount() <= this.maxLines) {
                top = getContentTop();
            } else {
                top = getContentTop();
                int bottom = getBottomPadding();
                int height = getHeight() - top - bottom;
                int lineTop = layout.getLineTop(maxLines);
                if (lineTop < height) {
                    int gravity = this.gravity & 0x70;
                    if (gravity != 48) {
                        if (gravity == 80) {
                            top += height - lineTop;
                        } else {
                            top += (height - lineTop) / 2;
                        }
                    }
                }
            }
        }
        return top;
    }

    /**
     * Bottom counterpart of getTopInset: the leftover room goes below the text for top gravity,
     * half of it for center, none for bottom. Requires a layout.
     */
    public int getBottomInset() {
        int bottom;
        if (maxLinesMode != 1) {
            bottom = getBottomPadding();
        } else {
            int lineCount = layout.getLineCount();
            if (lineCount <= maxLines) {
                bottom = getBottomPadding();
            } else {
                int top = getContentTop();
                bottom = getBottomPadding();
                int scheme = getHeight() - top - bottom;
                int layoutHeight = layout.getLineTop(maxLines);
                if (layoutHeight < scheme) {
                    int vertical = gravity & 0x70;
                    if (vertical == 48) {
                        bottom += scheme - layoutHeight;
                    } else if (vertical != 80) {
                        bottom += (scheme - layoutHeight) / 2;
                    }
                }
            }
        }
        return bottom;
    }

    /**
     * The font's recommended line spacing times the multiplier plus the extra, rounded to the
     * nearest pixel by floatToByte.
     */
    public int getLineHeight() {
        return floatToByte(textPaint.getFontMetricsInt((Paint.FontMetricsInt) null) * lineSpacingMultiplier
                + lineSpacingExtra);
    }

    /**
     * iconLeft is set in onDraw, so the horizontal center is current only after the view has been
     * drawn.
     */
    public float[] getIconCenter() {
        float center[] = new float[2];
        center[0] = iconLeft + contentWidth / 2.0f;
        center[1] = getPaddingTop() + contentHeight / 2.0f;
        return center;
    }

    /**
     * A 300 ms tween from from to to, read as a scale by drawZoomFrame. Setting 0x400 keeps
     * folders on the preview path while it runs.
     */
    public void startZoomAnimation(float from, float to, Animation.AnimationListener listener) {
        if (zoomAnimation != null) {
            zoomAnimation.cancel();
        }
        zoomAnimation = createAlphaAnimation(from, to, 300L, listener);
        invalidate();
        stateFlags = (stateFlags | 0x400);
    }

    /**
     * Puts the view into the wobbling edit state. Views already wobbling from the offscreen cache
     * are left alone, and a restart is skipped while a requested scale-in is unfinished, unless
     * the parent's cell state is 1 or animateOnDraw is off. Otherwise badge timers are armed for
     * the next frame, large folders load their preview, a random bounce starts, flipSide takes the
     * parity of flipSideOffset, and bounceOffset starts at 0, 3 or 6 with bounceBase 36.
     */
    public final void startFlip(int flipSideOffset) {
        if (!contentReady || !useOffscreenCache) {
            int cellState = 0;
            ViewParent parent = getParent();
            if ((parent instanceof CellLayout)) {
                cellState = ((CellLayout) parent).getCellState();
            }
            if (scaleStartTime != -1L && (!animationDone) && cellState != 1 && animateOnDraw) {
                return;
            } else {
                animateOnDraw = true;
                scaleStartTime = 0L;
                fadeStartTime = 0L;
                animProgress = 0.0f;
                // Hardware layer off for the edit state; prepareFold turns it back on.
                ViewUtils.setHardwareLayer(this, false);
                if ((getTag() instanceof FolderInfo) && ((FolderInfo) getTag()).size() > 9) {
                    loadFolderBitmap();
                }
                startAnimationSet(null);
                flipSide = flipSideOffset % 2;
                bounceOffset = random.nextInt(3) * ((bounceBase >> 2) / 3);
                lastFrameTime = SystemClock.uptimeMillis();
            }
        }
    }

    // Rebuilds the text layout for the given width
    protected void rebuildLayout(int wantWidth, int hintWidth, BoringLayout.Metrics boring,
                                 BoringLayout.Metrics hintBoring, int ellipsisWidth, boolean bringIntoView) {
        // Negative widths are clamped to 0.
        if (wantWidth < 0) {
            wantWidth = 0;
        }
        Layout.Alignment alignment;
        // 1 is Gravity.CENTER_HORIZONTAL and 5 is Gravity.RIGHT; every other horizontal gravity
        // aligns normally.
        switch (gravity & 7) {
            case 1:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case 5:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
        }
        boolean shouldEllipsize = ellipsizeMode != null;
        // setText stores a Spannable in rawText, so once setText has run this DynamicLayout branch
        // is taken; the boring and static branches serve only the initial plain string.
        if (rawText instanceof Spannable) {
            layout = new DynamicLayout(rawText, displayText, textPaint, wantWidth, alignment, lineSpacingMultiplier,
                    lineSpacingExtra, includeFontPadding, ellipsizeMode, ellipsisWidth);
        } else {
            BoringLayout.Metrics metrics;
            // Only the sentinel asks for fresh metrics; any other object is used as passed.
            if (boring == sharedMetrics) {
                metrics = BoringLayout.isBoring(displayText, textPaint, cachedMetrics);
                if (metrics != null) {
                    cachedMetrics = metrics;
                }
            } else {
                metrics = boring;
            }
            if (metrics != null) {
                // Fits both widths: a plain boring layout, refilling the parked one when there is
                // one.
                if (metrics.width <= wantWidth && (ellipsizeMode == null || metrics.width <= ellipsisWidth)) {
                    if (cachedBoringLayout != null) {
                        layout = cachedBoringLayout.replaceOrMake(displayText, textPaint, wantWidth, alignment,
                                lineSpacingMultiplier, lineSpacingExtra, metrics, includeFontPadding);
                    } else {
                        layout = BoringLayout.make(displayText, textPaint, wantWidth, alignment,
                                lineSpacingMultiplier, lineSpacingExtra, metrics, includeFontPadding);
                    }
                    cachedBoringLayout = (BoringLayout) layout;
                } else if (shouldEllipsize && metrics.width <= wantWidth) {
                    if (cachedBoringLayout != null) {
                        layout = cachedBoringLayout.replaceOrMake(displayText, textPaint, wantWidth, alignment,
                                lineSpacingMultiplier, lineSpacingExtra, metrics, includeFontPadding, ellipsizeMode,
                                ellipsisWidth);
                    } else {
                        layout = BoringLayout.make(displayText, textPaint, wantWidth, alignment,
                                lineSpacingMultiplier, lineSpacingExtra, metrics, includeFontPadding, ellipsizeMode,
                                ellipsisWidth);
                    }
                } else if (shouldEllipsize) {
                    layout = new StaticLayout(displayText, 0, displayText.length(), textPaint, wantWidth, alignment,
                            lineSpacingMultiplier, lineSpacingExtra, includeFontPadding, ellipsizeMode, ellipsisWidth);
                } else {
                    layout = new StaticLayout(displayText, textPaint, wantWidth, alignment, lineSpacingMultiplier,
                            lineSpacingExtra, includeFontPadding);
                }
            } else if (shouldEllipsize) {
                layout = new StaticLayout(displayText, 0, displayText.length(), textPaint, wantWidth, alignment,
                        lineSpacingMultiplier, lineSpacingExtra, includeFontPadding, ellipsizeMode, ellipsisWidth);
            } else {
                layout = new StaticLayout(displayText, textPaint, wantWidth, alignment, lineSpacingMultiplier,
                        lineSpacingExtra, includeFontPadding);
            }
        }
        // Scrolling into view waits for the next pre-draw.
        if (bringIntoView) {
            registerPreDrawListener();
        }
    }

    /**
     * Draws the cache bitmap at the view's position in the parent's coordinates, faded inversely
     * to alpha via (255 - alpha) × 232 / 256 + 24: alpha 0 gives paint alpha 255 and alpha 255
     * gives 24. The shared paint's alpha is restored afterwards.
     */
    void drawCachedAlpha(Canvas canvas, int alpha) {
        Paint paint = this.bitmapPaint;
        Bitmap drawingCache = this.getDrawingCache();
        if (drawingCache != null) {
            paint.setAlpha((255 - alpha) * 232 / 256 + 24);
            canvas.drawBitmap(drawingCache, (float) this.getLeft(), (float) this.getTop(), paint);
            paint.setAlpha(255);
        } else {
            LogUtils.logError(logTag, "get drawing cache failure");
        }
    }

    /**
     * Draws bitmap centered on the icon, scaled around that center by the zoom tween and blinked
     * by the pulse tween (alpha 128 below its midpoint, 255 above). It keeps invalidating while
     * either tween runs, and zoomScale keeps its last value after the zoom ends.
     */
    public void drawZoomFrame(Canvas canvas, Bitmap bitmap) {
        boolean pulsing = false;
        float centerX = (this.contentLeft + this.contentLeft + this.contentWidth) / 2.0F;
        float centerY = (this.contentTop + this.contentTop + this.contentHeight) / 2.0F;
        long now = SystemClock.uptimeMillis();
        boolean zooming;
        if (this.zoomAnimation != null) {
            zooming = this.zoomAnimation.getTransformation(now, this.transformation);
            if (zooming) {
                this.zoomScale = this.transformation.getAlpha();
            }
        } else {
            zooming = false;
        }

        if (this.pulseAnimation != null) {
            pulsing = this.pulseAnimation.getTransformation(now, this.transformation);
            if (pulsing) {
                if (this.transformation.getAlpha() < 0.5) {
                    this.pulseAlpha = 128;
                } else {
                    this.pulseAlpha = 255;
                }
            }
        }

        this.bitmapPaint.setAlpha(this.pulseAlpha);
        canvas.save();
        canvas.scale(this.zoomScale, this.zoomScale, centerX, centerY);
        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2.0F, centerY - bitmap.getHeight() / 2.0F,
                this.bitmapPaint);
        canvas.restore();
        this.bitmapPaint.setAlpha(255);
        if (zooming || pulsing) {
            this.invalidate();
        }
    }

    /**
     * 200 ms per run with two repeats, so three blinks.
     */
    public void startPulseAnimation(Animation.AnimationListener listener) {
        if (pulseAnimation != null) {
            pulseAnimation.cancel();
        }
        pulseAnimation = createAlphaAnimation(0.0f, 1.0f, 200L, listener);
        pulseAnimation.setRepeatCount(2);
        invalidate();
    }

    /**
     * Non-offscreen views wobble through a View animation: one random bounce plus the optional
     * extra. Offscreen views run only the extra, because draw() paints their wobble, and large
     * folders get 0x400 so they stay on the preview path. Either way the view is then in the edit
     * state.
     */
    public final void startAnimationSet(Animation animation) {
        if (!useOffscreenCache) {
            clearAnimation();
            AnimationSet animationSet = createRandomAnimationSet();
            if (animationSet != null) {
                if (animation != null) {
                    animationSet.addAnimation(animation);
                }
                if (animationSet.getAnimations() != null) {
                    startAnimation(animationSet);
                }
            }
        } else {
            clearAnimation();
            if (animation != null) {
                startAnimation(animation);
            }

            if (getTag() instanceof FolderInfo && ((FolderInfo) getTag()).size() > 9) {
                stateFlags = (stateFlags | 0x400);
            } else {
                stateFlags = (stateFlags & 0xfffffbff);
            }
        }

        contentReady = true;
    }

    @Override
    public void onDrawableRemoved(ListenableBitmapDrawable drawable) {
        // Only the current drawable's removal unbinds it.
        if (bitmapDrawable == drawable) {
            setBitmapDrawable(null);
        }
    }

    @Override
    public void onBitmapObtained(BitmapNode node) {
    }

    public final boolean isEmblemTransparent() {
        return emblemAlpha != 255;
    }

    /**
     * Hit test for the badge corner: true when the touch is less than one badge width right of
     * iconLeft and less than badgeRadius below the top padding; the width is the pill's when the
     * item's flags exceed 9.
     */
    public final boolean isTouchOnEmblem(float x, float y) {
        ItemInfo item = (ItemInfo) getTag();
        int sh;
        if (item != null) {
            if (item.getItemFlags() > 9) {
                sh = (int) GridConfig.badgeWideRadius * 2;
            } else {
                sh = (int) GridConfig.badgeRadius * 2;
            }
        } else {
            sh = 0;
        }
        return (x - iconLeft < sh) && ((y - getPaddingTop()) < GridConfig.badgeRadius);
    }

    /**
     * Returns the cached bitmap without creating one, so it can be null when none was built or the
     * weak reference was cleared.
     */
    public Bitmap getDisplayBitmap() {
        Bitmap bitmap = null;
        if (!useOffscreenCache) {
            bitmap = cachedDrawingCache == null ? null : cachedDrawingCache.get();
        } else {
            bitmap = offscreenBitmap;
        }
        return bitmap;
    }

    /**
     * A 300 ms tween read as a scale by drawShrinkFrame.
     */
    public void startShrinkAnimation(float from, float to, Animation.AnimationListener listener) {
        if (shrinkAnimation != null) {
            shrinkAnimation.cancel();
        }
        shrinkAnimation = createAlphaAnimation(from, to, 300L, listener);
        invalidate();
    }

    /**
     * Places bitmap centered on the icon, then scales it around that placement's top-left corner
     * by the shrink tween, invalidating until the tween ends.
     */
    public void drawShrinkFrame(Canvas canvas, Bitmap bitmap) {
        boolean flag = false;
        float f1 = (contentLeft + contentLeft + contentWidth - bitmap.getWidth()) / 2.0F;
        float f2 = (contentTop + contentTop + contentHeight - bitmap.getHeight()) / 2.0F;
        long l = SystemClock.uptimeMillis();
        if (shrinkAnimation != null) {
            flag = shrinkAnimation.getTransformation(l, transformation);
            if (flag) {
                shrinkScale = transformation.getAlpha();
            }
        }
        canvas.save();
        canvas.scale(shrinkScale, shrinkScale, f1, f2);
        canvas.drawBitmap(bitmap, f1, f2, null);
        canvas.restore();
        if (flag) {
            invalidate();
        }
    }

    /**
     * Called when the pool takes a bitmap back; clearing the pair makes updateRotatedBitmaps or
     * getDrawingCache rebuild it on the next frame.
     */
    @Override
    public void onBitmapReleased(BitmapNode node) {
        if (frontCacheRef == node) {
            frontBitmap = null;
            frontCacheRef = null;
        } else if (backCacheRef == node) {
            backBitmap = null;
            backCacheRef = null;
        } else if (drawingCacheRef == node) {
            offscreenBitmap = null;
            drawingCacheRef = null;
        }
    }

    /**
     * Routes the platform call to the custom getDrawingCache so both cache modes are filled the
     * same way.
     */
    @Override
    public void buildDrawingCache() {
        getDrawingCache();
    }

    /**
     * Large folders take their big preview as the icon and start the preview run at step 15; other
     * tags just drop the cache. Either way the refresh bit 0x4 is set and the cache rebuilt at
     * once.
     */
    public void updateFolderDrawable() {
        if (getTag() instanceof FolderInfo && ((FolderInfo) getTag()).size() > 9) {
            ListenableBitmapDrawable iconDrawable = ItemCache.getInstance(null)
                    .createIconDrawable(((FolderInfo) getTag()).getLargePreviewBitmap());
            setBitmapDrawable(iconDrawable);
            stateFlags |= 0x80;
            folderStep = 15;
        } else {
            destroyDrawingCache();
            invalidate();
        }
        stateFlags |= 0x4;
        buildDrawingCache();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Scroll ranges follow the text layout's size once a layout exists.
        return this.layout != null ? this.layout.getWidth() : super.computeHorizontalScrollRange();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        // Text area height: total height minus the top inset (padding plus icon) and the bottom
        // padding.
        return getHeight() - getContentTop() - getBottomPadding();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return this.layout != null ? this.layout.getHeight() : super.computeVerticalScrollRange();
    }

    public void clearRefreshFlag() {
        // -5 is ~0x4, clearing only the refresh bit.
        stateFlags &= -5;
    }

    @Override
    public void destroyDrawingCache() {
        // Dropping the references makes the next getDrawingCache render afresh.
        if (useOffscreenCache) {
            offscreenBitmap = null;
            frontBitmap = null;
            backBitmap = null;
        } else {
            cachedDrawingCache = null;
        }
        super.destroyDrawingCache();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draws the delete badge over platform-cached content. Offscreen views and refresh frames
        // return early; with animations off, an edit-state view gets a full-size badge. With
        // animations on, the badge grows while a scale-in is due, otherwise the shared flag is
        // marked done and the badge drawn full size, and after prepareFold it shrinks.
        if (!Launcher.animationsEnabled || useOffscreenCache || (stateFlags & 0x4) == 0x4) {
            if (!Launcher.animationsEnabled && !useOffscreenCache && contentReady) {
                drawDeleteBadge(canvas, GridConfig.badgeRadius, 0.0f, 0.0f);
            }
            return;
        }

        if (contentReady) {
            if ((scaleStartTime != -1L) && !animationDone) {
                advanceScaleIn();
                drawDeleteBadge(canvas, animProgress, 0.0f, 0.0f);
            } else {
                animationDone = true;
                scaleStartTime = -1L;
                animProgress = GridConfig.badgeRadius;
                drawDeleteBadge(canvas, animProgress, 0.0f, 0.0f);
            }
        } else if (fadeOutPending) {
            advanceScaleOut();
            drawDeleteBadge(canvas, animProgress, 0.0f, 0.0f);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Chooses how to paint this frame. With 0x2 set this is a cache render pass, so plain
        // content is drawn and the bit cleared. Otherwise folders go to the wobble (offscreen,
        // edit state, 0x400 clear) or to the preview path; folded items draw the zoom frame;
        // non-offscreen views draw their cache or content; offscreen views show their cache with a
        // shrinking badge outside the edit state, and a scale-in then the wobble inside it.
        canvas.setDrawFilter(antiAliasFilter);
        if ((stateFlags & 2) == 2) {
            super.draw(canvas);
            stateFlags &= -3;
        } else {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            Object tag = getTag();
            boolean highlighted = (stateFlags & 8) == 8;
            if (highlighted) {
                // When themeColor lies between 0 and 0x1000000, each highlighted frame builds a
                // new filter from a constant plus a random value below 0x1000000.
                if (themeColor < 0x1000000 && themeColor > 0) {
                    highlightFilter = new PorterDuffColorFilter(-1879048192 + (int) (Math.random() * 1.6777215E07),
                            PorterDuff.Mode.SRC_ATOP);
                }
                defaultPaint.setColorFilter(highlightFilter);
            }
            if (tag instanceof FolderInfo) {
                if ((stateFlags & 0x400) != 0x400 && useOffscreenCache && contentReady) {
                    if (Launcher.animationsEnabled) {
                        // Until some view sets animationDone, the still cache is shown; after
                        // that, wobble frames follow.
                        if (!animationDone) {
                            Bitmap drawingCache = getDrawingCache();
                            if (drawingCache != null) {
                                canvas.drawBitmap(drawingCache, scrollX, scrollY, defaultPaint);
                            } else {
                                canvas.setDrawFilter(antiAliasFilter);
                                super.draw(canvas);
                                canvas.setDrawFilter(null);
                            }
                        } else {
                            animationDone = true;
                            scaleStartTime = -1L;
                            animProgress = GridConfig.badgeRadius;
                            float now = SystemClock.uptimeMillis();
                            drawAnimatedFrame(canvas, now - lastFrameTime);
                            lastFrameTime = now;
                        }
                    } else {
                        float now = SystemClock.uptimeMillis();
                        animProgress = GridConfig.badgeRadius;
                        drawAnimatedFrame(canvas, now - lastFrameTime);
                        lastFrameTime = now;
                    }
                } else {
                    // Preview path: the full-size cell rect is the target size for
                    // updateFolderScale.
                    Rect cellRect = FolderInfo.cellRect(1.0f);
                    Rect source = tempTextBounds;
                    boolean scaling = updateFolderScale(source, cellRect);
                    // No preview run and neither zoom nor 0x400: draw normally, from the cache
                    // outside the edit state.
                    if (!scaling && (stateFlags & 16) != 16 && (stateFlags & 1024) != 1024) {
                        if (!contentReady) {
                            Bitmap bitmap = this.getDrawingCache();
                            if (bitmap != null) {
                                float x = scrollX;
                                float y = scrollY;
                                try {
                                    canvas.drawBitmap(bitmap, x, y, defaultPaint);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                super.draw(canvas);
                            }
                        } else {
                            super.draw(canvas);
                        }
                    } else {
                        // Draws the folder icon centered on the icon area (doubleLeft and
                        // doubleTop are twice the offsets), then the preview over it; during a run
                        // the preview is clipped inward by the preview size on both sides.
                        Bitmap iconBitmap = FolderInfo.getIcon();
                        int width = iconBitmap.getWidth();
                        int height = iconBitmap.getHeight();
                        int doubleLeft = contentLeft + contentLeft + contentWidth - width;
                        int doubleTop = contentTop + contentTop + contentHeight - height;
                        if ((stateFlags & 16) == 16) {
                            drawZoomFrame(canvas, iconBitmap);
                        } else {
                            canvas.drawBitmap(iconBitmap, doubleLeft / 2.0f, doubleTop / 2.0f, defaultPaint);
                        }

                        int iconX = doubleLeft >> 1;
                        int iconY = doubleTop >> 1;
                        Rect target = iconBounds;
                        int previewTop = (height - cellRect.height()) / 2 + iconY;
                        target.set(iconX, previewTop, width + iconX, cellRect.height() + previewTop);
                        if (scaling) {
                            canvas.save();
                            int inset = FolderInfo.getPreviewSize();
                            canvas.clipRect(target.left + inset, target.top, target.right - inset, target.bottom);
                        }

                        canvas.drawBitmap(((FolderInfo) tag).getPreviewBitmap(), source, target, defaultPaint);
                        if (scaling) {
                            canvas.restore();
                        }

                        // The label is drawn separately, clipped to the area under the icon;
                        // outside the edit state the label part of the cache bitmap, from the top
                        // inset down, is copied instead.
                        if ((stateFlags & 16) != 16 && getRawText().length() != 0) {
                            int topInset = getTopInset();
                            target.set(scrollX, iconY + height, getWidth() + scrollX,
                                    iconY + height + (getHeight() - topInset));
                            if (this.contentReady) {
                                canvas.save();
                                canvas.clipRect(target);
                                super.draw(canvas);
                                canvas.restore();
                            } else {
                                Bitmap displayBitmap = this.getDisplayBitmap();
                                if (displayBitmap != null) {
                                    source.set(0, topInset, getWidth(), getHeight());
                                    try {
                                        canvas.drawBitmap(displayBitmap, source, target, defaultPaint);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    canvas.save();
                                    canvas.clipRect(target);
                                    super.draw(canvas);
                                    canvas.restore();
                                }
                            }
                        }

                        if (useOffscreenCache) {
                            drawBadges(canvas);
                        } else if (iconX < 0 || iconY < 0) {
                            this.invalidate();
                        }
                    }
                }

                // Non-offscreen folders get their badges here; offscreen ones draw them only in
                // the preview path.
                if (!useOffscreenCache) {
                    drawBadges(canvas);
                }
            } else if ((stateFlags & 16) == 16) {
                if (tag instanceof ItemInfo) {
                    drawZoomFrame(canvas, FolderInfo.getIcon());
                    ListenableBitmapDrawable drawable = getOrLoadBitmapDrawable();
                    if (drawable != null) {
                        Bitmap bitmap = drawable.getBitmap();
                        if (bitmap != null) {
                            drawShrinkFrame(canvas, bitmap);
                        }
                    }
                }
            } else if (!useOffscreenCache) {
                if (!contentReady) {
                    Bitmap displayBitmap = this.getDisplayBitmap();
                    if (displayBitmap != null) {
                        canvas.drawBitmap(displayBitmap, scrollX, scrollY, defaultPaint);
                    } else {
                        super.draw(canvas);
                    }
                } else {
                    super.draw(canvas);
                }
            } else if (!contentReady) {
                Bitmap displayBitmap = this.getDisplayBitmap();
                if (displayBitmap != null) {
                    canvas.drawBitmap(displayBitmap, scrollX, scrollY, defaultPaint);
                } else {
                    super.draw(canvas);
                }
                // Outside the edit state, a pending fade-out shrinks the badge over the cached
                // bitmap.
                if (Launcher.animationsEnabled && fadeOutPending) {
                    advanceScaleOut();
                    drawDeleteBadge(canvas, animProgress, 0.0f, 0.0f);
                }
            } else if (Launcher.animationsEnabled) {
                if ((scaleStartTime != -1L) && !animationDone) {
                    advanceScaleIn();
                    Bitmap drawingCache = getDrawingCache();
                    if (drawingCache != null) {
                        canvas.drawBitmap(drawingCache, scrollX, scrollY, defaultPaint);
                    } else {
                        canvas.setDrawFilter(antiAliasFilter);
                        super.draw(canvas);
                        canvas.setDrawFilter(null);
                    }
                    drawDeleteBadge(canvas, animProgress, 0.0f, 0.0f);
                } else {
                    animationDone = true;
                    scaleStartTime = -1L;
                    animProgress = GridConfig.badgeRadius;
                    float now = SystemClock.uptimeMillis();
                    drawAnimatedFrame(canvas, now - lastFrameTime);
                    lastFrameTime = now;
                }
            } else {
                float now = SystemClock.uptimeMillis();
                animProgress = GridConfig.badgeRadius;
                drawAnimatedFrame(canvas, now - lastFrameTime);
                lastFrameTime = now;
            }

            // The tint is removed so other views drawing with the shared paint are unaffected.
            if (highlighted) {
                defaultPaint.setColorFilter(null);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        // Keeps the text color and the icon drawable in step with pressed or focused states.
        super.drawableStateChanged();
        if (textColorList != null && (textColorList.isStateful())) {
            updateTextColorState();
        }
        ListenableBitmapDrawable drawable = bitmapDrawable;
        if ((drawable != null) && (drawable.isStateful())) {
            int[] drawableState = getDrawableState();
            drawable.setState(drawableState);
        }
    }

    /**
     * Sets the folder's large preview as the icon and rebuilds the cache; other tags are ignored.
     */
    public void loadFolderBitmap() {
        if (getTag() instanceof FolderInfo) {
            FolderInfo info = (FolderInfo) getTag();
            Bitmap bitmap = info.getLargePreviewBitmap();
            ListenableBitmapDrawable iconDrawable =
                    ItemCache.getInstance(null).createIconDrawable(bitmap);
            setBitmapDrawable(iconDrawable);
            buildDrawingCache();
        }
    }

    /**
     * Has ItemCache forget and redo the folder's icon, then rebuilds the cache.
     */
    public void syncFolderBitmap() {
        Object tag = getTag();
        if (tag instanceof FolderInfo) {
            ItemCache imageCache = ItemCache.getInstance(null);
            imageCache.invalidateItem((ItemInfo) tag);
            imageCache.updateItemView(this, true);
            buildDrawingCache();
        }
    }

    /**
     * In the edit state the large preview is used directly; otherwise the icon is resynced through
     * ItemCache.
     */
    public void refreshIcon() {
        if (contentReady) {
            loadFolderBitmap();
        } else {
            syncFolderBitmap();
        }
    }

    @Override
    public int getBaseline() {
        // Gravity offset plus top inset plus the first line's baseline.
        if (layout == null) {
            return super.getBaseline();
        } else {
            int gravity = this.gravity & 0x70;
            int acent = 0;
            if (gravity != Gravity.TOP) {
                acent = computeVerticalOffset(true);
            }
            int topInset = getTopInset();
            return acent + topInset + layout.getLineBaseline(0);
        }
    }

    @Override
    public Bitmap getDrawingCache() {
        // Pinned items are refreshed first: the flag is cleared so this happens once, the title is
        // reapplied unless locked, and ItemCache updates the icon. Without the offscreen cache the
        // platform cache is held by a weak reference; with it, a pooled bitmap is cleared and this
        // view drawn into it through sharedCanvas. In both cases 0x2 is set first so that pass
        // draws plain content. Returns null when the pool has no bitmap.
        Bitmap bitmap = null;
        Object tag = getTag();
        if (tag != null && (tag instanceof ItemInfo)) {
            ItemInfo info = (ItemInfo) tag;
            if (info.isPinned()) {
                info.setPinned(false);
                if (!info.isLocked()) {
                    CharSequence title = info.getTitle();
                    setText(title);
                }
                ItemCache itemCache = ItemCache.getInstance(null);
                itemCache.updateItemView(this, true);
            }
        }
        if (!useOffscreenCache) {
            if (cachedDrawingCache == null || cachedDrawingCache.get() == null) {
                stateFlags |= 0x2;
                cachedDrawingCache = new WeakReference<>(super.getDrawingCache(true));
            }
            bitmap = cachedDrawingCache == null ? null : cachedDrawingCache.get();
        } else {
            if (offscreenBitmap == null) {
                stateFlags |= 0x2;
                drawingCacheRef = BitmapPool.obtain(this);
                if (drawingCacheRef == null) {
                    return bitmap;
                }
                offscreenBitmap = drawingCacheRef.bitmap;
                offscreenBitmap.eraseColor(0);
                BitmapPool.moveToHead(drawingCacheRef);
                synchronized (sharedCanvas) {
                    sharedCanvas.setBitmap(offscreenBitmap);
                    int scrollX = getScrollX();
                    int scrollY = getScrollY();
                    // Compensates for scroll so content lands at the bitmap's origin, then undoes
                    // it because sharedCanvas is reused.
                    sharedCanvas.translate(-scrollX, -scrollY);
                    draw(sharedCanvas);
                    sharedCanvas.translate(scrollX, scrollY);
                }
                // offscreenBitmap is a field that destroyDrawingCache or onBitmapReleased may
                // clear during the draw, so it is checked again.
                if (offscreenBitmap == null) {
                    return bitmap;
                }
                // Offsets of the corner once the cache is rotated by rotateAngle degrees
                if (rotateOffsetX == 0.0f) {
                    // For a 100×100 bitmap the angle is 45°, halfDiagonal is (int)141.42 >> 1 =
                    // 70, and rotateOffsetX is sin(47°) × 70 − 50 ≈ 1.2; rotateOffsetY is the same
                    // for a square. Both are static, so the first bitmap's size sets them for all
                    // views.
                    double angle = Math.atan2(offscreenBitmap.getWidth(), offscreenBitmap.getHeight()) * 180.0 / Math.PI;
                    double halfDiagonal = (int) Math.sqrt(offscreenBitmap.getWidth() * offscreenBitmap.getWidth()
                            + offscreenBitmap.getHeight() * offscreenBitmap.getHeight()) >> 1;
                    rotateOffsetX = (float) (Math.sin((angle + rotateAngle) * Math.PI / 180.0) * halfDiagonal)
                            - (offscreenBitmap.getWidth() >> 1);
                }
                if (rotateOffsetY == 0.0F) {
                    double angle = Math.atan2(offscreenBitmap.getHeight(), offscreenBitmap.getWidth()) * 180.0 / Math.PI;
                    double halfDiagonal = (int) Math.sqrt(offscreenBitmap.getWidth() * offscreenBitmap.getWidth()
                            + offscreenBitmap.getHeight() * offscreenBitmap.getHeight()) >> 1;
                    rotateOffsetY = (float) (Math.sin((angle + rotateAngle) * Math.PI / 180.0) * halfDiagonal)
                            - (offscreenBitmap.getHeight() >> 1);
                }
            }
            bitmap = offscreenBitmap;
        }

        return bitmap;
    }

    /**
     * Icon bounds in scrolled view coordinates, returned in the shared tempTextBounds, so callers
     * copy it before any other use of that Rect.
     */
    public Rect getBoundsRect() {
        synchronized (tempTextBounds) {
            Rect rect = tempTextBounds;
            rect.set(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight);
            return rect;
        }
    }

    /**
     * Bit 0x8 tints the next frames; onDraw clears it again unless the refresh bit 0x4 is set.
     */
    public final void setHighlighted() {
        stateFlags = (stateFlags | 0x8);
        invalidate();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Drawable bounds are relative to the icon origin, so the current icon's dirty rect is
        // shifted by its centered left position and the top padding before invalidating.
        if (verifyDrawable(drawable)) {
            Rect dirtyRect = drawable.getBounds();
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            if (bitmapDrawable != null && drawable == bitmapDrawable) {
                int iconLeftPadding = getLeftPadding();
                int iconRightPadding = getRightPadding();
                scrollX += iconLeftPadding + (getWidth() - iconRightPadding - iconLeftPadding - contentWidth) / 2;
                scrollY += getPaddingTop();
            }
            invalidate(dirtyRect.left + scrollX, dirtyRect.top + scrollY, scrollX + dirtyRect.right,
                       scrollY + dirtyRect.bottom);
        }
    }

    @Override
    public boolean isEnabled() {
        // Only a disabled AtomItemInfo tag disables the view; any other tag, or none, leaves it
        // enabled.
        return !(getTag() instanceof AtomItemInfo) || !((AtomItemInfo) getTag()).isDisabled();
    }

    public final void clearHighlighted() {
        stateFlags &= -9;
        invalidate();
    }

    public final void cancelAnimation() {
        clearAnimation();
    }

    /**
     * Leaves the edit state: the View animation stops, the shared scale-in flag resets, and the
     * badge fade-out is armed to start on the next frame. Large folders resync their icon and,
     * once the launcher has finished loading, reset their preview run. Offscreen views are not
     * invalidated here.
     */
    public final void prepareFold() {
        ViewUtils.setHardwareLayer(this, true);
        clearAnimation();
        contentReady = false;
        scaleStartTime = -1L;
        fadeStartTime = 0L;
        animationDone = false;
        fadeOutPending = true;
        stateFlags &= 0xfffffbff;
        if ((getTag() instanceof FolderInfo) && ((FolderInfo) getTag()).size() > 9) {
            syncFolderBitmap();
            if (launcher.isLoadingFinished()) {
                stateFlags &= 0xffffff7f;
                stateFlags &= 0xfffffeff;
                folderStep = 0;
            }
        }
        if (!useOffscreenCache) {
            invalidate();
        }
    }

    /**
     * Returns a diameter, taken from the wide radius when the item's flags exceed 9.
     */
    public final int getBadgeRadius() {
        ItemInfo info = (ItemInfo) this.getTag();
        if (info != null && info.getItemFlags() > 9) {
            return (int) GridConfig.badgeWideRadius * 2;
        }
        return (int) GridConfig.badgeRadius * 2;
    }

    public final int getIconDiameter() {
        return (int) GridConfig.badgeRadius * 2;
    }

    /**
     * Sets the folded bit, leaves the edit state and zooms from 1 to scaleFactor; an already
     * folded view is ignored.
     */
    public void fold() {
        if (!isFolded()) {
            stateFlags |= 0x10;
            prepareFold();
            startZoomAnimation(1.0F, scaleFactor, null);
            LogUtils.logWarn("LAUNCHER", "will fold...");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Asks ItemCache for the icon when none is bound or its bitmap was recycled.
        super.onAttachedToWindow();
        if ((bitmapDrawable == null || !isBitmapValid(bitmapDrawable.getBitmap())) && getTag() instanceof ItemInfo) {
            ItemCache imageCache = ItemCache.getInstance(null);
            imageCache.updateItemView(this, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters the pre-draw listener if one is registered and unbinds the icon, releasing
        // its retained state.
        super.onDetachedFromWindow();
        if (preDrawState != 0) {
            ViewTreeObserver observer = getViewTreeObserver();
            if (observer != null) {
                observer.removeOnPreDrawListener(this);
            }
            preDrawState = 0;
        }
        if (bitmapDrawable != null) {
            setBitmapDrawable(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paints the icon and label: the icon is centered horizontally in the padded width under
        // the top padding, the label clipped to the text box between the insets and shifted by
        // gravity, then the delete badge, shortcut emblem and item badges go on top.
        super.onDraw(canvas);
        Object tag = this.getTag();
        int paddingLeft = this.getLeftPadding();
        int paddingRight = this.getRightPadding();
        int scrollX = this.getScrollX();
        int scrollY = this.getScrollY();
        int width = this.getWidth();
        int bottom = this.getBottom();
        int top = this.getTop();
        this.contentLeft = (width - paddingRight - paddingLeft - this.contentWidth) / 2 + (scrollX + paddingLeft);
        this.iconLeft = this.contentLeft - scrollX;
        this.contentTop = this.getPaddingTop() + scrollY;
        ListenableBitmapDrawable drawable;
        // During a cache render of a large folder in the edit state, a fresh drawable of the big
        // preview is drawn instead of the bound icon.
        if (this.contentReady && tag instanceof FolderInfo && ((FolderInfo) tag).size() > 9
                && (this.stateFlags & 2) == 2 && this.useOffscreenCache) {
            drawable = ItemCache.getInstance(null)
                    .createIconDrawable(((FolderInfo) this.getTag()).getLargePreviewBitmap());
        } else {
            drawable = this.getOrLoadBitmapDrawable();
        }

        if (drawable != null) {
            canvas.save();
            canvas.translate((float) this.contentLeft, (float) this.contentTop);
            // A cache render pass draws without the shared paint, so no tint or alpha reaches the
            // cache.
            if ((this.stateFlags & 2) == 2) {
                drawable.draw(canvas);
            } else {
                drawable.drawWithPaint(canvas, this.bitmapPaint);
            }
            canvas.restore();
        }

        // The scroll-into-view pass has run, so the listener can go.
        if (this.preDrawState == 2) {
            ViewTreeObserver observer = this.getViewTreeObserver();
            if (observer != null) {
                observer.removeOnPreDrawListener(this);
                this.preDrawState = 0;
            }
        }

        int color = this.textColor;
        if (this.layout == null) {
            this.createFallbackLayout();
        }

        Layout textLayout = this.layout;
        this.textPaint.setColor(color);
        this.textPaint.drawableState = this.getDrawableState();
        canvas.save();
        int topInset = this.getTopInset();
        canvas.clipRect((float) (paddingLeft + scrollX), (float) (topInset + scrollY),
                (float) (width - paddingRight + scrollX), (float) (bottom - top - this.getBottomInset() + scrollY));
        int offset = (this.gravity & 0x70) != 48 ? this.computeVerticalOffset(false) : 0;
        Object currentTag = this.getTag();
        // shortcuts on screens below -99 draw their label one pixel below the inset
        canvas.translate((float) paddingLeft, (float) ((currentTag != null && currentTag instanceof ShortcutInfo
                && ((ShortcutInfo) currentTag).getScreen() < -99 ? 1 : offset) + topInset));
        if ((this.stateFlags & 2) == 2) {
            textLayout.draw(canvas);
        } else {
            // Outside cache passes the label takes the same tint as the icon.
            this.textPaint.setColorFilter(this.bitmapPaint.getColorFilter());
            textLayout.draw(canvas);
            this.textPaint.setColorFilter(null);
        }

        canvas.restore();
        // A refresh frame draws the full-size delete badge; otherwise the highlight bit is cleared
        // after this frame.
        if ((this.stateFlags & 4) == 4) {
            this.emblemAlpha = 255;
            this.drawDeleteBadge(canvas, GridConfig.badgeRadius, 0.0F, 0.0F);
            this.animateOnDraw = false;
        } else {
            this.stateFlags &= -9;
        }

        if (showShortcutBadge && tag instanceof ShortcutInfo && !((ShortcutInfo) tag).isFixed()
                && !WidgetDragManager.isInvalidCell(((ShortcutInfo) tag).getScreen())) {
            this.drawBadgeIcon(canvas);
        }

        this.drawBadges(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the exact spec or the larger of text and icon widths plus padding, limited by
        // the width rules and any AT_MOST size. The layout is built 16384 pixels wide with the
        // content width as ellipsis width, so long labels are shortened to the ellipsis width
        // rather than wrapped. Height is the exact spec or computeLayoutHeight. Last, the top
        // padding is forced to half the icon size, the text size reapplied from Launcher.fontScale
        // and scaleFactor updated.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int tempWidth = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        BoringLayout.Metrics metrics = sharedMetrics;
        BoringLayout.Metrics defaultMetrics = sharedMetrics;
        int mWidth = -1;
        boolean widthFromLayout;
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = -1;
            widthFromLayout = false;
        } else {
            // Without ellipsizing, an existing unwrapped layout gives the natural width.
            if (layout != null && ellipsizeMode == null) {
                mWidth = measureLayoutWidth(layout);
            }
            if (mWidth < 0) {
                metrics = BoringLayout.isBoring(displayText, textPaint, cachedMetrics);
                if (metrics != null) {
                    cachedMetrics = metrics;
                }
                widthFromLayout = false;
            } else {
                widthFromLayout = true;
            }
            int textWidth;
            if (metrics != null && metrics != sharedMetrics) {
                textWidth = metrics.width;
            } else {
                if (mWidth < 0) {
                    mWidth = (int) Math.ceil(Layout.getDesiredWidth(displayText, textPaint));
                }
                textWidth = mWidth;
            }
            int wantWidth = Math.max(textWidth, contentWidth) + (getLeftPadding() + getRightPadding());
            int limited;
            // In ems mode the limit is multiplied by the line height.
            if (maxWidthMode == 1) {
                limited = Math.min(wantWidth, maxWidthLimit * getLineHeight());
            } else {
                limited = Math.min(wantWidth, maxWidthLimit);
            }
            int max = Math.max(minWidthMode == 1 ? Math.max(limited, minWidthLimit * getLineHeight())
                    : Math.max(limited, minWidthLimit), getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                tempWidth = Math.min(tempWidth, max);
            } else {
                tempWidth = max;
            }
        }
        int measureLeft = tempWidth - getLeftPadding() - getRightPadding();
        if (layout == null) {
            rebuildLayout(16384, 16384, metrics, defaultMetrics, tempWidth - getLeftPadding() - getRightPadding(),
                          false);
        } else if ((layout.getWidth() != 16384)
                || (layout.getEllipsizedWidth() != tempWidth - getLeftPadding() - getRightPadding())) {
            if ((ellipsizeMode == null)
                    && (16384 > layout.getWidth())
                    && ((layout instanceof BoringLayout)
                    || ((widthFromLayout) && (mWidth >= 0) && (mWidth <= 16384)))) {
                // A boring or unwrapped layout only needs to grow.
                layout.increaseWidthTo(16384);
            } else {
                rebuildLayout(16384, 16384, metrics, defaultMetrics,
                              tempWidth - getLeftPadding() - getRightPadding(), false);
            }
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = computeLayoutHeight();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        int unpaddedHeight = height - getContentTop() - getBottomPadding();
        int limitedHeight = maxLinesMode == 1 && layout.getLineCount() > maxLines
                ? Math.min(unpaddedHeight, layout.getLineTop(maxLines)) : unpaddedHeight;
        // If the text fits, the scroll is reset; otherwise it is aligned on the next pre-draw.
        if (layout.getWidth() <= measureLeft && layout.getHeight() <= limitedHeight) {
            scrollTo(0, 0);
        } else {
            registerPreDrawListener();
        }

        setMeasuredDimension(tempWidth, height);
        // setPadding drops the layout only when a value changes, so repeating this every pass is
        // cheap once the padding settles.
        setPadding(getPaddingLeft(), GridConfig.getHalfIconSize(), getPaddingRight(), getPaddingBottom());
        setFontSizeRate(Launcher.fontScale);
        // Legacy layouts zoom as far as the cell allows, at most 1.2: a 120×150 cell with a 96 px
        // icon gives min(1.25, 1.5625) = 1.25, capped to 1.2. Other layouts use 1.2.
        if (LauncherPrefs.legacyLayout) {
            if (lastWidth != tempWidth || lastHeight != height || scaleFactor == 0.0F) {
                scaleFactor = Math.min(Math.min((float) tempWidth / contentWidth, (float) height / contentHeight),
                        1.2F);
                lastWidth = tempWidth;
                lastHeight = height;
            }
        } else {
            scaleFactor = 1.2F;
        }
    }

    @Override
    public boolean onPreDraw() {
        // Performs the scroll requested by registerPreDrawListener once; returning false cancels
        // the frame when the scroll moved, so it is redrawn at the new position.
        boolean result = true;
        if (preDrawState == 1) {
            if (layout == null) {
                createFallbackLayout();
            }
            boolean scrolled = scrollToLayoutAlignment();
            preDrawState = 2;
            if (scrolled) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Takes the same steps as fold: folded bit, edit state left, zoom from 1 to scaleFactor.
     */
    public void expandFold() {
        if (!isFolded()) {
            stateFlags = (stateFlags | 0x10);
            prepareFold();
            float initAlpha = 1.0f;
            startZoomAnimation(initAlpha, scaleFactor, null);
            LogUtils.logWarn("LAUNCHER", "expand fold...");
        }
    }

    public void repealFold() {
        // Marks the fold as being undone and zooms back to 1; FoldEndListener receives the end of
        // the tween.
        if (isFolded()) {
            stateFlags |= 0x40;
            Animation.AnimationListener listener = new FoldEndListener(this);
            startZoomAnimation(scaleFactor, 1.0f, listener);
            LogUtils.logWarn("LAUNCHER", "repeal fold...");
        }
    }

    public boolean isFolded() {
        return (stateFlags & 16) == 16;
    }

    public boolean isRepealing() {
        return (stateFlags & 0x40) == 64;
    }

    public void setBitmapDrawable(ListenableBitmapDrawable drawable) {
        // Binds or unbinds the icon under this view's lock. ItemCache's retain flag follows
        // ownership: the new drawable is retained, a resized copy takes its place when
        // setDrawableSize gave a target, and a replaced old drawable loses its callback and is
        // released. Content size comes from the new drawable, and the cache is dropped when there
        // was no previous drawable or the new one is not custom.
        synchronized (this) {
            ListenableBitmapDrawable oldDrawable = bitmapDrawable;
            if (drawable == null) {
                if (oldDrawable != null) {
                    oldDrawable.setCallback(null);
                    oldDrawable.removeListener(this);
                    ItemCache.setDrawableRetained(oldDrawable, false);
                }
                bitmapDrawable = null;
            } else {
                ItemCache.setDrawableRetained(drawable, true);
                ListenableBitmapDrawable newDrawable;
                if (drawableWidth != 0 && drawableHeight != 0) {
                    Bitmap oldBitmap = drawable.getBitmap();
                    Bitmap newBitmap = ItemCache.fitBitmap(oldBitmap, drawableWidth, drawableHeight);
                    if (newBitmap != null && newBitmap != oldBitmap) {
                        newDrawable = ItemCache.getInstance(null).createIconDrawable(newBitmap);
                        ItemCache.setDrawableRetained(newDrawable, true);
                        ItemCache.setDrawableRetained(drawable, false);
                    } else {
                        newDrawable = drawable;
                    }
                } else {
                    newDrawable = drawable;
                }
                if (bitmapDrawable != null) {
                    oldDrawable = bitmapDrawable;
                    if (oldDrawable != null && oldDrawable != newDrawable) {
                        oldDrawable.setCallback(null);
                        ItemCache.setDrawableRetained(oldDrawable, false);
                    }
                }
                bitmapDrawable = newDrawable;
                // Bounds at the origin; onDraw translates the canvas to the icon position.
                newDrawable.setBounds(0, 0, newDrawable.getIntrinsicWidth(), newDrawable.getIntrinsicHeight());
                newDrawable.setState(getDrawableState());
                newDrawable.setCallback(this);
                newDrawable.addListener(this);
                contentHeight = newDrawable.getIntrinsicHeight();
                contentWidth = newDrawable.getIntrinsicWidth();
                if (oldDrawable == null || !ItemCache.isCustomDrawable(drawable)) {
                    destroyDrawingCache();
                    invalidate();
                }
            }
        }
    }

    public void setDrawableSize(int w, int h) {
        // Takes effect on the next setBitmapDrawable; a drawable already bound is not resized.
        drawableWidth = w;
        drawableHeight = h;
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        ellipsizeMode = ellipsize;
        if (layout != null) {
            dropCachedLayout();
            requestLayout();
            invalidate();
        }
    }

    public final void setEmblemLTAlpha(int emblemAlpha) {
        this.emblemAlpha = emblemAlpha;
    }

    public void setEms(int ems) {
        // Ems mode: min and max both become ems × line height in onMeasure.
        minWidthLimit = ems;
        maxWidthLimit = ems;
        minWidthMode = 1;
        maxWidthMode = 1;
        requestLayout();
        invalidate();
    }

    /**
     * In pixels: Launcher.fontScale × labelTextSize, truncated to an int.
     */
    public void setFontSizeRate(float fontSizeRate) {
        // Only a zero argument is told apart; any other value uses Launcher.fontScale, and zero
        // sets a size of one inch.
        if (fontSizeRate == 0.0f) {
            setTextSize(TypedValue.COMPLEX_UNIT_IN, 1.0f);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Launcher.fontScale * GridConfig.labelTextSize));
        }
    }

    public void setGravity(int gravity) {
        // A missing horizontal part defaults to 3 (LEFT) and a missing vertical part to 48 (TOP).
        // oldHorizontalGravity is true when the horizontal part changed, and only then is the
        // layout rebuilt, with a request to scroll the text into view.
        if ((gravity & 7) == 0) {
            gravity |= 3;
        }
        if ((gravity & 112) == 0) {
            gravity |= 48;
        }
        boolean oldHorizontalGravity = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                != (this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        if (gravity != this.gravity) {
            invalidate();
        }
        this.gravity = gravity;
        if ((layout != null) && (oldHorizontalGravity)) {
            int availableWidth = getWidth() - getLeftPadding() - getRightPadding();
            rebuildLayout(layout.getWidth(), 0, sharedMetrics, sharedMetrics, availableWidth, true);
        }
    }

    public void setIncludeFontPadding(boolean includeFontPadding) {
        this.includeFontPadding = includeFontPadding;
        if (layout != null) {
            dropCachedLayout();
            requestLayout();
            invalidate();
        }
    }

    public void setLineSpacing(float add, float mult) {
        // The extra spacing is the first argument and the multiplier the second.
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
        if (layout != null) {
            dropCachedLayout();
            requestLayout();
            invalidate();
        }
    }

    public void setMaxEms(int maxEms) {
        // Ems mode: the limit is multiplied by getLineHeight in onMeasure.
        maxWidthLimit = maxEms;
        maxWidthMode = 1;
        requestLayout();
        invalidate();
    }

    public void setMaxWidth(int maxWidth) {
        // Pixel mode: onMeasure uses the limit as given.
        maxWidthLimit = maxWidth;
        maxWidthMode = 2;
        requestLayout();
        invalidate();
    }

    public void setMinEms(int minEms) {
        minWidthLimit = minEms;
        minWidthMode = 1;
        requestLayout();
        invalidate();
    }

    public void setMinWidth(int minWidth) {
        minWidthLimit = minWidth;
        minWidthMode = 2;
        requestLayout();
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Only real padding changes drop the layout, since onMeasure calls this on every pass.
        if (left != getPaddingLeft() || right != getPaddingRight() || top != getPaddingTop()
                || bottom != getPaddingBottom()) {
            dropCachedLayout();
        }
        super.setPadding(left, top, right, bottom);
        invalidate();
    }

    public void setReplayAnimation() {
        // -129 is ~0x80, so the folder preview run starts over.
        stateFlags &= -129;
    }

    @Override
    public void setTag(Object tag) {
        // Moves the view's registration from the old ItemInfo to the new one and picks the cache
        // mode; a tag that is not an ItemInfo keeps the previous mode.
        Object oldTag = getTag();
        if (oldTag instanceof ItemInfo) {
            ((ItemInfo) oldTag).removeView(this);
        }
        super.setTag(tag);
        if (tag instanceof ItemInfo) {
            ((ItemInfo) tag).addView(this);
            useOffscreenCache = Launcher.offscreenEnabled && !isBadgeAllowed(tag);
        }
    }

    public void setText(CharSequence text) {
        // Null becomes empty, a marquee span turns on the fading edge and marquee, and every input
        // filter runs in order. A Spannable copy becomes rawText and its transformed view
        // displayText, the transformation is attached as a span over the whole text, and an
        // existing layout is refreshed.
        if (text == null) {
            text = "";
        }

        CharSequence tempText = text;
        if (!customScaleX) {
            textPaint.setTextScaleX(1.0f);
        }

        if (tempText instanceof Spanned
                && ((Spanned) tempText).getSpanStart(TextUtils.TruncateAt.MARQUEE) >= 0) {
            setHorizontalFadingEdgeEnabled(true);
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }

        int length = inputFilters.length;
        for (int i = 0; i < length; i++) {
            CharSequence temp = inputFilters[i].filter(tempText, 0, tempText.length(), emptySpanned, 0, 0);
            if (temp != null) {
                tempText = temp;
            }
        }

        Spannable spannableText = spannableFactory.newSpannable(tempText);
        rawText = spannableText;
        if (transformationMethod == null) {
            displayText = spannableText;
        } else {
            displayText = transformationMethod.getTransformation(spannableText, this);
        }

        if (transformationMethod != null) {
            spannableText.setSpan(transformationMethod, 0, spannableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if (layout != null) {
            relayoutOnSizeChange();
        }
    }

    public void setTextColor(int color) {
        // Wraps a single color in a state list so both setters share the state lookup.
        textColorList = ColorStateList.valueOf(color);
        updateTextColorState();
    }

    public void setTextColor(ColorStateList colors) {
        // Null is rejected with a NullPointerException.
        if (colors == null) {
            throw new NullPointerException();
        } else {
            this.textColorList = colors;
            this.updateTextColorState();
        }
    }

    public void setTextScaleX(float size) {
        // Once set to a new value, setText stops resetting the scale.
        if (size != this.textPaint.getTextScaleX()) {
            this.customScaleX = true;
            this.textPaint.setTextScaleX(size);
            if (this.layout != null) {
                this.dropCachedLayout();
                this.requestLayout();
                this.invalidate();
            }
        }
    }

    /**
     * In scaled pixels (sp).
     */
    public void setTextSize(float size) {
        // initView passes the LauncherPrefs size through here.
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSize(int unit, float size) {
        // Falls back to system resources without a context; the size is converted to pixels before
        // applying.
        Context context = this.getContext();
        Resources resources;
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        this.applyTextSize(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));
    }

    public void setTypeface(Typeface typeface) {
        if (this.textPaint.getTypeface() != typeface) {
            this.textPaint.setTypeface(typeface);
            if (this.layout != null) {
                this.dropCachedLayout();
                this.requestLayout();
                this.invalidate();
            }
        }
    }

    public void setTypeface(Typeface tf, int style) {
        // Style bits the chosen typeface lacks are simulated: BOLD_ITALIC (3) on a typeface of
        // style 1 leaves need at 2, so the text is skewed by -0.25 without fake bold.
        if (style > 0) {
            Typeface typeface;
            if (tf == null) {
                typeface = Typeface.defaultFromStyle(style);
            } else {
                typeface = Typeface.create(tf, style);
            }

            this.setTypeface(typeface);
            int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
            int need = ~typefaceStyle & style;
            this.textPaint.setFakeBoldText((need & 1) != 0);
            this.textPaint.setTextSkewX((need & 2) != 0 ? -0.25F : 0.0F);
        } else {
            this.textPaint.setFakeBoldText(false);
            this.textPaint.setTextSkewX(0.0F);
            this.setTypeface(tf);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // On becoming VISIBLE (0), folders in task mode load their large preview and other folders
        // reset their preview run; then a missing or recycled icon is requested, folders through a
        // resync and others through ItemCache.
        if (visibility == 0) {
            boolean loaded;
            if (getTag() instanceof FolderInfo) {
                if (Launcher.isInTaskMode()) {
                    loadFolderBitmap();
                    loaded = true;
                } else {
                    stateFlags &= 0xffffff7f;
                    stateFlags &= 0xfffffeff;
                    folderStep = 0;
                    loaded = false;
                }
            } else {
                loaded = false;
            }
            // && binds tighter than ||, so with no drawable bound the request is made for any tag.
            if (!loaded && (bitmapDrawable == null
                    || !isBitmapValid(bitmapDrawable.getBitmap()) && getTag() instanceof ItemInfo)) {
                if (getTag() instanceof FolderInfo) {
                    syncFolderBitmap();
                } else {
                    ItemCache.getInstance(null).updateItemView(this, false);
                }
            }
        }
        super.setVisibility(visibility);
    }

    public void setWidth(int width) {
        // Pixel mode with equal min and max pins the width.
        minWidthLimit = width;
        maxWidthLimit = width;
        minWidthMode = 2;
        maxWidthMode = 2;
        requestLayout();
        invalidate();
    }

    public void clearFoldFlags() {
        // Clears the folded (0x10), repealing (0x40) and 0x400 bits.
        stateFlags &= 0xffffffef;
        stateFlags &= 0xffffffbf;
        stateFlags &= 0xfffffbff;
    }

    public ListenableBitmapDrawable getOrLoadBitmapDrawable() {
        synchronized (this) {
            // Asks ItemCache to refresh the view when the icon is missing or recycled, then
            // returns the field as it stands, which can still be null.
            if ((bitmapDrawable == null || !isBitmapValid(bitmapDrawable.getBitmap()))
                    && (getTag() instanceof ItemInfo)) {
                ItemCache imageCache = ItemCache.getInstance(null);
                imageCache.updateItemView(this, true);
            }
            return bitmapDrawable;
        }
    }

    public int getContentTop() {
        // The text starts below the icon, so its top inset is the padding plus the icon height.
        return getPaddingTop() + contentHeight;
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // Lets the icon drawable, which is not a View background, pass the check in
        // invalidateDrawable.
        boolean v = super.verifyDrawable(drawable);
        ListenableBitmapDrawable current = bitmapDrawable;
        if ((!v) && (current != null)) {
            v = drawable == current;
        }
        return v;
    }

    public int getBottomPadding() {
        return getPaddingBottom();
    }

    public int getLeftPadding() {
        return getPaddingLeft();
    }

    public int getRightPadding() {
        return getPaddingRight();
    }

    public CharSequence getRawText() {
        return rawText;
    }
}
