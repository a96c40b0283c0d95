/*
 * Horizontally paged ViewGroup that places screens side by side at multiples of the view width and
 * moves between them by dragging and snapping. Subclasses supply the screens through the abstract
 * accessors and learn of page changes through onCurrentScreenChanged. onInterceptTouchEvent takes
 * over a gesture once the finger passes the touch slop horizontally. onTouchEvent then moves a
 * target scrollPosition that computeScroll eases the real scroll toward each frame. On release,
 * snapToScreen drives the Scroller until computeScroll settles currentScreen. Only the current
 * screen is drawn while idle.
 */
package cn.belrotor.launcher2.garden;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.Toast;

import cn.belrotor.launcher2.CellLayout;
import cn.belrotor.launcher2.Workspace;
import cn.belrotor.launcher2.util.AppWidgetUtils;

import mobi.ralvoto.launcher7hdpro.R;

public abstract class ScrollContainer extends ViewGroup {

    // decay time factor for the rubber page effect
    private static final float scrollDecay = (float) (0.016 / Math.log(0.25));

    private int defaultScreen = 0;

    /**
     * Shared with scroller, so snapToScreen can set the overshoot for each snap before starting
     * the scroll.
     */
    private ScrollInterpolator scrollInterpolator;
    private Scroller scroller;
    private int minScreen = 0;
    /**
     * Index of the screen shown when idle; snapping and setCurrentScreen clamp it to
     * minScreen..getScreenCount()-1.
     */
    private int currentScreen = 0;
    /**
     * -1000 marks that no snap is in progress; any other value is the target of the running snap
     * and switches dispatchDraw to the two-screen path.
     */
    private int nextScreen = -1000;

    private float lastMotionX;
    private float lastMotionY;
    private VelocityTracker velocityTracker;

    private int touchSlop;
    private int maxFlingVelocity;
    // 用户滚屏的状态. 初始为不滚动, 滚动时为滚动.
    private static final int TOUCH_STATE_SCROLL = 1;
    /**
     * 0 is idle; TOUCH_STATE_SCROLL means a drag owns the gesture, or a touch landed while a snap
     * was still animating. GardenViewHandler reads it through getTouchState.
     */
    private int touchState = 0;

    /**
     * Pointer whose X drives the scroll; onSecondaryPointerUp replaces it when that finger lifts.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * True from ACTION_DOWN until the finger passes the slop or lifts; GardenViewHandler needs it
     * true to start a drag.
     */
    private boolean longPressPending = true;


    /**
     * Target scroll X in pixels set by the finger during a drag; computeScroll moves the real
     * scrollX toward it, which produces the rubber-page lag.
     */
    private float scrollPosition;

    /**
     * Seconds (nanoTime / 1e9) of the last scroll update; the decay step in computeScroll depends
     * on the time elapsed since then.
     */
    private float lastFrameTime;

    /**
     * Millis when the screen-limit toast last showed, used to show it at most once per 10 s.
     */
    private long lastToastTime = 0;

    public int getTouchState() {
        return touchState;
    }

    public boolean isLongPressPending() {
        return longPressPending;
    }

    public int getNextScreen() {
        return nextScreen;
    }

    public ScrollContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollContainer(Context context) {
        this(context, null);
    }

