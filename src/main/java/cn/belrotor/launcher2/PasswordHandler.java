/*
 * Runs the two-step password setup of SetIPhoneLockPasswordActivity from messages with what 100
 * that carry the typed password. The first entry is stored and the prompt switches to
 * confirmation. A matching second entry is saved; a mismatch shows an error toast and starts over
 * at the first step. Other message codes are ignored.
 */
package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;

import mobi.ralvoto.launcher7hdpro.R;

class PasswordHandler extends Handler {
	final SetIPhoneLockPasswordActivity activity;

	PasswordHandler(SetIPhoneLockPasswordActivity setIPhoneLockPasswordActivity) {
		this.activity = setIPhoneLockPasswordActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			String PassWord = (String) msg.obj;
			if (PasswordStage.EnterPassword == activity.stage) {
				activity.stage = PasswordStage.ConfirPassword;
				activity.firstPassword = PassWord;
				activity.promptView
						.setText(R.string.settings_lock_password_confirmnew);
				activity.passwordInput.reset();
			} else if (PasswordStage.ConfirPassword == activity.stage) {
				if (PassWord.equals(activity.firstPassword)) {
					activity.savePassword();
				} else {
					activity.stage = PasswordStage.EnterPassword;
					activity.errorToast
							.setText(R.string.settings_lock_password_confirm_error);
					activity.errorToast.cancel();
					activity.errorToast.show();
					activity.promptView
							.setText(R.string.settings_lock_password_new);
					activity.passwordInput.reset();
				}
			}
			break;
		}
	}
}
