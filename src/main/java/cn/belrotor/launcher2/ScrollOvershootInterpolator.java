/*
 * An overshoot easing curve whose strength setVelocity derives from fling speed; the constructor
 * starts at tension 2, and reset sets it to 0.
 */
package cn.belrotor.launcher2;

import android.view.animation.Interpolator;

class ScrollOvershootInterpolator implements Interpolator {
    private static float baseTension;
    private static float maxTension;
    private float tension;

    static {
        baseTension = 2.0f;
        maxTension = 2.0f;
    }

    public ScrollOvershootInterpolator () {
        this.tension = baseTension;
    }

    public void reset() {
        this.tension = 0.0f;
    }

    /**
     * Speeds under 4000 give tension 0; faster ones scale linearly up to a cap of 2, so 6000 gives
     * 1.2 and 12000 gives 2.
     */
    public void setVelocity(float velocity) {
        velocity = Math.abs(velocity);
        if(velocity < 4000.0f) {
            this.tension = 0.0f;
        } else {
            this.tension = velocity / 5000.0f;
            if(this.tension > maxTension) {
                this.tension = maxTension;
            }
        }
    }

    @Override
    public float getInterpolation(float input) {
        // With t = input - 1, the curve runs from 0 to 1, and any positive tension lifts it past 1
        // before it settles.
        input -= 1.0f;
        return input * input * ((1.0f + this.tension) * input + this.tension) + 1.0f;
    }
}
