package mobi.ralvoto.dialogs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs DownloadManager's queued messages: 10007 an automatic check, 10008 a manual check with
 * popups, 10011 the end of a step, whose arg1 names the message to send next.
 */
class LifecycleHandler extends Handler {
	private final DownloadManager manager;

	LifecycleHandler(DownloadManager manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 10007:
			case 10008:
				manager.notifyCheckStarted();
				manager.check(msg.what == 10008);
				manager.notifyCheckFinished();
				break;
			case 10011:
				manager.notifyLifecycleListeners();
				if (msg.arg1 != 0) {
					manager.sendMessage(msg.arg1, 0, 0);
				}
				break;
		}
	}
}
