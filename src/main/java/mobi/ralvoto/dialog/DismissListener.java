package mobi.ralvoto.dialog;

import android.content.DialogInterface;

/**
 * Default dismiss listener: nothing more to release than DialogDismissListener does.
 */
class DismissListener implements DialogInterface.OnDismissListener {
	final DialogBuilder2 builder;

	DismissListener(DialogBuilder2 builder) {
		this.builder = builder;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
