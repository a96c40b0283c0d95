/*
 * Selects lock type 1 and starts lock setup; the type is set before requestLockSetup runs, and
 * returning false keeps default click handling.
 */
package cn.belrotor.launcher2;

import android.preference.Preference;

class SetLockModeOneListener implements Preference.OnPreferenceClickListener {
    final SettingsLockActivity activity;

    SetLockModeOneListener(SettingsLockActivity settingsLockActivity) {
        activity = settingsLockActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        activity.lockType = 1;
        activity.requestLockSetup();
        return false;
    }
}
