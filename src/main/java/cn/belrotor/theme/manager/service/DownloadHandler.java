package cn.belrotor.theme.manager.service;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the download progress arg1 on the service's notification (101 done, -999 or lower
 * failed) and stops the service once the download has ended.
 */
class DownloadHandler extends Handler {
    private final DownloadService service;

    DownloadHandler(DownloadService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (service.notifier == null) {
            return;
        }
        service.notifier.updateNotification(service.notificationId, msg.arg1);
        if (msg.arg1 >= 101 || msg.arg1 <= -999) {
            service.stopSelf();
        }
    }
}
