package cn.belrotor.launcher2;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 缩放移动动画
 *
 */
public class TranslateScaleAnimation extends Animation {
    float originX;
    float originY;
    float startX;
    float startY;
    float startSize;
    float endSize;
    float endX;
    float endY;
    
    /**
     * 缩放移动动画
     * @param originX 原点X
     * @param originY 原点Y
     * @param startX 开始X
     * @param startY 开始Y
     * @param startSize 开始尺寸
     * @param endSize 结束尺寸
     * @param endX 结束X
     * @param endY 结束Y
     */
    public TranslateScaleAnimation(float originX, float originY, float startX, float startY,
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
        // Size moves linearly from startSize to endSize with the interpolated time.
        float size = ((endSize - startSize) * (interpolatedTime)) + startSize;
        // startSize must be nonzero, or rate becomes infinite or NaN. Example: startSize 10,
        // endSize 20 at time 0.5 gives size 15 and rate 1.5.
        float rate = size / startSize;
        // At time 0 rate is 1, so both terms are zero and the view starts where it is.
        float x = ((startX - originX)*(interpolatedTime))
        + ((endX - originX)*(rate-1.0f)) ;
        float y = ((startY - originY)*(interpolatedTime))
        + ((endY - originY)*(rate-1.0f)) ;
        
        // setTranslate replaces the whole matrix, so this animation only moves the view and never
        // scales it.
        m.setTranslate(
                x,
                y
                );
    }
    /* (non-Javadoc)
     * @see android.view.animation.Animation#initialize(int, int, int, int)
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
