/*
 * Reacts to pattern-drawing events for SetLockPatternActivity, reading and changing the activity's
 * stage, chosen pattern and header/footer views directly. A first drawing of at least four cells
 * is stored as the chosen pattern, and a second drawing is compared with it to confirm or reject.
 * Starting or clearing a drawing cancels any pending clear-pattern callback, so an old timeout
 * doesn't wipe the new input.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;
import java.util.List;

import cn.belrotor.launcher2.util.PatternListener;
import mobi.ralvoto.launcher7hdpro.R;

class LockPatternListener implements PatternListener {
	final SetLockPatternActivity activity;

	LockPatternListener(SetLockPatternActivity a) {
		this.activity = a;
	}

	/**
	 * Show the recording message while a pattern is being drawn.
	 */
	private void showRecordingInProgress() {
		activity.headerText
				.setText(R.string.lockpattern_recording_inprogress);
		activity.footerText.setText("");
		activity.footerLeftButton.setEnabled(false);
		activity.footerRightButton.setEnabled(false);
	}

	@Override
	public void onPatternStart() {
		activity.lockPatternView.removeCallbacks(activity.clearPatternRunnable);
		showRecordingInProgress();
	}

	@Override
	public void onPatternCleared() {
		activity.lockPatternView.removeCallbacks(activity.clearPatternRunnable);
	}

	@Override
	public void onPatternCellAdded(List pattern) {
	}

	@Override
	public void onPatternDetected(List pattern) {
		if (activity.uiStage == PatternStage.NeedToConfirm
				|| activity.uiStage == PatternStage.ConfirmWrong) {
			// The confirmation stages require a stored first pattern; reaching them without one is
			// treated as a programming error.
			if (activity.chosenPattern == null) {
				throw new IllegalStateException(
						"null chosen pattern in stage 'need to confirm");
			}
			if (activity.chosenPattern.equals(pattern)) {
				activity.updateStage(PatternStage.ChoiceConfirmed);
			} else {
				activity.updateStage(PatternStage.ConfirmWrong);
			}
		} else if (activity.uiStage == PatternStage.Introduction
				|| activity.uiStage == PatternStage.ChoiceTooShort) {
			// Three or fewer cells keeps the user in the too-short stage. Four or more is copied
			// into a new list, so later changes to the caller's list don't alter the stored
			// choice.
			if (pattern.size() < 4) {
				activity.updateStage(PatternStage.ChoiceTooShort);
			} else {
				activity.chosenPattern = new ArrayList(pattern);
				activity.updateStage(PatternStage.FirstChoiceValid);
			}
		} else {
			throw new IllegalStateException("Unexpected stage "
					+ activity.uiStage + " when "
					+ "entering the pattern.");
		}
	}
}
