/*
 * Turns mobile data on or off and reports its state, choosing a path by API level. From 9 up, the
 * ConnectivityManager fetched in the constructor is handed to AppWidgetUtils to toggle or query
 * data. Below 9, both enable and disable open the phone app's settings screen for the user to
 * switch it by hand, while the state query still goes through AppWidgetUtils.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import cn.belrotor.launcher2.PackageUtils;

import mobi.ralvoto.launcher7hdpro.R;

public class MobileDataHelper {
    ConnectivityManager connectivityManager;
    Context context;

    public MobileDataHelper(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void setMobileDataOn() {
        AppWidgetUtils.setMobileDataEnabled(connectivityManager, true);
    }

    private void openGprsSettings() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Explicit component com.android.phone/.Settings; if it cannot be started, a short toast
        // reports the failure instead of the exception escaping.
        intent.setClassName("com.android.phone", "com.android.phone.Settings");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.open_gprs_setting_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void openGprsSettingsLegacy() {
        openGprsSettings();
    }

    private boolean isMobileDataOnLegacy() {
        return isMobileDataOnNative();
    }

    private boolean isMobileDataOnNative() {
        return AppWidgetUtils.getMobileDataEnabled(connectivityManager);
    }

    private void setMobileDataOff() {
        AppWidgetUtils.setMobileDataEnabled(connectivityManager, false);
    }

    private void openGprsSettingsFallback() {
        openGprsSettings();
    }

    public void enableMobileData() {
        if (PackageUtils.getSdkVersion() < 9) {
            openGprsSettingsLegacy();
        } else {
            setMobileDataOn();
        }
    }

    public void disableMobileData() {
        if (PackageUtils.getSdkVersion() < 9) {
            openGprsSettingsFallback();
        } else {
            setMobileDataOff();
        }
    }

    public boolean isMobileDataEnabled() {
        // Both branches end in the same AppWidgetUtils query.
        return PackageUtils.getSdkVersion() < 9 ? isMobileDataOnLegacy() : isMobileDataOnNative();
    }

}
