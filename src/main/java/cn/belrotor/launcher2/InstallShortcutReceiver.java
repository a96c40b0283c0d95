/*
 * Handles shortcut-install broadcasts by reading the shortcut name and target intent from the
 * extras and passing accepted requests to the running Launcher's installShortcut. Requests missing
 * a name or intent, or named like the ralvoto_home string, are ignored, as is everything when no
 * Launcher instance exists. When the Launcher recorded a request for the same component class
 * under a second ago, the shortcut is installed at once. Otherwise the ItemCache shortcut list is
 * scanned for a matching intent, and stored preferences decide whether to install and which
 * placement flag to pass.
 */
package cn.belrotor.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.BitmapEffects;

import java.util.ArrayList;

import mobi.ralvoto.launcher7hdpro.R;

public class InstallShortcutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context cxt, Intent data) {
        if (data != null && "com.android.launcher.action.INSTALL_SHORTCUT".equals(data.getAction())) {
            String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            
            if (name == null || intent == null)
                return;

            // An intent with no action gets ACTION_VIEW before the duplicate check below compares
            // it.
            if (intent.getAction() == null) {
                intent.setAction(Intent.ACTION_VIEW);
            }
            
            // A shortcut whose name equals the ralvoto_home string is dropped.
            if (name.equals(cxt.getString(R.string.ralvoto_home)))
                return;
            // A null launcher means nothing can place the shortcut, so the else branch drops the
            // broadcast.
            Launcher launcher = ((LauncherApplication)cxt.getApplicationContext()).getLauncher();
            
            if(launcher != null){
                // the launcher recorded a request for this component less than a second ago
                if (   (System.currentTimeMillis() - Launcher.lastShortcutRequestTime < 1000 )
                    && intent.getComponent() != null
                    && Launcher.lastShortcutRequestClass.equals(intent.getComponent().getClassName())){
                    // The third argument is false when a target index has been set (zero or more)
                    // and true when it is negative; both calls pass true as the fourth argument.
                    if(launcher.getTargetIndex() >= 0){
                        launcher.installShortcut(data,null,false, true);
                    }else{
                        launcher.installShortcut(data, null, true, true);
                    }
                    return;
                }
            }else{
                return;
            }

            // A null cache skips the duplicate scan, so duplicate stays false.
            ItemCache cache = ItemCache.getInstance(null);
            SettingsHelper settings = SettingsHelper.getInstance(cxt);
            SharedPreferences prefs = settings.getPreferences();
            
            boolean duplicate  = false;
            if (cache != null) {//check if shortcut already exist
                ArrayList<ItemInfo> shortcuts = cache.getShortcutInfos();
                if (shortcuts != null) {
                    for (ItemInfo info : shortcuts) {
                        if (BitmapEffects.intentsMatch(intent, info.getIntent())) {
                            duplicate = true;
                            break;
                        }
                    }
                }
            }
            //is the shortcut enabled in system settings
            boolean dupAble = prefs.getBoolean("shortcut_enable_repeat", true);
            // Example: with shortcut_enable_repeat false and a matching shortcut found, nothing is
            // installed; with defaults pos 0 and layerMode 3, the third argument is false.
            if (prefs.getBoolean("shortcut_enable", true) && (dupAble || !duplicate)) {
                int pos = prefs.getInt("shortcut_position", 0);
                int layerMode = prefs.getInt("widget_layer_mode", 3);
                launcher.installShortcut(data, null, pos == 0 && layerMode != 3, false);
            }
        }
    }

}
