package mobi.ralvoto.dialogs;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Layouts of the message dialog: the frame with stacked or side-by-side buttons, and the message
 * content, plain or dimmed.
 */
public final class LayoutRes {
	public static final int defaultLayout = R.layout.message_dialog;
	public static final int alternateLayout = R.layout.message_dialog_alternate;
	public static final int plainLayout = R.layout.message_dialog_content;
	public static final int dimmedLayout = R.layout.message_dialog_content_dimmed;
}
