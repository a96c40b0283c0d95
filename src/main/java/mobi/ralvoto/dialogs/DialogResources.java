package mobi.ralvoto.dialogs;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Default button labels of the message dialog.
 */
public final class DialogResources {
	public static final int positiveButton = R.string.dialog_ok;
	public static final int negativeButton = R.string.dialog_cancel;
}
