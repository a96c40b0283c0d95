package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Top layer of the home screen that shows the image of a dragged icon. The image is laid out at
 * the drag anchor, in the anchor's scaled size, centred on the dragged view's size.
 */
public class DragLayer extends FrameLayout {
    private static final int DROP_DURATION = 200;

    final Context context;
    DragController dragController;

    public DragLayer(Context context) {
        this(context, null);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.dragController = DragController.getInstance();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        DragAnchor anchor = dragController.getAnchor();
        View proxy = anchor.proxyView;
        if (proxy != null && proxy.getParent() == this) {
            Point p = anchor.getPosition();
            View dragView = dragController.getDragView();
            int w = anchor.getScaledWidth();
            int h = anchor.getScaledHeight();
            int l = p.x - (dragView != null ? (w - dragView.getWidth()) / 2 : 0);
            int t = p.y - (dragView != null ? (h - dragView.getHeight()) / 2 : 0);
            proxy.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            proxy.layout(l, t, l + w, t + h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A drag keeps the image where the finger took the icon: the anchor holds the down point
        // until startDrag measures the icon's offset from it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dragController.getAnchor().proxyView == null) {
            dragController.getAnchor().setPosition((int) ev.getX(), (int) ev.getY());
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void showDragImage(ImageView image) {
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setVisibility(VISIBLE);
        image.bringToFront();
        requestLayout();
        invalidate();
    }

    /** The image was swapped: it fades in over duration ms; full tells the whole icon is back. */
    public void updateDragImage(ImageView image, int duration, boolean full) {
        AlphaAnimation fade = new AlphaAnimation(full ? 0.7f : 0.5f, 1f);
        fade.setDuration(duration);
        image.startAnimation(fade);
        requestLayout();
    }

    /**
     * Starts moving the drag image from (x, y) of parent to the cell of dragView in parent, and
     * returns that animation so the caller can attach the drop to its end.
     */
    public AnimationSet createDropAnimation(View dragView, DragParent parent, int x, int y) {
        DragAnchor anchor = dragController.getAnchor();
        View proxy = anchor.proxyView;
        if (proxy == null) {
            return null;
        }
        Rect target = parent.computeDropRect(parent, dragView, x, y, true);
        int targetX = target != null ? target.left : dragView.getLeft();
        int targetY = target != null ? target.top : dragView.getTop() - ((View) parent).getScrollY();
        // The proxy is laid out at its natural size from here on.
        anchor.setBaseSize(dragView.getWidth(), dragView.getHeight());
        anchor.scale(1f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new DragTranslateAnimation(this, proxy, targetX - x, 0, targetY - y, 0));
        set.setDuration(DROP_DURATION);
        proxy.startAnimation(set);
        return set;
    }
}
