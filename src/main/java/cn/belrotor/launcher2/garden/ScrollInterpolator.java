/*
 * Overshoot interpolator for screen snapping whose tension comes from the fling velocity; factor 0
 * gives a plain cubic ease-out.
 */
package cn.belrotor.launcher2.garden;

import android.view.animation.Interpolator;

class ScrollInterpolator implements Interpolator {

    private static float initialFactor = 2.0f;
    private static float maxFactor = 2.0f;
    private float factor = initialFactor;

    public ScrollInterpolator() {
    }

    public void reset() {
        factor = 0.0f;
    }

    public void setVelocity(float velocity) {
        float v = Math.abs(velocity);
        if (v < 4000) {
            factor = 0.0f;
        } else {
            // Fast flings scale the tension linearly: 7500 px/s gives 1.5, and 10000 or more caps
            // it at 2.
            factor = v / 5000;
            if (factor > maxFactor) {
                factor = maxFactor;
            }

        }
    }



    @Override
    public float getInterpolation(float input) {
        input -= 1.0f;
        return input * input * ((factor + 1) * input + factor) + 1.0f;
    }
}
