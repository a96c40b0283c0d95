/*
 * Translation-only animation that plays TranslateScaleAnimation's motion in reverse: the inverted
 * time starts at the end position and size and, at time 1, reaches zero offset. The size term
 * never scales the matrix; it only stretches the offset around the origin.
 */
package cn.belrotor.launcher2;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class InverseTranslateScaleAnimation extends Animation {
    float originX;
    float originY;
    float startX;
    float startY;
    float startSize;
    float endSize;
    float endX;
    float endY;
    public InverseTranslateScaleAnimation(float originX, float originY, float startX, float startY,
            float startSize, float endSize, float endX, float endY) {
        this.originX = originX;
        this.originY = originY;
        this.startX = startX;
        this.startY = startY;
        this.startSize = startSize;
        this.endSize = endSize;
        this.endX = endX;
        this.endY = endY;
    }
    /* (non-Javadoc)
     * @see android.view.animation.Animation#applyTransformation(float, android.view.animation.Transformation)
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix m = t.getMatrix();
        float interpolatedInverse = (1.0f - interpolatedTime);
        // The size moves from endSize at time 0 to startSize at time 1, and startSize must be
        // nonzero because rate divides by it.
        float size = ((endSize - startSize) * (interpolatedInverse)) + startSize;
        float rate = size / startSize;
        // With origin 0, startX 100, endX 50, and sizes 10 to 20, time 0 gives rate 2 and x = 100
        // + 50 = 150, while time 1 gives rate 1 and x = 0.
        float x = ((startX - originX)*(interpolatedInverse))
        + ((endX - originX)*(rate-1.0f)) ;
        float y = ((startY - originY)*(interpolatedInverse))
        + ((endY - originY)*(rate-1.0f)) ;
        
        m.setTranslate(
                x,
                y
                );
    }
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
