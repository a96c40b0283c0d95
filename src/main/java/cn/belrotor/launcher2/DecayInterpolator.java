/*
 * Maps animation progress onto a decaying curve, normalized so input 0 gives 0 and input 1 gives
 * 1.
 */
package cn.belrotor.launcher2;

import android.animation.TimeInterpolator;

public class DecayInterpolator implements TimeInterpolator {
		private float factor;

		public DecayInterpolator(float factor) {
			this.factor = factor;
		}

		@Override
		public float getInterpolation(float input) {
			// With factor 1, input 0.5 gives (1 - 1/1.5) / (1 - 1/2) ≈ 0.667, so the output runs
			// ahead early and slows toward the end.
			return (1.0f - factor / (factor + input)) / (1.0f - factor / (factor + 1));
		}
	}
