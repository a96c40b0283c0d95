/*
 * On click, resets lock slots 0 and 1, reports RESULT_OK to the caller and closes the settings
 * activity.
 */
package cn.belrotor.launcher2;

import android.preference.Preference;

class SaveLockSettingsListener implements Preference.OnPreferenceClickListener {
    final SettingsLockActivity activity;

    SaveLockSettingsListener(SettingsLockActivity settingsLockActivity) {
        activity = settingsLockActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        this.activity.lockManager.resetLock(0);
        this.activity.lockManager.resetLock(1);
        this.activity.setResult(-1);
        this.activity.finish();
        // Returning false lets the preference's default click handling run too.
        return false;
    }
}
