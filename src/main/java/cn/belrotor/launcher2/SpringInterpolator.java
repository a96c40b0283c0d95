/*
 * Ease-out curve that can overshoot past 1 and settle back, with the overshoot set by tension.
 * Tension starts at 2.0 and is zeroed by reset.
 */
package cn.belrotor.launcher2;

import android.view.animation.Interpolator;

class SpringInterpolator implements Interpolator {
    
    private static float DEFAULT_TENSION = 2.0f;
    private static float MAX_TENSION = 2.0f;
    
    private float tension;

    public SpringInterpolator() {
        super();
        this.tension = DEFAULT_TENSION;
    }

    public void reset() {
        tension = 0;
    }

    public void updateFromVelocity(float v) {
        // Speeds under 4000 give no overshoot. Faster speeds give speed/5000 capped at 2, so 6000
        // gives 1.2 and 12000 gives 2.
        v = Math.abs(v);
        if (v < 4000) {
            tension = 0;
        } else {
            tension = v / 5000;
            if (tension > MAX_TENSION) tension = MAX_TENSION;
        }
    }

    @Override
    public float getInterpolation(float t) {
        float computedT = t - 1.0f;

        // With c = t - 1 the result is c²((T+1)c + T) + 1, so 0 maps to 0 and 1 maps to 1. T = 0
        // is a plain cubic ease-out, while T = 2 at t = 0.8 gives 1.056, an overshoot.
        return (float) ((computedT * computedT) * ((tension + 1) * computedT
                + tension) + 1.0f);
    }
}
