package mobi.ralvoto.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.ralvoto.dialogs.DownloadManager;

/**
 * Passes the code of a clicked Request on to DownloadManager's handler.
 */
public class TaskReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadManager.getInstance(context).sendMessage(intent.getIntExtra("what", 0),
				intent.getIntExtra("arg1", 0), intent.getIntExtra("arg2", 0));
	}
}
