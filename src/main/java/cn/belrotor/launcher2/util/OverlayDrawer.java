package cn.belrotor.launcher2.util;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Something drawn over the Workspace that may also take its touches.
 */
public interface OverlayDrawer {
    /** Touch at (x, y) of the Workspace; true when the overlay used it. */
    boolean dispatchTouch(int x, int y, MotionEvent event);

    void draw(Canvas canvas);
}
