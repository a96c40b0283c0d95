package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Handler, Ordinary Handler, update brightness mode, brightness
 * values and icons and pictures for each msg.
 */
class BrightnessHandler extends Handler {
    final SwitchbarLayout layout;

    BrightnessHandler(SwitchbarLayout switchbarLayout) {
        layout = switchbarLayout;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // Message 1001 carries the brightness mode in arg1; the icon is redrawn only when the
            // mode differs from the stored one.
            case 1001:
                if (layout.brightnessMode != message.arg1) {
                    layout.brightnessMode = message.arg1;
                    
                    // Mode 1 is automatic brightness and shows the auto icon; any other mode picks
                    // the icon from the stored brightness level.
                    if(layout.brightnessMode == 1) {
                        layout.iconViews[4].setImageResource(R.drawable.brightness_auto);
                    } else if(layout.brightness > 55 && layout.brightness < 200) {
                        layout.iconViews[4].setImageResource(R.drawable.brightness_high);
                    } else if(layout.brightness >= 200) {
                        layout.iconViews[4].setImageResource(R.drawable.brightness_highest);
                    } else {
                        layout.iconViews[4].setImageResource(R.drawable.brightness_low);
                    }
                }
                break;
            // Message 1002 carries the brightness in arg1. Automatic mode keeps the auto icon;
            // otherwise above 55 and below 200 shows high, 200 and up shows highest, and 55 or
            // less shows low, so 55 is low and 56 is high.
            case 1002:
                if (layout.brightness != message.arg1) {
                    layout.brightness = message.arg1;
                 
                    if(layout.brightnessMode == 1) {
                        layout.iconViews[4].setImageResource(R.drawable.brightness_auto);
                    } else if(layout.brightness > 55 && layout.brightness < 200) {
                        layout.iconViews[4].setImageResource(R.drawable.brightness_high);
                    } else if(layout.brightness >= 200) {
                        layout.iconViews[4].setImageResource(R.drawable.brightness_highest);
                    } else {
                        layout.iconViews[4].setImageResource(R.drawable.brightness_low);
                    }
                }
                break;
            default:
                break;
        }
    }
}
