/*
 * Rotates a view about its centre, moving linearly from fromDegrees to toDegrees as the
 * interpolated time goes from 0 to 1.
 */
package cn.belrotor.launcher2;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The edit-mode wobble: turns the view about its centre from one angle to another (degrees).
 */
public class BounceAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private float pivotX;
    private float pivotY;

    public BounceAnimation(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The pivot is set here because the view's size is known only at initialize; before that
        // it is (0, 0).
        pivotX = width / 2f;
        pivotY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, from -2 to 2 at time 0.25 gives -2 + 4 * 0.25 = -1 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        t.getMatrix().setRotate(degrees, pivotX, pivotY);
    }
}