    public ScrollContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHapticFeedbackEnabled(false);
        init(context);
    }

    private void init(Context context) {
        scrollInterpolator = new ScrollInterpolator();
        scroller = new Scroller(context, scrollInterpolator);
        currentScreen = defaultScreen;

        // Called from the superclass constructor, so a subclass override runs before that
        // subclass's own field initialisers.
        onCurrentScreenChanged(currentScreen);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }



    public abstract int getScreenCount();
    
    public abstract int getMaxScreens();

    public abstract int getScreenIndex(View screen);

    public abstract View getScreenView(int index);

    protected abstract void onCurrentScreenChanged(int screen);

    /**
     * Hook for a touch that ended without a horizontal drag; receives the last touch position in
     * view coordinates.
     */
    protected void onScreenScrolled(int x, int y) {

    }

    /**
     * Hook called before a drag or snap with the two screen indices about to come into view; these
     * may fall outside the screen range, such as currentScreen - 1 at screen 0.
     */
    protected void prepareNeighbors(int leftIndex, int rightIndex) {

    }

    /**
     * Starts an animated scroll to whichScreen and returns the clamped target. It returns 0 when
     * the view has no width yet; nextScreen stays set, so computeScroll retries the snap once the
     * view is laid out.
     */
    public int snapToScreen(int whichScreen, int velocity, boolean settle) {
        // With 5 screens and minScreen 0, a request for 7 becomes 4 and -1 becomes 0.
        whichScreen = Math.max(minScreen, Math.min(whichScreen, getScreenCount() - 1));
        prepareNeighbors(currentScreen, whichScreen);
        nextScreen = whichScreen;
        final int width = getWidth();
        if (width == 0) {
            return 0;
        }
        int newX = whichScreen * width;
        final int delta = newX - getScrollX();
        if (!scroller.isFinished()) scroller.abortAnimation();
        // A settling snap takes its overshoot from the fling velocity; otherwise factor 0 gives a
        // plain ease-out.
        if (settle) {
            scrollInterpolator.setVelocity(velocity);
        } else {
            scrollInterpolator.reset();
        }
        // Integer division gives 400 ms per whole screen travelled: a 1.5-screen delta gives 400,
        // and a half-screen delta gives 0, which the floor below raises to 200.
        final int duration = Math.abs(delta) / width * 400;
        awakenScrollBars(duration < 200 ? 200 : duration);
        scroller.startScroll(getScrollX(), 0, delta, 0, duration < 200 ? 200 : duration);

        invalidate();
        return whichScreen;
    }

    /**
     * Overridable redraw request that computeScroll uses to keep the animation going.
     */
    protected void postRedraw() {
        postInvalidate();
    }

    /**
     * Keeps scrollPosition and the frame clock in step with direct scrolls, so the rubber easing
     * in computeScroll does not pull the view back toward an old target.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        scrollPosition = x;
        lastFrameTime = System.nanoTime() / 1e9f;
    }

    public boolean isScrollFinished() {
        return scroller.isFinished();
    }


    /**
     * Runs once per frame from the draw pass. In order of precedence, it advances a running
     * Scroller animation, settles a finished snap, or eases toward scrollPosition during a drag.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPosition = scroller.getCurrX();
            AppWidgetUtils.setScrollX(this, (int) scrollPosition);
            lastFrameTime = System.nanoTime() / 1e9f;
            AppWidgetUtils.setScrollY(this, scroller.getCurrY());

            postRedraw();
        } else if (nextScreen != -1000) {
            final int width = getWidth();
            if (width == 0) {
                return;
            }
            // If the finished animation did not end on the target, as when snapToScreen returned
            // early at width 0 or the width has since changed, a fresh snap starts instead of
            // settling.
            if (scroller.getFinalX() != nextScreen * width) {
                snapToScreen(nextScreen, 0, false);
                return;
            }
            // The screen comes from where the scroll actually stopped, truncated: scrollX 2160 at
            // width 1080 gives 2.
            nextScreen = getScrollX() / width;
            currentScreen = Math.max(minScreen, Math.min(nextScreen, getScreenCount() - 1));
            // The marker is cleared before the callback, so drawing returns to the single-screen
            // path.
            nextScreen = -1000;
            onCurrentScreenChanged(currentScreen);
        } else if (touchState == TOUCH_STATE_SCROLL) {
            //rubber page
            final float now = System.nanoTime() / 1e9f;
            // scrollDecay is negative, so ds < 1. Over one 16 ms frame, ds = 0.25, so 75% of the
            // gap to scrollPosition is covered per frame regardless of frame rate.
            final float ds = (float) Math.exp((now - lastFrameTime) / scrollDecay);
            final int scrollX = getScrollX();
            // With scrollPosition 500, scrollX 100 and one 16 ms frame, ds is 0.25 and the new
            // scrollX is 500 - 0.25 * 400 = 400.
            float decayedScrollPosition = scrollPosition - ds * (scrollPosition - scrollX);
            AppWidgetUtils.setScrollX(this, (int) decayedScrollPosition);
            lastFrameTime = now;
            // Redrawing continues until the view is within one pixel of the target.
            if (scrollPosition - scrollX > 1f || scrollPosition - scrollX < -1f) {
                postRedraw();
            }
        }
    }

    /**
     * dispatchDraw uses this when scrolled left of zero with a negative minScreen; singleScreen
     * draws just currentScreen.
     */
    protected void drawScreens(Canvas canvas, boolean singleScreen, long drawingTime) {
        final int screenCount = getScreenCount();
        if (singleScreen) {
            if (minScreen <= currentScreen &&
                    currentScreen < screenCount) {
                drawChild(canvas, getScreenView(currentScreen), drawingTime);
            }
        } else {
            final int width = getWidth();
            final int scrollX = getScrollX();
            int leftScreen;
            int rightScreen;

            // Integer division truncates toward zero, so negative scrolls need their own branch:
            // scrollX -300 at width 1080 gives rightScreen 0 and leftScreen -1.
            if (scrollX < 0) {
                rightScreen = scrollX / width;
                leftScreen = rightScreen - 1;
            } else {
                leftScreen = scrollX / width;
                rightScreen = leftScreen + 1;
            }

            if (minScreen <= leftScreen &&
                    leftScreen < screenCount) {
                drawChild(canvas, getScreenView(leftScreen), drawingTime);
            }

            if (minScreen <= rightScreen &&
                    rightScreen < screenCount) {
                drawChild(canvas, getScreenView(rightScreen), drawingTime);
            }
        }
    }

    /**
     * Draws only currentScreen while idle (no drag and no snap), and the two screens straddling
     * scrollX otherwise.
     */
    @Override
    protected void dispatchDraw(Canvas canvas){

        boolean fastDraw = touchState != TOUCH_STATE_SCROLL && nextScreen == -1000;
        final long drawingTime = getDrawingTime();
        if (getScrollX() < 0 && minScreen < 0) {
            drawScreens(canvas, fastDraw, drawingTime);
        } else {
            final int screenCount = getScreenCount();

            if (fastDraw) {
                if (minScreen <= currentScreen && currentScreen < screenCount) {
                    drawChild(canvas, getScreenView(currentScreen), drawingTime);
                }
            } else {
                final int width = getWidth();
                // scrollX 1620 at width 1080 gives position 1.5, so screens 1 and 2 are drawn; at
                // exactly 1080, only screen 1 is drawn.
                final float screenPosition = (float) getScrollX() / width;
                final int leftScreen = (int) screenPosition;
                final int rightScreen = leftScreen + 1;
                if (minScreen <= leftScreen && leftScreen < screenCount) {
                    drawChild(canvas, getScreenView(leftScreen), drawingTime);
                }
                if (minScreen <= screenPosition && screenPosition != leftScreen && rightScreen < screenCount) {
                    // This allows for 2 screens to be visible at once, but only during scrolling
                    drawChild(canvas, getScreenView(rightScreen), drawingTime);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){

    }

    /**
     * Removing a screen at or left of the current one shifts the index down by one. The index then
     * points at the same screen, or at its left neighbour when the current screen itself is
     * removed. The callback fires even when the index is unchanged.
     */
    public void removeScreen(int which) {
        View child = getScreenView(which);
        removeView(child);
        if (which <= currentScreen && currentScreen > 0) {
            currentScreen = currentScreen - 1;
        }
        onCurrentScreenChanged(currentScreen);
    }

    /**
     * Resets every CellLayout screen except the current one; with a single screen (count 0),
     * nothing is reset.
     */
    protected void clearNonCurrentScreens() {
        final int count = getScreenCount() - 1;
        if (count > 0) {
            for (int i = 0; i <= count; i++) {
                if (i != currentScreen) {
                    View screenView = getScreenView(i);
                    if (screenView instanceof CellLayout) {
                        ((CellLayout) screenView).resetState();
                    }
                }
            }
        }
    }

    /**
     * Returning true hands the rest of the gesture to onTouchEvent. That happens once a drag is
     * under way, or at ACTION_DOWN while a snap is still animating, so the finger can catch the
     * moving page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        // Once a drag has started, moves are claimed without further tracking.
        if ((action == MotionEvent.ACTION_MOVE) &&
                (touchState != 0)) {
            return true;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);


        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {


                // Bit 8 is set on down and cleared on UP or CANCEL.
                Workspace.flags |= 8;
                final float x = ev.getX();
                final float y = ev.getY();

                lastMotionX = x;
                lastMotionY = y;
                activePointerId = ev.getPointerId(0);
                longPressPending = true;

                touchState = scroller.isFinished() ? 0 : TOUCH_STATE_SCROLL;
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                final int xDiff = (int) Math.abs(x - lastMotionX);
                // yDiff is signed, so only upward finger movement (y decreasing) beyond the slop
                // counts as yMoved.
                final int yDiff = (int) (lastMotionY - y);

                final boolean xMoved = xDiff > touchSlop;
                boolean yMoved = yDiff > touchSlop;

                if (xMoved || yMoved) {

                    if (xMoved) {
                        // Scroll if the user moved far enough along the X axis
                        if (isScrollFinished()) {

                            // A drag starts only when no snap is animating; scrollPosition is
                            // reseeded from the real scroll, so easing begins where the page
                            // already is.
                            touchState = TOUCH_STATE_SCROLL;
                            lastMotionX = x;
                            scrollPosition = getScrollX();
                            lastFrameTime = System.nanoTime() / 1e9f;
                            prepareNeighbors(currentScreen - 1, currentScreen + 1);
                        }
                    }

                    // Movement past the slop on either axis cancels the pending long press on the
                    // current screen.
                    if (longPressPending) {
                        longPressPending = false;
                        View view = getScreenView(currentScreen);
                        if (view != null) view.cancelLongPress();
                    }
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release the drag
                Workspace.flags &= ~8;
                // A touch that never became a drag is reported through onScreenScrolled with its
                // last coordinates.
                if (touchState != TOUCH_STATE_SCROLL)
                    onScreenScrolled((int) lastMotionX, (int) lastMotionY);
                clearNonCurrentScreens();
                touchState = 0;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                longPressPending = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        return touchState != 0;
    }

    /**
     * Always consumes the event. During a drag, moves change only scrollPosition, and the
     * invalidate lets computeScroll move the real scroll toward it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);


        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                if (!scroller.isFinished()) {
                    // Stops a running snap so the finger takes over the page.
                    scroller.abortAnimation();
                }

                lastMotionX = event.getX();
                activePointerId = event.getPointerId(0);

                if (touchState == TOUCH_STATE_SCROLL) {
                    prepareNeighbors(currentScreen - 1, currentScreen + 1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_STATE_SCROLL) {
                    // Scroll to follow the motion event
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    final float x1 = event.getX(pointerIndex);
                    final float deltaX = lastMotionX - x1;

                    lastMotionX = x1;

                    // rubber page effect
                    if (deltaX < 0) {
                        float beyond = 0.0f;
                        // When dragging toward lower scroll values, beyond is the distance to the
                        // edge at minScreen * width, negative while inside. Inside, the move is
                        // applied but stops at the edge; past it, moves count half. Example with
                        // the edge at 0: scrollPosition 30 and deltaX -50 give 0; a further -50
                        // gives -25.
                        beyond = minScreen * getWidth() - scrollPosition;
                        if (beyond < 0.0f) {
                            scrollPosition += Math.max(beyond, deltaX);
                            lastFrameTime = System.nanoTime() / 1e9f;
                        } else {
                            scrollPosition += Math.min(beyond, deltaX) * .5f;
                            lastFrameTime = System.nanoTime() / 1e9f;
                        }
                    } else if (deltaX > 0) {
                        float beyond = 0.0f;
                        // Mirror of the left case, with the last child's right edge as the limit.
                        beyond = getChildAt(getChildCount() - 1).getRight()
                                - scrollPosition - getWidth();
                        if (beyond > 0.0f) {
                            scrollPosition += Math.min(beyond, deltaX);
                            lastFrameTime = System.nanoTime() / 1e9f;
                        } else {
                            scrollPosition += Math.max(beyond, deltaX) * .5f;
                            lastFrameTime = System.nanoTime() / 1e9f;
                        }
                    } else {
                        // deltaX 0 means no movement, so only the scroll bars are woken.
                        awakenScrollBars();
                    }

                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                Workspace.flags &= ~8;
                if (touchState != TOUCH_STATE_SCROLL) {
                    onScreenScrolled((int) lastMotionX, (int) lastMotionY);
                }

                if (touchState == TOUCH_STATE_SCROLL) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity in pixels per second, capped at the system maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
                    final int width = getWidth();
                    int scrollX = getScrollX();

                    // For a fling faster than 80 px/s, the finger's movement since the last MOVE
                    // is added to scrollX before a screen is chosen.
                    if (Math.abs(velocityX) > 80) {
                        final int pointerIndex = event.findPointerIndex(activePointerId);
                        if (pointerIndex != -1) {
                            final float finalX = event.getX(pointerIndex);
                            scrollX = (int) (scrollX + (lastMotionX - finalX));
                        }
                    }
                    // Truncation picks the screen whose left edge is at or before scrollX. A
                    // velocityX of 0 or less with a positive scroll steps to the next screen; a
                    // positive velocity steps back only when scrolled left of zero. Width 1080 and
                    // scrollX 1300 give screen 2 at velocity -500 or 0, and screen 1 at 500.
                    int whichScreen = scrollX / width;

                    if (velocityX > 0) {
                        if (getScrollX() < 0) {
                            whichScreen = (whichScreen - 1);
                        }
                    } else {
                        if (getScrollX() > 0) {
                            whichScreen = (whichScreen + 1);
                        }
                    }

                    snapToScreen(whichScreen, velocityX, true);


                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }

                }
                // Cleared after snapToScreen has set nextScreen, so drawing stays on the
                // two-screen path until computeScroll finishes the snap.
                touchState = 0;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_CANCEL:
                Workspace.flags &= ~8;
                touchState = 0;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * When the tracked finger lifts, tracking moves to pointer index 0, or to index 1 if index 0
     * lifted. The velocity history is cleared, so the fling is measured from the new finger only.
     */
    public void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = ev.getX(newPointerIndex);
            lastMotionY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * Jumps without animation: stops any snap, clamps the index, notifies the subclass, then
     * scrolls to the screen's left edge; scrollTo also resets the rubber target.
     */
    protected void setCurrentScreen(int screen) {
        if (!scroller.isFinished()) scroller.abortAnimation();
        currentScreen = Math.max(minScreen, Math.min(screen, getScreenCount() - 1));
        onCurrentScreenChanged(currentScreen);
        scrollTo(currentScreen * getWidth(), 0);
        invalidate();
    }


    /**
     * Snaps offset screens from the screen holding view and returns true only when a snap starts.
     * A target at or past getMaxScreens shows the limit toast at most once per 10 s. A target
     * outside the existing screens, a snap still running, or a snap already headed to the target
     * does nothing.
     */
    public boolean moveViewByOffset(View view, int offset) {

        int index = getScreenIndex(view);

        if (index >= 0) {
            final int targetIndex = index + offset;
            if (targetIndex >= getMaxScreens()) {
                if (lastToastTime + 10000 < System.currentTimeMillis()) {


                    lastToastTime = System.currentTimeMillis();

                    Toast toast = Toast.makeText(getContext(), R.string.tips_max_screen_limit, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else
                if (targetIndex >= 0 && targetIndex >= 0 && targetIndex < getScreenCount() && scroller.isFinished() && (nextScreen == -1000 || nextScreen != targetIndex)) {
                    snapToScreen(targetIndex, 0, true);
                    return true;
                }

        }

        return false;
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    /**
     * A negative value allows scrolling left of zero, which dispatchDraw handles through
     * drawScreens; currentScreen is not re-clamped here.
     */
    public void setMinScreen(int minScreen) {
        this.minScreen = minScreen;
    }

}
