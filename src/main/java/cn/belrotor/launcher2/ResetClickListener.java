/*
 * Asks for confirmation before a reset by showing an OK/Cancel dialog whose buttons
 * ResetConfirmListener and ResetCancelListener handle. Nothing is reset here, and returning false
 * leaves the click unconsumed.
 */
package cn.belrotor.launcher2;

import android.app.AlertDialog;
import android.preference.Preference;

import mobi.ralvoto.launcher7hdpro.R;

class ResetClickListener implements Preference.OnPreferenceClickListener {
	final Settings settings;

	ResetClickListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference p) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				settings);
		builder.setTitle(R.string.settings_reset_title);
		builder.setMessage(settings
				.getString(R.string.settings_reset_tip));
		builder.setPositiveButton(settings.getString(R.string.ok),
				new ResetConfirmListener(this));
		builder.setNegativeButton(settings.getString(R.string.cancel),
				new ResetCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
		return false;
	}
}
