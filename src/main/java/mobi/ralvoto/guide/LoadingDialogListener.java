package mobi.ralvoto.guide;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the loading dialog does what back on the guide does: closes the dialog and goes on to
 * the target.
 */
class LoadingDialogListener implements DialogInterface.OnKeyListener {
	final Guide_Activity activity;
	LoadingDialogListener(Guide_Activity activity) {
		this.activity = activity;
	}
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			dialog.cancel();
			activity.openTarget();
		}
		return true;
	}
}
