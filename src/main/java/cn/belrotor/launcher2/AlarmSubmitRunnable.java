/*
 * Fetches notices newer than the highest stored id, saves any it gets, then posts message 3 so the
 * service counts a finished attempt.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

import cn.belrotor.launcher2.hub.NoticeManager;
import cn.belrotor.report.DeviceInfo;

class AlarmSubmitRunnable implements Runnable {
    final UDAlarmSubmitService service;

    AlarmSubmitRunnable(UDAlarmSubmitService uDAlarmSubmitService) {
        service = uDAlarmSubmitService;
    }

    public void run() {
        try {
            NoticeManager noticeManager = new NoticeManager(service);
            ArrayList notices = DeviceInfo.fetchNotices(service, noticeManager.getMaxId());
            if (notices.size() > 0) {
                noticeManager.saveNotes(notices);
            }
            // If the fetch or the save throws, the catch swallows it and message 3 is never sent.
            this.service.handler.sendEmptyMessageDelayed(3, 500);
        } catch (Exception e) {
        }
    }
}
