/*
 * Selects lock type 0 and starts lock setup; the type is set before requestLockSetup runs, and
 * returning false keeps default click handling.
 */
package cn.belrotor.launcher2;

import android.preference.Preference;

class SetLockModeZeroListener implements Preference.OnPreferenceClickListener {
    final SettingsLockActivity activity;

    SetLockModeZeroListener(SettingsLockActivity settingsLockActivity) {
        activity = settingsLockActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        activity.lockType = 0;
        activity.requestLockSetup();
        return false;
    }
}
