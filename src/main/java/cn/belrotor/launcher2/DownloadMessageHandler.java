/*
 * Turns messages from the APK downloader into DownloadTask state changes and listener callbacks on
 * the handler's thread. Each case updates the owner's shared fields (totalSize, progress, state)
 * and then notifies the listener. Completion starts installation; later codes mark the item
 * installed and may open the URL in a browser or remove the download. owner.listener is called
 * without a null check, so a listener has to be set before messages arrive.
 */
package cn.belrotor.launcher2;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.belrotor.launcher2.util.LogUtils;

class DownloadMessageHandler implements Handler.Callback {
	final DownloadTask owner;

	DownloadMessageHandler(DownloadTask downloadTask) {
		this.owner = downloadTask;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Intent intent;
		switch (msg.what) {
		case 2:
			// total size reported
			owner.totalSize = msg.getData().getInt(
					"MSG_DOWNLOAD_DATA_KEY_DATA");
			owner.listener.onStateChanged(owner.itemInfo,
					owner.state);
			break;
		case 1:
			// progress reported
			owner.progress = msg
					.getData()
					.getInt("MSG_DOWNLOAD_DATA_KEY_PROCESS");
			owner.listener.onProgressChanged(owner.itemInfo,
					(int) (((float) owner.progress / (float) owner.totalSize) * 100f));
			owner.listener.onStateChanged(owner.itemInfo,
					owner.state);
			break;
		case 3:
			// download complete, hand the file over for installation
			msg.getData().getInt(
					"MSG_DOWNLOAD_DATA_KEY_STATUS");
			owner.state = DownloadTask.STATE_INSTALL;
			// Reports 101, one above what a full percentage gives, together with the install
			// state.
			owner.listener.onProgressChanged(owner.itemInfo, 101);
			owner.listener.onStateChanged(owner.itemInfo,
					owner.state);

			// The file to install is named by the message, not rebuilt from the task's own path.
			owner.downloader.installApk(
					msg.getData().getString("MSG_DOWNLOAD_DATA_FILENAME"));
			// Only a Launcher context has an open folder to close; other contexts skip this step.
			if (owner.context instanceof Launcher) {
				((Launcher) owner.context).closeOpenFolder();
			}

			break;
		case 4:
			owner.listener.onStateChanged(owner.itemInfo,
					owner.state);
			break;
		case 5:
			// total size and progress reported together
			owner.totalSize = msg
					.getData()
					.getInt("MSG_DOWNLOAD_DATA_KEY_DATA");
			owner.progress = msg
					.getData()
					.getInt("MSG_DOWNLOAD_DATA_KEY_PROCESS");
			owner.listener.onProgressChanged(owner.itemInfo,
					(int) (((float) owner.progress / (float) owner.totalSize) * 100f));
			owner.listener.onStateChanged(owner.itemInfo,
					owner.state);
			break;
		case 6:
			// Codes 6 and 7 both end the task as installed with no further work.
			owner.state = DownloadTask.STATE_INSTALLED;
			owner.listener.onStateChanged(owner.itemInfo,
					owner.state);
			break;
		case 7:
			owner.state = DownloadTask.STATE_INSTALLED;
			owner.listener.onStateChanged(owner.itemInfo,
					owner.state);
			break;
		case 8:
			// open the download URL in a browser instead
			owner.state = DownloadTask.STATE_INSTALLED;
			owner.listener.onStateChanged(owner.itemInfo,
					owner.state);
			
			// A URL that cannot be parsed or opened is logged and swallowed, so the installed
			// state set above still stands.
			try {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(owner.downloadUrl));
				owner.context.startActivity(intent);
			} catch (Exception e) {
				LogUtils.logWarnWithThrowable("DownloadMessageHandler", "Unable to open download url in browser", e);
			}
			
			break;
		case 9:
			owner.state = DownloadTask.STATE_INSTALLED;
			owner.listener.onStateChanged(owner.itemInfo,
					owner.state);
			
			// The download to remove is identified by the URL carried in the message.
			owner.downloader.removeDownload(
					msg.getData().getString("MSG_DOWNLOAD_DATA_URL")
			);
			break;
		default:
			break;
		}

		// Returning false lets the Handler's own handleMessage run too; a plain Handler built
		// around this callback does nothing more.
		return false;
	}
}
