/*
 * Runs a horizontally paged strip with a widget bar on page -1 and a taskbar on pages 0 to
 * getPageCount()-1. onInterceptTouchEvent takes over the gesture once a drag goes past 20 px.
 * onTouchEvent then scrolls with the finger, and on release flings or snaps through scrollToPage,
 * whose Scroller is advanced by computeScroll on each frame. A quick tap on a taskbar page
 * launches the pressed task, or in task mode removes it. minPage follows the widget bar's
 * visibility and bounds the pages chosen by scrollToPage and scrollToCurrentPage. onMeasure must
 * run before onLayout and dispatchDraw, since it sets pageWidth and contentHeight.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.Timer;

public class TaskScroller extends ViewGroup {
    private LinearLayout widgetBar;
    TaskbarLayout taskbar;
    /**
     * Measured in pixels per second, because onTouchEvent calls computeCurrentVelocity(1000). A
     * release faster than this moves exactly one page.
     */
    public static int SWIPE_VELOCITY_THRESHOLD = 600;

    /**
     * Only the value 2 is tested: it makes onMeasure and onLayout size and place the widget bar.
     * setMode(1) hides the bar.
     */
    private int mode = 2;
    private long touchDownTime = 0;
    private boolean moved = false;

    private int backgroundColor = 0;
    private int gradientColor = 0;

    /**
     * Page index: -1 is the widget bar and 0 and above are taskbar pages; touch handling treats
     * currentPage >= 0 as being on the taskbar.
     */
    int currentPage = 0;
    /**
     * -1 while the widget bar is shown and 0 while it is hidden; the lowest page scrolling may
     * settle on.
     */
    private int minPage = -1;
    private Scroller scroller = null;
    /**
     * 0 when idle and 1 when scrolling; any nonzero value makes onInterceptTouchEvent take the
     * gesture from the children.
     */
    private int touchState = 0;
    private float lastTouchX = 0;
    private float touchDownX;
    private float touchDownY;
    private VelocityTracker velocityTracker = null;
    private int pageWidth;

    private int contentHeight;
    private int widgetMinHeight;

    public TaskScroller(Context ctx) {
        this(ctx, null);
    }

    public TaskScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    /**
     * Clamps to [minPage, pageCount-1], so pageCount 3 with page 5 gives 2. The duration is twice
     * the distance in ms: from scrollX 100 to page 1 at width 480, delta is 380 and the animation
     * takes 760 ms. currentPage changes at once, not when the animation ends.
     */
    void scrollToPage(int page) {
        page = Math.max(minPage, Math.min(page, taskbar.getPageCount() - 1));
        int delta = page * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        currentPage = page;
        invalidate();
    }

    /**
     * The widget bar is added before the taskbar, so the taskbar draws over it where they overlap.
     * The runnable made here is posted and removed by onTouchEvent.
     */
    private void setupViews(Context context) {
        scroller = new Scroller(context);
        taskbar = new TaskbarLayout(getContext());
        taskbar.setTaskScroller(this);

        widgetBar = new LinearLayout(getContext());
        this.addView(widgetBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        this.addView(taskbar, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        longPressRunnable = new ScrollIdleRunnable(this);
    }

    /**
     * Adding half a width rounds to the nearest page. Integer division truncates toward zero, so
     * negative offsets need the extra -1: scrollX -300 at width 480 gives targetX -60, -60/480 =
     * 0, then -1, so the widget bar page.
     */
    private void snapToNearestPage() {
        int targetX = getScrollX() + getWidth() / 2;
        int targetPage = targetX < 0 ? (targetX / getWidth()) - 1 : targetX
                / getWidth();
        scrollToPage(targetPage);
    }

    public TaskbarLayout getTaskbar() {
        return taskbar;
    }

    public LinearLayout getWidgetBar() {
        return widgetBar;
    }

    public void scrollToCurrentPage() {
        // Jumps with no animation. The offset uses GridConfig.shortSide, not getWidth(), so it
        // matches scrollToPage only when the two widths are equal.
        // The page is clamped as there, so the strip opens on a page with tasks.
        currentPage = Math.max(minPage, Math.min(currentPage, taskbar.getPageCount() - 1));
        scrollTo(GridConfig.shortSide * currentPage, 0);
    }

    /**
     * Runs while the view draws. Each frame applies the Scroller's next offset, and postInvalidate
     * asks for another frame until computeScrollOffset reports the animation finished.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Draws a vertical gradient over the top tenth of the height, from gradientColor down to
     * backgroundColor. It spans from one page left of minPage to one page past the last taskbar
     * page, so the band also covers overscroll. Children are then drawn on top.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        int left = getLeft();
        int height = getHeight() / 10;

        Paint paint = new Paint();
        paint.setShader(new LinearGradient(left, 0, left, height, new int[] {
                gradientColor, backgroundColor }, new float[] { 0f, 1f },
                Shader.TileMode.REPEAT));

        canvas.drawRect(
                pageWidth * (minPage - 1), 0, // left, top
                (taskbar.getPageCount() + 1) * pageWidth, height, // right,
                                                                    // bottom
                paint);

        super.dispatchDraw(canvas);
    }

    private Runnable longPressRunnable;

    /**
     * Returns true whatever the children did, so the parent keeps sending this view the rest of
     * the gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Once touchState is 1, later MOVE events skip the switch and are stolen. A DOWN while the
     * Scroller is still moving also steals, so catching a moving strip scrolls it instead of
     * pressing an icon. Otherwise a horizontal move over 20 px starts stealing.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        boolean res = true;
        if ((action != MotionEvent.ACTION_MOVE) || (touchState == 0)) {
            float x = ev.getX();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                touchState = scroller.isFinished() ? 0 : 1;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = (int) Math.abs(lastTouchX - x);
                if (dx > 20) {
                    touchState = 1;
                }
                break;

            default:
                break;
            }
            res = touchState != 0;
        }
        return res;
    }

    /**
     * The widget bar sits one page left of the origin, which makes it page -1. The taskbar starts
     * at x 0 and spans all its pages. In any mode but 2, the bar keeps its last bounds but is
     * GONE.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mode == 2) {
            widgetBar.layout(-pageWidth, 0, 0, contentHeight);
        }
        taskbar.layout(0, 0, pageWidth * taskbar.getPageCount(), contentHeight);
    }

    /**
     * pageWidth and contentHeight are stored before the UNSPECIFIED check, so they change even
     * when the method throws. The view's own height is always taskbar.totalHeight, whatever the
     * height spec allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int pageContentHeight = taskbar.totalHeight;

        pageWidth = widthSize;
        contentHeight = pageContentHeight;

        if (widthMode == MeasureSpec.UNSPECIFIED
                || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException(
                    "TaskScroller cannot have UNSPECIFIED dimensions");
        }

        int width = 0;
        int height = 0;
        if (mode == 2) {
            ViewGroup.LayoutParams lp = widgetBar.getLayoutParams();
            lp.width = widthSize;
            // A widget taller than a cell is capped at contentHeight, otherwise the cell height is
            // used. With cellHeight 120 and contentHeight 160, widgetMinHeight 200 gives 160 and
            // widgetMinHeight 80 gives 120.
            lp.height = (widgetMinHeight > taskbar.cellHeight) ? Math.min(
                    contentHeight, widgetMinHeight) : taskbar.cellHeight;
            width = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            height = MeasureSpec.makeMeasureSpec(lp.height,
                    MeasureSpec.EXACTLY);
            widgetBar.measure(width, height);
        }

        ViewGroup.LayoutParams lp2 = taskbar.getLayoutParams();
        int taskbarPages = taskbar.getPageCount();
        lp2.width = pageWidth * taskbarPages;
        lp2.height = taskbar.cellHeight;
        width = MeasureSpec.makeMeasureSpec(lp2.width, MeasureSpec.EXACTLY);
        height = MeasureSpec.makeMeasureSpec(lp2.height, MeasureSpec.EXACTLY);
        taskbar.measure(width, height);

        setMeasuredDimension(widthSize, pageContentHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A touch on an empty strip ends task mode.
            if (taskbar.getItemCount() == 0 && Launcher.isTaskMode()) {
                Launcher.setTaskMode(false);
            }

            // Stops a running fling so the finger holds the strip where it is.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            lastTouchX = x;

            this.touchDownX = x;
            this.touchDownY = y;

            if (currentPage >= 0) {
                if (!Launcher.isTaskMode()) {
                    moved = false;
                    this.postDelayed(longPressRunnable,
                            ViewConfiguration.getLongPressTimeout());
                }
                touchDownTime = System.currentTimeMillis();
                // Adds scrollX to turn the view x into taskbar coordinates, because the taskbar is
                // laid out from x 0 across all its pages.
                taskbar.handleTouchDown(x + getScrollX(), y);
            }

            break;

        case MotionEvent.ACTION_MOVE:
            // Follows the finger with no clamping, so the strip can be dragged past the ends. The
            // release clamps it through scrollToPage.
            scrollBy((int) (lastTouchX - x), 0);

            lastTouchX = x;

            if (currentPage >= 0 && !Launcher.isTaskMode() && !moved) {
                // A 20 px move on either axis counts as a drag, so the pending long press is
                // cancelled.
                if (Math.abs(ev.getX() - touchDownX) > 20
                        || Math.abs(ev.getY() - touchDownY) > 20) {
                    this.removeCallbacks(longPressRunnable);
                    moved = true;
                }
            }

            break;

        case MotionEvent.ACTION_UP:
            final VelocityTracker velocityTracker = this.velocityTracker;
            velocityTracker.computeCurrentVelocity(1000);
            int velocityX = (int) velocityTracker.getXVelocity();

            // A positive velocity means the finger moved right, which shows the previous page.
            if (velocityX > SWIPE_VELOCITY_THRESHOLD) {
                scrollToPage(currentPage - 1);
            } else if (velocityX < -SWIPE_VELOCITY_THRESHOLD) {
                scrollToPage(currentPage + 1);
            } else {
                snapToNearestPage();
            }

            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }

            touchState = 0;

            // This test reads currentPage after the scroll above changed it. A tap is under 500 ms
            // and under 20 px from the down point on both axes.
            if (currentPage >= 0) {
                if (System.currentTimeMillis() - touchDownTime < 500) {
                    if (Launcher.isTaskMode()) {
                        if (Math.abs(ev.getX() - touchDownX) < 20
                                && Math.abs(ev.getY() - touchDownY) < 20
                                && taskbar.removeSelected()) {
                            // The timer task runs on a java.util.Timer thread after
                            // animationDuration (300 ms). It is scheduled only when no bubble is
                            // already GONE after its removal animation.
                            if (taskbar.getAnimatingCount() == 0) {
                                Timer t = new Timer();
                                ScrollerMessageHandler h = new ScrollerMessageHandler(
                                        this, this, t);
                                ScrollTimerTask task = new ScrollTimerTask(this,
                                        h);
                                t.schedule(task, taskbar.animationDuration);
                            }
                        }
                    } else {
                        if (Math.abs(ev.getX() - touchDownX) < 20
                                && Math.abs(ev.getY() - touchDownY) < 20) {
                            taskbar.launchSelected();
                        }
                    }
                }
            }

            // Removed on every release, so a short tap never fires the long press.
            this.removeCallbacks(longPressRunnable);

            taskbar.clearPressed();
            break;

        // A cancel resets touch state but does not snap to a page or recycle the velocity tracker.
        case MotionEvent.ACTION_CANCEL:
            touchState = 0;
            this.removeCallbacks(longPressRunnable);
            taskbar.clearPressed();
            break;
        }
        return true;
    }

    /**
     * Mode 1 hides the widget bar; every other value shows it.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            setWidgetbarVisiable(false);
        } else {
            setWidgetbarVisiable(true);
        }
    }

    /**
     * Hue, saturation and value are each scaled by two thirds, so HSV (90, 0.6, 0.9) becomes (60,
     * 0.4, 0.6). Hue also moves. HSVToColor(float[]) returns an opaque color, so the gradient's
     * top is opaque even for a translucent background.
     */
    public void setTaskBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBackgroundColor(this.backgroundColor);

        float[] hsv = new float[3];
        Color.colorToHSV(backgroundColor, hsv);
        for (int i = 0; i < hsv.length; i++) {
            hsv[i] *= 0.66666667f;
        }

        gradientColor = Color.HSVToColor(hsv);
    }

    public void setWidgetMinHeight(int widgetMinHeight) {
        this.widgetMinHeight = widgetMinHeight;
    }

    /**
     * Hiding moves currentPage off -1 but does not scroll; the offset changes at the next
     * scrollToPage or scrollToCurrentPage. Showing leaves currentPage as it is.
     */
    public void setWidgetbarVisiable(boolean visiable) {
        if (visiable) {
            minPage = -1;
            widgetBar.setVisibility(View.VISIBLE);
        } else {
            minPage = 0;
            currentPage = currentPage < minPage ? minPage : currentPage;
            widgetBar.setVisibility(View.GONE);
        }
    }
}
