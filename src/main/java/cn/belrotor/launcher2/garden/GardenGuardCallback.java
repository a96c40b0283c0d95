/*
 * Turns pattern-view gesture events into GardenGuardView state changes. Starting or clearing a
 * pattern cancels the pending reset posted on the pattern view. A detected pattern is checked
 * against settings and then dismisses the guard, starts a lockout, or shows the wrong state and
 * schedules a reset.
 */
package cn.belrotor.launcher2.garden;

import cn.belrotor.launcher2.util.PatternListener;

import java.util.List;

/**
 * 手势解锁的回调
 */
class GardenGuardCallback implements PatternListener {

    final GardenGuardView guardView;

    GardenGuardCallback(GardenGuardView guardView) {
        this.guardView = guardView;
    }

    @Override
    public void onPatternStart() {
        guardView.patternView.removeCallbacks(guardView.resetRunnable);
        guardView.toast.cancel();
    }

    @Override
    public void onPatternCleared() {
        guardView.patternView.removeCallbacks(guardView.resetRunnable);
    }

    @Override
    public void onPatternDetected(List pattern) {
        // A correct pattern clears the failure count even when no listener is set.
        if (guardView.settings.checkPattern(pattern)) {
            guardView.attempts = 0;
            if (guardView.listener != null) {
                guardView.listener.dismissGuard();
                guardView.toast.cancel();
            }
        } else if (pattern.size() >= 3 &&
                ++guardView.attempts >= 5) {
            // Reached on the fifth counted failure; patterns under 3 cells never increment
            // attempts and fall to the wrong-state branch.
            long lockoutTime = guardView.settings.getLockoutTime();
            guardView.startLockout(lockoutTime);
        } else {
            guardView.showState(UnlockStage.NeedToUnlockWrong);
            guardView.resetPatternDelayed();
        }
    }

    @Override
    public void onPatternCellAdded(List pattern) {

    }
}
