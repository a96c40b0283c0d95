/*
 * Clears the drawn pattern on the activity's view, then lets the activity react to the reset.
 */
package cn.belrotor.launcher2;

class ResetPatternRunnable implements Runnable {
	final SetLockPatternActivity activity;

	ResetPatternRunnable(SetLockPatternActivity a) {
		this.activity = a;
	}

	@Override
	public void run() {
		activity.lockPatternView.clearPattern();
		activity.onPatternReset();
	}
}
