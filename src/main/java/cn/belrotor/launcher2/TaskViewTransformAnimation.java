/*
 * Drives the task view's vertical offset and content alpha from the animation's progress, leaving
 * the Transformation unchanged.
 */
package cn.belrotor.launcher2;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Implements slide animation for task view.
 */
class TaskViewTransformAnimation extends Animation {
    private int direction;
    private int distance;
    final TaskView view;

    TaskViewTransformAnimation(TaskView view2) {
        view = view2;
    }

    /**
     * dest 1 runs the slide in reverse; any other value runs it forward over dist.
     */
    void setRange(int dest, int dist) {
        direction = dest;
        distance = dist;
    }

    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        int offset = (int) (((float) distance) * interpolatedTime);
        // With distance 200 at interpolatedTime 0.5, forward gives offset 100 and alpha 127, and
        // reverse gives offset 100 and alpha 128.
        int alpha = (int) (255.0f * interpolatedTime);
        if (direction == 1) {
            // vertical offset from max to min
            offset = distance - offset;
            alpha = 255 - alpha;
        }

        view.verticalOffset = offset;
        view.contentAlpha = alpha;
    }

    public boolean willChangeTransformationMatrix() {
        return false;
    }

    /**
     * Both report false because only fields on the view change, not the matrix or the bounds.
     */
    public boolean willChangeBounds() {
        return false;
    }
}
