/*
 * Counts messages 1, 2 and 3 sent to the submit service's handler as finished attempts, and stops
 * the service once three have arrived.
 */
package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;

class AlarmSubmitMessageCallback implements Handler.Callback {
    final UDAlarmSubmitService service;

    AlarmSubmitMessageCallback(UDAlarmSubmitService uDAlarmSubmitService) {
        service = uDAlarmSubmitService;
    }

    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
            case 2:
            case 3:
                service.retryCount++;
                if (service.retryCount >= 3) {
                    service.stopSelf();
                    break;
                }
        }
        // Returning false lets the handler's own handleMessage still run for every message.
        return false;
    }
}
