/*
 * Builds a settings page with one list container that holds two switch rows, each wired to its own
 * callback, and a description below them.
 */
package cn.belrotor.launcher2.ui.ios;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.launcher2.ui.ios.cb.ShortcutEnableSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.ShortcutRepeatSwitchCb;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Whether other apps may add shortcuts to the home screen, and whether a shortcut may be added
 * twice (both read by InstallShortcutReceiver).
 */
public class ShortcutSettingsActivity extends AbsSettingsActivity {
    @Override
    protected void initContent() {
        setTitle(R.string.shortcut_settings_title);
        IosLikeListContainer list = new IosLikeListContainer(this);
        List items = new ArrayList();
        // The row keys shortcut_enable and shortcut_enable_repeat identify the two settings, and
        // each row gets its own callback instance.
        items.add(new SettingInfo("shortcut_enable", 0, null,
                getString(R.string.shortcut_settings_enable), new ShortcutEnableSwitchCb()));
        items.add(new SettingInfo("shortcut_enable_repeat", 0, null,
                getString(R.string.shortcut_settings_repeat), new ShortcutRepeatSwitchCb()));
        // The items are set before the container is added, so the list is complete when it first
        // appears.
        list.setItems(items);
        list.setDescription(getString(R.string.shortcut_settings_description));
        addView(list);
    }
}
