/*
 * Lays out children side by side, one page apart, and scrolls them by drag. Measuring sizes each
 * child from pageWidth, aspect and the height left under paddingTop, and layout centers it within
 * its page. Moves are taken from the children and clamped to the first and last page. On release
 * the Scroller animates to the nearest page, driven by computeScroll.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager of a theme's preview pages. Each child gets a page of pageWidth; the child is
 * aspect percent of the page wide, pageHeight tall (or as tall as the view allows), centered below
 * paddingTop. A drag moves the pages and release snaps to the nearest one.
 */
public class ThemePreviewGalleryView extends ViewGroup {
    private int pageWidth;
    private int pageHeight;
    private int paddingTop;
    private int aspect = 100;
    private final Scroller scroller;
    private float lastX;

    public ThemePreviewGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void setPageWidth(int width) {
        pageWidth = width;
        // Old offsets belong to the old page size, so scrolling restarts at the first page.
        scrollTo(0, 0);
        requestLayout();
    }

    public void setPaddingTop(int top) {
        paddingTop = top;
        requestLayout();
    }

    public void setAspect(int percent) {
        aspect = percent > 0 ? percent : 100;
        requestLayout();
    }

    public void setPageHeight(int height) {
        pageHeight = height;
        requestLayout();
    }

    private int page() {
        // Without an explicit page width, each page is as wide as the view.
        return pageWidth > 0 ? pageWidth : getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int pw = pageWidth > 0 ? pageWidth : w;
        // Example: pageHeight 900, view height 1000 and paddingTop 150 give min(900, 850) = 850.
        int ch = pageHeight > 0 ? Math.min(pageHeight, Math.max(0, h - paddingTop)) : Math.max(0, h - paddingTop);
        for (int i = 0; i < getChildCount(); i++) {
            // Example: a page of 600 and aspect 80 give children 480 wide.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(pw * aspect / 100, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pw = page();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With those numbers, child i starts at i * 600 + 60, centered in its page.
            int left = i * pw + (pw - child.getMeasuredWidth()) / 2;
            child.layout(left, paddingTop, left + child.getMeasuredWidth(), paddingTop + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The position is recorded here because, once a move is intercepted, onTouchEvent does not
        // see the down event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
        }
        // Taps reach the children; any move makes this view take the gesture.
        return ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Farthest scroll: three pages of 600 allow offsets from 0 to 1200.
        int max = Math.max(0, (getChildCount() - 1) * page());
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Touching during a snap stops it, so the pages follow the finger from where they are.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            lastX = ev.getX();
            return true;
        case MotionEvent.ACTION_MOVE:
            int x = getScrollX() + (int) (lastX - ev.getX());
            scrollTo(Math.max(0, Math.min(max, x)), 0);
            lastX = ev.getX();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            int pw = page();
            // Example: scrollX 950 with a page of 600 rounds 1.58 to page 2, giving target 1200,
            // animated over 300 ms.
            int target = pw > 0 ? Math.round((float) getScrollX() / pw) * pw : 0;
            target = Math.max(0, Math.min(max, target));
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
            invalidate();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
