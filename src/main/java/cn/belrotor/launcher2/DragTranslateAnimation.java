/*
 * Animates a drop by moving the drag anchor instead of transforming the view. Each frame computes
 * a point, stores it in the anchor and requests layout of the given view. The Transformation is
 * left untouched, so the view's matrix stays as it is.
 */
package cn.belrotor.launcher2;

import android.graphics.Point;
import android.view.View;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class DragTranslateAnimation extends TranslateAnimation {

    private DragAnchor anchor;
    
    private View view;
    
    private int curX;
    
    private int curY;
    
    final DragLayer layer;
    
    private float fromX;
    
    private float toX;
    
    private float fromY;
    
    private float toY;
    
    private Point startPoint = new Point();
    
    public DragTranslateAnimation(DragLayer layer, View view,
            float fromXDelta, float toXDelta, float fromYDelta,
            float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        this.layer = layer;
        this.view = view;
        this.anchor = layer.dragController.getAnchor();
        this.fromX = fromXDelta;
        this.toX = toXDelta;
        this.fromY = fromYDelta;
        this.toY = toYDelta;
        // getPosition returns the anchor's live Point, which every frame overwrites, so its start
        // value is copied here.
        Point startPoint = this.anchor.getPosition();
        this.startPoint.x = startPoint.x;
        this.startPoint.y = startPoint.y;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Moves against the delta. For example, a start x of 100 with toX minus fromX of 40 gives
        // 80 at time 0.5 and 60 at the end.
        curX = startPoint.x - (int)((toX - fromX) * interpolatedTime);
        curY = startPoint.y - (int)((toY - fromY) * interpolatedTime);
        anchor.setPosition(curX, curY);
        view.requestLayout();
    }
}
