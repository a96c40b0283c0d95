/*
 * Package-level copies of generated R ids, one constant each for the title, background, content,
 * message, icon and button row views.
 */
package mobi.ralvoto.dialogs;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * View ids in the message dialog layouts.
 */
public final class IdRes {
	public static final int titleId = R.id.dialog_title;
	public static final int backgroundId = R.id.dialog_background;
	public static final int contentId = R.id.dialog_content;
	public static final int messageId = R.id.dialog_message;
	public static final int iconId = R.id.dialog_icon;
	public static final int buttonLayoutId = R.id.dialog_buttons;
}
