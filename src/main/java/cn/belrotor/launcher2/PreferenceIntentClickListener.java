/*
 * Launches the intent of the preference given at construction, not of the clicked one, and returns
 * true so the click counts as handled.
 */
package cn.belrotor.launcher2;

import android.preference.Preference;

class PreferenceIntentClickListener implements Preference.OnPreferenceClickListener {
	final Settings settings;
	final Preference preference;

	PreferenceIntentClickListener(Settings settings, Preference preference) {
		this.settings = settings;
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceClick(Preference p) {
		settings.startActivity(this.preference.getIntent());
		return true;
	}
}
