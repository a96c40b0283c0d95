/*
 * Whenever the observed content changes, reads the screen brightness setting and posts it to the
 * given handler as message 1002, with the value in arg1.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

/**
 * Content observer for brightness, send brightness changed message.
 */
class BrightnessObserver extends ContentObserver {
    final SwitchbarLayout layout;
    private Context context;
    private Handler handler;

    public BrightnessObserver(SwitchbarLayout switchbarLayout, Context context, Handler handler) {
        // Passing the handler to super makes onChange arrive on that handler's thread.
        super(handler);
        layout = switchbarLayout;
        this.context = context;
        this.handler = handler;
    }

    public void onChange(boolean selfChange) {
        try {
            // getInt throws SettingNotFoundException when the setting is absent; the catch logs it
            // and no message is sent.
            int brightness = Settings.System.getInt(this.context.getContentResolver(), "screen_brightness");
            Message message = this.handler.obtainMessage();
            message.what = 1002;
            message.arg1 = brightness;
            this.handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
