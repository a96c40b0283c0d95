/*
 * Single shared helper, created on the application context, that snapshots a dragged widget or
 * item view and draws it while it is moved or resized. The drawing adds a stroke frame, a
 * translucent overlay, edge handles and a round delete badge. startDrag must run first to capture
 * the snapshot and decode the handle bitmap, and initPaints must have created the paints the draw
 * methods use; recycleBitmaps or release frees them again. hitTestHandle picks the touched edge
 * handle and stores an offset that drawWithDropZone adds to the moving edge. Each badge drawing
 * records its center and radius, which isOnBadge tests touches against, and an int of state bits
 * is read by the is... queries.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.BitmapUtils;

import mobi.ralvoto.launcher7hdpro.R;

public class WidgetDragManager {

    /**
     * State bits: 1 showing, 2 animating, 4 hovering, 8 removing, 16 locked, 32 pending. They
     * change only through addFlags and removeFlags.
     */
    private int flags;

    /**
     * Copy of the dragged view made by startDrag. It is null when capture failed or after
     * recycling, and the draw methods then draw nothing from it.
     */
    private Bitmap snapshot;
    /**
     * Edge handle bitmap decoded on each startDrag and drawn centered on the frame's edges.
     */
    private Bitmap dragHandle;
    private static WidgetDragManager sInstance;
    private Context context;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint closePaint;
    private boolean dragging = false;
    
	/**
	 * Shared static rectangle, rebuilt on every drawWithDropZone call instead of allocated. It
	 * holds the last drawn frame bounds.
	 */
	private static RectF sRect = new RectF();
    /**
     * Set by hitTestHandle. drawWithDropZone adds it to the anchor to place the edge being
     * dragged.
     */
    private float offset;
    /**
     * Badge geometry from the most recent drawDeleteBadge, relative to the snapshot's top-left.
     * Before any badge is drawn, all three are 0.
     */
    private int radius, centerX, centerY;
	private final int animDuration = 800;

    /**
     * Smallest distance in pixels that a resized frame edge can come to the opposite edge.
     */
    private final int minDistance = 100;

    private final int strokeAlpha = 190;
    private final int fillAlpha = 76;

    /**
     * These colors carry no alpha byte. initPaints applies strokeAlpha and fillAlpha afterwards
     * through setAlpha.
     */
    private final int strokeColor = 0x1D71FF;
    private final int fillColor = 0x6EA4FF;
    /**
     * Used as the stroke width and as the margin that keeps the stroke and overlay inside the
     * snapshot bounds.
     */
    private final int inset = 4;

    private final String TAG = "WidgetManager";

    /**
     * Played once (repeat index -1): 20 ms off, then 50 ms on.
     */
    private final long[] vibratePattern = {20, 50};

    private WidgetDragManager(Context context) {
        this.context = context;
    }

    /**
     * Copies the view's drawing cache into a new bitmap. Caching is temporarily forced on with a
     * transparent cache background, then restored. It returns null if no cache can be built or if
     * anything throws.
     */
    private Bitmap createViewBitmap(View v) {
        Bitmap bitmap = null;
        Bitmap cacheBitmap = null;

        try {
            // Focus and pressed state are dropped so their highlight does not appear in the
            // snapshot.
            v.clearFocus();
            v.setPressed(false);

            boolean willNotCache = v.willNotCacheDrawing();
            v.setWillNotCacheDrawing(false);

            // Reset the drawing cache background color to fully transparent
            // for the duration of this operation
            int color = v.getDrawingCacheBackgroundColor();
            v.setDrawingCacheBackgroundColor(0);

            // A cache built with a non-transparent background is thrown away and the view
            // invalidated, so the rebuild uses the transparent color set above.
            if (color != 0) {
                v.destroyDrawingCache();
                v.invalidate();
            }
            v.buildDrawingCache();
            cacheBitmap = v.getDrawingCache();
            if (cacheBitmap == null) {
                return null;
            }
            // The result is taken from the cache before the cache is destroyed below and recycled
            // in finally.
            bitmap = Bitmap.createBitmap(cacheBitmap);

            v.destroyDrawingCache();
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
        } catch (Exception e) {
            return null;
        } finally {
            if (cacheBitmap != null) {
                cacheBitmap.recycle();
            }
        }
        return bitmap;
    }

    /**
     * Built lazily from the application context, so later callers' contexts are ignored once an
     * instance exists.
     */
    public static WidgetDragManager getInstance(Context context) {
		if(sInstance != null){
			return sInstance;
		}else{
			sInstance = new WidgetDragManager(context.getApplicationContext());
			return sInstance;
		}
    }


    /**
     * 画删除按钮
     * 
     * @param canvas
     * @param width
     * @param screenWidth
     * @param offsetX
     * @param offsetY
     */
    private void drawDeleteBadge(Canvas canvas, int width, int screenWidth, int offsetX, int offsetY) {
        // Radius scales with integer width/screenWidth: width 500 on a 1080 screen gives 0, so
        // radius = deleteBadgeRadius × 0.95. Equal widths give ×1.0. The center sits radius +
        // inset from the snapshot's top-left and is stored for isOnBadge.
        Paint paint = new Paint();
        radius = (int) (GridConfig.deleteBadgeRadius * (0.05f * (width / screenWidth - 1) + 1f));
        centerX = (radius + inset);
        centerY = (radius + inset);
        // This color has zero alpha on its own. setAlpha(0xE5) next makes the disc about 90%
        // opaque.
        paint.setColor(0xD6E9EF);
        paint.setAlpha(0xE5);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX + offsetX, centerY + offsetY, radius, paint);

        // DST_OUT erases the pixels under the two lines drawn next, so the cross is cut out of the
        // disc rather than painted on it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        paint.setStrokeWidth((float) (radius * 0.45 * 0.3));
        paint.setAlpha(0xFF);
        // Each diagonal runs from center - L to center + L on both axes, a length of 0.9 × radius.
        // With radius 20: L ≈ 6.36 and the stroke is 2.7 px wide.
        float lineLen = (float) (radius * 0.45 * Math.sqrt(2) / 2);
        canvas.drawLine(centerX + offsetX - lineLen, centerY + offsetY - lineLen, centerX + offsetX + lineLen, centerY
                + offsetY + lineLen, paint);
        canvas.drawLine(centerX + offsetX - lineLen, centerY + offsetY + lineLen, centerX + offsetX + lineLen, centerY
                + offsetY - lineLen, paint);
    }

    public static void startFadeIn(View v, int duration) {
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(duration);
        v.startAnimation(alpha);
    }

    /**
     * Type 1 fades out. Type 2 shrinks to the center. Type 3 shrinks toward 10% of the width on
     * the top edge, and any other type shrinks toward (10%, 10%). fillAfter is not set, so the
     * view reappears at the end unless the caller hides it.
     */
    public static void playDismissAnimation(View v, int type, int duration) {
        switch (type) {
            case 1: {
                AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
                alpha.setDuration(duration);
                v.startAnimation(alpha);
                break;
            }
            case 2: {
                ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(duration);
                v.startAnimation(scale);
                break;
            }
            case 3: {
                ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.1f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                scale.setDuration(duration);
                v.startAnimation(scale);
                break;
            }
            default: {
                ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.1f,
                        Animation.RELATIVE_TO_SELF, 0.1f);
                scale.setDuration(duration);
                v.startAnimation(scale);
                break;
            }
        }
    }

    public static boolean isInvalidCell(int cell) {
        // Values from -99 to -2 count as valid here. Only -1 and -100 or below are rejected.
        return cell == -1 || cell <= -100;
    }

    public static int[] computeCellSpan(Context context, int width, int height) {
        Resources res = context.getResources();
        // The cell size is the smaller of the cell width and height dimensions, so spans are
        // measured in square cells.
        int gridWidth = Math.min(res.getDimensionPixelSize(R.dimen.workspace_cell_width),
                res.getDimensionPixelSize(R.dimen.workspace_cell_height));
        // (size + g) / g is floor(size / g) + 1. With g = 80, width 200 gives 3 and width 160 also
        // gives 3. A zero dimension size would make this division throw ArithmeticException.
        int spanX = (width + gridWidth) / gridWidth;
        int spanY = (height + gridWidth) / gridWidth;
        // spanX is capped at columnsPortrait and spanY at columnsLandscape.
        spanX = spanX > GridConfig.columnsPortrait ? GridConfig.columnsPortrait : spanX;
        spanY = spanY > GridConfig.columnsLandscape ? GridConfig.columnsLandscape : spanY;
        int[] cellSpan = { spanX, spanY };
        return cellSpan;
    }
    

    
    // Returns 3/4 for the left/right handle (mask bit 1), 1/2 for the top/bottom handle (mask bit 2), 0 for none
    public int hitTestHandle(int horizontalHandle, float x, float y, float l, float t, float r, float b, int scaledTouchSlop) {
        // Each handle zone is an 80 × 80 px square (±40) centered on the middle of an edge, and
        // left/right are tested before top/bottom. Example: l=100, t=0, b=200, touch (110, 95)
        // lies in the left zone, giving offset = slop + 100 and result 3.
        if((horizontalHandle & 1) >0){
            if (x < l + 40 && x > l - 40
                    && y > (b - t) / 2 + t - 40
                    && y < (b - t) / 2 + t + 40) {
                offset = (float) scaledTouchSlop + l;
                return 3;
            } else if (x < r + 40 && x > r - 40
                    && y > (b - t) / 2 + t - 40
                    && y < (b - t) / 2 + t + 40) {
                offset = (float) scaledTouchSlop + r;
                return 4;
            }
        }
        if((horizontalHandle & 2) >0){
            if (y < t + 40 && y > t - 40
                    && x > (r - l) / 2 + l - 40
                    && x < (r - l) / 2 + l + 40) {
                // Top and bottom handles store the edge itself, with no touch-slop added, unlike
                // the left and right handles.
                offset = t;
                return 1;
            } else if (y < b + 40 && y > b - 40
                    && x > (r - l) / 2 + l - 40
                    && x < (r - l) / 2 + l + 40) {
                offset = b;
                return 2;
            }
        }
        // A miss zeroes the offset so a stale value from an earlier hit is not reused.
        offset = 0f;
        return 0;
    }

    public void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // fillPaint only sets alpha 100 (about 39%) and is used only by drawDragImage, so the
        // moving snapshot is drawn translucent.
        fillPaint.setAlpha(100);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setAlpha(strokeAlpha);
        strokePaint.setStrokeWidth((float) inset);

        closePaint = new Paint();
        closePaint.setStyle(Paint.Style.FILL);
        closePaint.setColor(fillColor);
        closePaint.setAlpha(fillAlpha);
    }


    public void drawDragImage(Canvas canvas, int dx, int dy) {
        // The canvas is moved to (dx, dy) and moved back by hand instead of using save and
        // restore.
        canvas.translate((float) dx, (float) dy);
        if (snapshot != null) {
            canvas.drawBitmap(snapshot, 0.0f, 0.0f, fillPaint);
        }
        canvas.translate((float) (-dx), (float) (-dy));
    }

    public void drawFrame(Canvas canvas, int dx, int dy, int screenWidth) {
        canvas.translate((float) (dx), (float) (dy));
        if (snapshot != null) {
            int width = snapshot.getWidth();
            // Below, the stroke rectangle sits inset/2 inside the bitmap. Because strokes are
            // centered on the rectangle's edges, a 4 px stroke then covers exactly 0..4 and
            // w-4..w. The overlay starts at inset so it fills only the inside of the stroke.
            int height = snapshot.getHeight();
            //画图
            canvas.drawBitmap(snapshot, 0.0f, 0.0f, null);

            //画边线
            canvas.drawRect(0 + inset/2, 0 + inset/2,
                    width - inset/2, height - inset/2,
                    strokePaint);

            //画填充色
            canvas.drawRect(0 + inset, 0 + inset,
                    width - inset, height - inset,
                    closePaint);

            //画删除按钮
            drawDeleteBadge(canvas, width, screenWidth, 0, 0);

            canvas.translate((float) (-dx), (float) (-dy));
        }
    }

    public void drawWithDropZone(Canvas canvas, int left, int top, int flags, int whichHandle, float anchor, int screenWidth) {
        // r is rebuilt on each call as the stroke frame around the snapshot at (left, top). The
        // overlay stays at the snapshot bounds, so a moving handle shifts only the stroke frame
        // and that handle. The flags parameter, not the field, chooses which handle pairs appear
        // when no edge is being dragged.
        RectF r = sRect;
        if (snapshot != null) {
            int width = snapshot.getWidth();
            int height = snapshot.getHeight();

            //设置边线位置
            r.set(left + inset/2, top + inset/2,
                    width - inset/2 + left, height - inset/2 + top);

            //画图
            canvas.drawBitmap(snapshot, left, top, null);

            //画填充色
            canvas.drawRect(left + inset, top + inset,
                    width - inset + left, height - inset + top,
                    closePaint);

            // dragHandle must already hold the bitmap decoded by startDrag whenever a snapshot
            // exists.
            int hWidth = dragHandle.getWidth();
            int hHeight = dragHandle.getHeight();

            // 1: top, 2: bottom, 3: left, 4: right handle
            switch (whichHandle) {
                // 1 top, 2 bottom, 3 left, 4 right. Any other value draws the whole frame with the
                // handle pairs requested by the flags parameter.
                case 1:
                    // The top follows anchor + offset but stays at least minDistance above the
                    // bottom. Example: bottom 300 gives a lowest top of 200, so 250 is clamped to
                    // 200.
                    r.top = anchor + offset < r.bottom - minDistance ? anchor + offset : r.bottom - minDistance;
                    canvas.drawRect(r, strokePaint);
                    canvas.drawBitmap(dragHandle, (width - hWidth) / 2 + left, r.top - hHeight / 2, null);
                    break;
                case 2:
                    r.bottom = anchor + offset > r.top + minDistance ? anchor + offset : r.top + minDistance;
                    canvas.drawRect(r, strokePaint);
                    canvas.drawBitmap(dragHandle, (width - hWidth) / 2 + left, r.bottom - hHeight / 2, null);
                    break;
                case 3:
                    // The left edge is clamped the same way, at least 100 px left of the right
                    // edge. The handle is drawn centered on the new edge.
                    r.left = anchor + offset < r.right - minDistance ? anchor + offset : r.right - minDistance;
                    canvas.drawRect(r, strokePaint);
                    canvas.drawBitmap(dragHandle, r.left - hWidth / 2, (height - hHeight) / 2 + top, null);
                    break;
                case 4:
                    r.right = anchor + offset > r.left + minDistance ? anchor + offset : r.left + minDistance;
                    canvas.drawRect(r, strokePaint);
                    canvas.drawBitmap(dragHandle, r.right - hWidth / 2, (height - hHeight) / 2 + top, null);
                    break;
                default:
                    canvas.drawRect(r, strokePaint);
                    // Bit 1 draws handles centered on the left and right edges, and bit 2 draws
                    // handles on the top and bottom edges. Each handle is offset by half its own
                    // size.
                    if ((flags & 1) > 0) {
                        canvas.drawBitmap(dragHandle, -hWidth / 2 + left, (height - hHeight) / 2 + top, null);
                        canvas.drawBitmap(dragHandle, width - hWidth / 2 + left, (height - hHeight) / 2 + top, null);
                    }
                    if ((flags & 2) > 0) {
                        canvas.drawBitmap(dragHandle, (width - hWidth) / 2 + left, -hHeight / 2 + top, null);
                        canvas.drawBitmap(dragHandle, (width - hWidth) / 2 + left, height - hHeight / 2 + top, null);
                    }
                    break;
            } //switch Direction
            //画删除按钮
            drawDeleteBadge(canvas, width, screenWidth, left, top);
        }
    }

    public void startDrag(View v, int width, int height, int left, int top) {
        dragHandle = BitmapUtils.decodeRawResource(context.getResources(),R.drawable.widget_btn_drag);
        try {
            // If the cache copy fails, the view is drawn straight into a fresh ARGB_8888 bitmap of
            // the given width and height.
            snapshot = createViewBitmap(v);
            if (snapshot == null) {
                snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(snapshot);
                v.draw(canvas);
            }
        } catch (java.lang.OutOfMemoryError e) {
            // When memory runs out, the snapshot is dropped, so the draw methods skip the image.
            if (snapshot != null) {
                snapshot.recycle();
                snapshot = null;
            }
        }
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public boolean isOnBadge(int x, int y, int offsetX, int offsetY) {
        // The test uses a square of side 2 × radius around the last drawn badge center, not the
        // circle. Example: offsetX 100, centerX 24, radius 20: x = 130 gives |6| < 20, a hit.
        // Before any badge is drawn, radius 0 makes every test fail.
        if (Math.abs(x-offsetX - centerX) < radius && Math.abs(y-offsetY - centerY) < radius) {
            return true;
        } else {
            return false;
        }
    }

    public int countFittingCells(int orientation, int w, int width, int gapLand) {
        // Counts down from the orientation's column count, stopping at 1 or at the first count
        // whose span (cells plus gaps) is less than w + width/2. Example: width 100, gap 10, w
        // 250, start 4: 430 and 320 continue, 210 < 300 returns 2.
        int cols = orientation == 0 ? GridConfig.columnsPortrait : GridConfig.columnsLandscape;
        while (true) {
            if (cols <= 1 || (width/2 + w > width * cols + (cols - 1) * gapLand))
                break;
            cols -- ;
        }
        return cols;
    }

    public void release() {
        recycleBitmaps();
        fillPaint = null;
        strokePaint = null;
        closePaint = null;
    }

    public void removeFlags(int flags) {
        // The argument is a mask to keep, not the bits to drop: ~bit clears one bit, so -3 clears
        // only bit 2.
        this.flags &= flags;
    }

    public void recycleBitmaps() {
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }

        if (dragHandle != null) {
            dragHandle.recycle();
            dragHandle = null;
        }
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public void vibrate() {
        Context context = this.context;
        // A missing system setting counts as enabled (default 1). The launcher's own haptic switch
        // can still turn vibration off.
        boolean hapticFeedbackEnabled =
                Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1
                        && !LauncherPrefs.getInstance(context).hapticFeedbackDisabled;
        // The vibration also needs this preference, which defaults to true when unset.
        boolean touchVibration = SettingsHelper.getInstance(context).getPreferences().getBoolean("touch_vibration_switch", true);
        if (hapticFeedbackEnabled && touchVibration) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (null != v) {
                v.vibrate(vibratePattern, -1);
            }
        }
    }

    public boolean isShowing() {
        return (flags & 1) != 0;
    }

    public boolean isRemoving() {
        return (flags & 8) != 0;
    }

    public boolean isActive() {
        // Both the showing bit (1) and the removing bit (8) must be set: flags 1 gives false,
        // flags 9 gives true.
        return (flags & 9) == 9;
    }

    public boolean isHovering() {
        return (flags & 4) != 0;
    }

    public boolean isLocked() {
        return (flags & 16) != 0;
    }

    public boolean isAnimating() {
        return (flags & 2) != 0;
    }

    public boolean isPending() {
        return (flags & 32) != 0;
    }

    public boolean isDragging() {
        return dragging;
    }
}
