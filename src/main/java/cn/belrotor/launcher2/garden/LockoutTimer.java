/*
 * Countdown that runs the pattern lockout for GardenGuardView, showing the remaining whole seconds
 * as a toast on each tick. When it finishes, it clears the failure count and returns the view to
 * the unlock prompt.
 */
package cn.belrotor.launcher2.garden;

import android.os.CountDownTimer;
import android.widget.Toast;

import mobi.ralvoto.launcher7hdpro.R;

class LockoutTimer extends CountDownTimer {

    final GardenGuardView guardView;

    LockoutTimer(GardenGuardView guardView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.guardView = guardView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4999 ms remaining shows as 4.
        final int secondsCountdown = (int) (millisUntilFinished / 1000);
        Toast.makeText(guardView.context, guardView.context.getString(
                R.string.lockpattern_too_many_failed_confirmation_attempts_footer,
                secondsCountdown), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        guardView.attempts = 0;
        guardView.showState(UnlockStage.NeedToUnlock);
    }
}
