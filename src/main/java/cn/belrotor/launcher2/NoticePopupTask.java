package cn.belrotor.launcher2;

import java.util.List;

import cn.belrotor.launcher2.hub.NoticeManager;

/**
 * Shows the first unread notice of the list over the home screen (run on its thread).
 */
class NoticePopupTask implements Runnable {
    final Launcher launcher;
    final List notices;

    NoticePopupTask(Launcher launcher, List notices) {
        this.launcher = launcher;
        this.notices = notices;
    }

    public void run() {
        if (!launcher.isFinishing()) {
            new NoticeManager(launcher).showFirstPopup(notices, launcher);
        }
    }
}
