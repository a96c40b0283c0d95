package cn.belrotor.launcher2;

import android.app.Activity;

import cn.belrotor.launcher2.util.PatternDisplayMode;
import cn.belrotor.launcher2.util.PatternListener;

import java.util.List;

/**
 * Pattern check of the verify box: a match returns RESULT_OK with the launching intent; a
 * mismatch shows red and tells the user.
 */
class ApplockPatternListener implements PatternListener {
    final ApplockVerifyBox box;

    ApplockPatternListener(ApplockVerifyBox box) {
        this.box = box;
    }

    @Override
    public void onPatternStart() {
        box.toast.cancel();
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List pattern) {
    }

    @Override
    public void onPatternDetected(List pattern) {
        if (box.passwordChecker.checkPattern(pattern)) {
            box.setResult(Activity.RESULT_OK, box.getIntent());
            box.finish();
        } else {
            box.patternView.setDisplayMode(PatternDisplayMode.Wrong);
            box.toast.cancel();
            box.toast.show();
        }
    }
}
