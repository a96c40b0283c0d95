/*
 * Handles a tap on the pad-switch checkbox by inverting its checked state and then asking for
 * confirmation. ConfirmPadSwitchListener and DismissDialogListener receive this listener so they
 * can act on the checkbox and the settings screen.
 */
package cn.belrotor.launcher2;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import mobi.ralvoto.launcher7hdpro.R;

class PadSwitchClickListener implements Preference.OnPreferenceClickListener {
	final Settings settings;
	final CheckBoxPreference preference;

	PadSwitchClickListener(Settings settings, CheckBoxPreference preference) {
		this.settings = settings;
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceClick(Preference p) {
		// Inverting here undoes the change the click made, so the final value is left to the
		// dialog's buttons.
		this.preference.setChecked(!this.preference.isChecked());
		AlertDialog.Builder builder = new AlertDialog.Builder(
				settings);
		builder.setTitle(R.string.settings_pad_switch_title);
		builder.setMessage(settings
				.getString(R.string.settings_pad_switch_tips));
		builder.setPositiveButton(settings.getString(R.string.ok),
				new ConfirmPadSwitchListener(this));
		builder.setNegativeButton(settings.getString(R.string.cancel),
				new DismissDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();
		// Returning false leaves the click unconsumed.
		return false;
	}
}
