/*
 * Responds to every broadcast it receives, without checking the action, by releasing
 * SettingInfoLoader state and clearing the BitmapEffects cache.
 */
package cn.belrotor.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.belrotor.ioslikeui.SettingInfoLoader;
import cn.belrotor.launcher2.util.BitmapEffects;

public class LanguageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context cxt, Intent data) {
        SettingInfoLoader.release();
        BitmapEffects.clearCache();
    }

}
