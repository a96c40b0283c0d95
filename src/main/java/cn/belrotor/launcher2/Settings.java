package cn.belrotor.launcher2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import cn.belrotor.launcher2.ui.ios.AboutUsActivity;
import cn.belrotor.launcher2.ui.ios.HideAppSettingActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * The plain preference screen: icon sort mode, device (pad) mode, backup, restore and reset of
 * the home screen, and links to the other settings screens. Backup, restore and reset set flags
 * in "home_settings" ("settings_backup", "settings_restore", "settings_reset") for the launcher.
 */
public class Settings extends PreferenceActivity {
    /** Whether the label colour follows the wallpaper. */
    public static final String FONT_COLOR_AUTO = "font_color_auto";

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("home_settings");
        addPreferencesFromResource(R.xml.launcher_settings);
        prefs = getPreferenceManager().getSharedPreferences();

        findPreference("app_sort").setOnPreferenceClickListener(new SortModeClickListener(this));
        CheckBoxPreference padSwitch = (CheckBoxPreference) findPreference("pad_switch");
        padSwitch.setOnPreferenceClickListener(new PadSwitchClickListener(this, padSwitch));
        findPreference("settings_backup").setOnPreferenceClickListener(new BackupClickListener(this));
        findPreference("settings_restore").setOnPreferenceClickListener(new RestoreClickListener(this));
        findPreference("settings_reset").setOnPreferenceClickListener(new ResetClickListener(this));
        linkScreen("ios_settings", IosLikeSettingActivity.class);
        linkScreen("hide_app_settings", HideAppSettingActivity.class);
        linkScreen("about", AboutUsActivity.class);
    }

    private void linkScreen(String key, Class<?> screen) {
        Preference preference = findPreference(key);
        preference.setIntent(new Intent(this, screen));
        preference.setOnPreferenceClickListener(new PreferenceIntentClickListener(this, preference));
    }
}
