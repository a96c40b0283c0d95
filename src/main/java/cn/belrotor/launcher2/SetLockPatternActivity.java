/*
 * Walks the user through choosing a lock pattern as a small stage machine. onCreate wires the
 * pattern view and two footer buttons, and each change of screen goes through updateStage, which
 * records uiStage and resets the texts, buttons and input. The two error stages post a delayed
 * clear, whose run leads to onPatternReset returning to the matching retry stage. onClick reads
 * uiStage to retry, cancel, move to confirmation or save chosenPattern through lockPatternUtils.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.belrotor.launcher2.util.LockManager;
import cn.belrotor.launcher2.util.LockPatternUtils;
import cn.belrotor.launcher2.util.LockPatternView;
import cn.belrotor.launcher2.util.PatternDisplayMode;

import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Records a new lock pattern: drawn twice, at least four dots. RESULT_OK once it is saved.
 */
public class SetLockPatternActivity extends Activity implements View.OnClickListener {
    LockPatternView lockPatternView;
    TextView headerText;
    TextView footerText;
    Button footerLeftButton;
    Button footerRightButton;
    /**
     * onClick and onPatternReset pick the next stage from this value; updateStage is its only
     * shown writer.
     */
    PatternStage uiStage = PatternStage.Introduction;
    /**
     * Handed to savePattern on the final confirm and set to null when the user retries from
     * FirstChoiceValid.
     */
    List chosenPattern;
    /**
     * One shared instance, so postClearPattern and onDestroy can remove exactly the callback that
     * was posted.
     */
    final Runnable clearPatternRunnable = new ResetPatternRunnable(this);
    private LockPatternUtils lockPatternUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_lock_pattern);
        // Fetched before the view setup because the tactile-feedback flag below is read from it.
        lockPatternUtils = LockManager.fromIntent(this, getIntent());
        lockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
        headerText = (TextView) findViewById(R.id.headerText);
        footerText = (TextView) findViewById(R.id.footerText);
        footerLeftButton = (Button) findViewById(R.id.footerLeftButton);
        footerRightButton = (Button) findViewById(R.id.footerRightButton);
        lockPatternView.setOnPatternListener(new LockPatternListener(this));
        lockPatternView.setTactileFeedbackEnabled(lockPatternUtils.isTactileFeedbackEnabled());
        footerLeftButton.setOnClickListener(this);
        footerRightButton.setOnClickListener(this);
        updateStage(PatternStage.Introduction);
    }

    /**
     * Shows the texts and buttons of the stage.
     */
    void updateStage(PatternStage stage) {
        uiStage = stage;
        // Every stage starts from a blank footer, Correct display and enabled input; the cases
        // below override only what differs.
        footerText.setText("");
        lockPatternView.setDisplayMode(PatternDisplayMode.Correct);
        lockPatternView.enableInput();
        switch (stage) {
            case Introduction:
                headerText.setText(R.string.lockpattern_introduction);
                lockPatternView.clearPattern();
                setButtons(R.string.cancel, true, R.string.lockpattern_continue, false);
                break;
            case ChoiceTooShort:
                headerText.setText(R.string.lockpattern_too_short);
                // The two error stages keep the drawn pattern visible in Wrong mode and schedule
                // its clearing, which later calls onPatternReset.
                lockPatternView.setDisplayMode(PatternDisplayMode.Wrong);
                setButtons(R.string.cancel, true, R.string.lockpattern_continue, false);
                postClearPattern();
                break;
            case FirstChoiceValid:
                headerText.setText(R.string.lockpattern_recorded);
                // Input is locked so the recorded pattern stays as drawn, with Retry on the left
                // and an enabled Continue on the right.
                lockPatternView.disableInput();
                setButtons(R.string.lockpattern_retry, true, R.string.lockpattern_continue, true);
                break;
            case NeedToConfirm:
                headerText.setText(R.string.lockpattern_need_to_confirm);
                lockPatternView.clearPattern();
                setButtons(R.string.cancel, true, R.string.lockpattern_confirm, false);
                break;
            case ConfirmWrong:
                headerText.setText(R.string.lockpattern_confirm_wrong);
                lockPatternView.setDisplayMode(PatternDisplayMode.Wrong);
                setButtons(R.string.cancel, true, R.string.lockpattern_confirm, false);
                postClearPattern();
                break;
            case ChoiceConfirmed:
                headerText.setText(R.string.lockpattern_confirmed);
                lockPatternView.disableInput();
                // The right button is enabled only here and in FirstChoiceValid; in this stage
                // onClick saves the pattern.
                setButtons(R.string.cancel, true, R.string.lockpattern_confirm, true);
                break;
        }
    }

    private void setButtons(int leftText, boolean leftEnabled, int rightText, boolean rightEnabled) {
        footerLeftButton.setText(leftText);
        footerLeftButton.setEnabled(leftEnabled);
        footerRightButton.setText(rightText);
        footerRightButton.setEnabled(rightEnabled);
    }

    private void postClearPattern() {
        // Removing first keeps at most one pending clear, so a second error restarts the 2000 ms
        // wait instead of queuing a second reset.
        lockPatternView.removeCallbacks(clearPatternRunnable);
        lockPatternView.postDelayed(clearPatternRunnable, 2000);
    }

    /**
     * After a wrong pattern is cleared, asks for it again.
     */
    void onPatternReset() {
        // Any other stage is left unchanged, so a clear arriving after the user has moved to
        // another stage does nothing.
        if (uiStage == PatternStage.ChoiceTooShort) {
            updateStage(PatternStage.Introduction);
        } else if (uiStage == PatternStage.ConfirmWrong) {
            updateStage(PatternStage.NeedToConfirm);
        }
    }

    @Override
    public void onClick(View v) {
        // Left button: in FirstChoiceValid it is Retry and discards the first pattern; in every
        // other stage it cancels.
        if (v == footerLeftButton) {
            if (uiStage == PatternStage.FirstChoiceValid) {
                chosenPattern = null;
                updateStage(PatternStage.Introduction);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (v == footerRightButton) {
            if (uiStage == PatternStage.FirstChoiceValid) {
                updateStage(PatternStage.NeedToConfirm);
            } else if (uiStage == PatternStage.ChoiceConfirmed) {
                // RESULT_OK only when savePattern reports success; the activity finishes either
                // way.
                if (lockPatternUtils.savePattern(chosenPattern)) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending clear so it cannot call updateStage after the activity is destroyed.
        lockPatternView.removeCallbacks(clearPatternRunnable);
    }
}
