/*
 * Builds and launches text dialogs for notices, date warnings and a series of numbered option
 * prompts. Each show method loads its strings through getResources, which defers to TrialManager,
 * often formats the app name into the message, and ends in the String overload of showTextDialog.
 * That overload has buildTipDialog put the message in an inflated tip layout sized to its text and
 * set the title and buttons on a DialogBuilder. showTip then passes the builder's params to TaskUI
 * and starts it. A button title id of 0 leaves that button out.
 */
package mobi.ralvoto.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.ralvoto.launcher7hdpro.R;
import mobi.ralvoto.dialog.DialogBuilder;
import mobi.ralvoto.dialogs.trial.TrialManager;
import mobi.ralvoto.utils.TaskUI;

public class DialogUtils {
	/**
	 * Shows the app-name notice with a single confirm button that has no listener.
	 */
	public static void showNotice(Context context) {
		String content = String.format(DialogUtils.getResources(context).getString(R.string.notice_message), TrialManager.getAppName(context));
		showTextDialog(context, DialogUtils.getResources(context).getString(R.string.notice_title), content, R.string.notice_confirm, null, 0, null);
	}

	/**
	 * Resolves the title and message ids to strings, then uses the String overload; the button ids
	 * stay ids and are resolved in buildTipDialog.
	 */
	public static void showTextDialog(Context context, int title, int content, int positiveButtonTitle, OnClickListener positive, int cancelButtonTitle, OnClickListener cancel) {
		showTextDialog(context, getResources(context).getString(title), getResources(context).getString(content), positiveButtonTitle, positive, cancelButtonTitle, cancel);
	}

	/**
	 * The listener goes in the cancel slot of showTextDialog, so it is set on the negative button,
	 * which exists only in the date branch. The confirm button gets no listener, and in the
	 * later-date branch the listener is not attached at all.
	 */
	public static void showDateNotice(Context context, OnClickListener positive) {
		String content = null;
		String title = null;
		int cancelButtonTitle = 0;
		Date now = TrialManager.getCurrentDate(context);
		// Dates before 2113-01-01 get the date warning with the current date shown
		if (now.before(new Date(2113 - 1900, 0, 1))) {
			// title briefly holds the message format, which is filled with the app name and the
			// formatted current date, before it is replaced by the real title.
			title = DialogUtils.getResources(context).getString(R.string.date_notice_message);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			content = String.format(title, TrialManager.getAppName(context), dateFormat.format(now));
			title = DialogUtils.getResources(context).getString(R.string.date_notice_title);
			cancelButtonTitle = R.string.date_notice_cancel;
		} else {
			content = String.format(DialogUtils.getResources(context).getString(R.string.notice_message), TrialManager.getAppName(context));
			title = DialogUtils.getResources(context).getString(R.string.notice_title);
		}
		DialogUtils.showTextDialog(context, title, content, R.string.notice_confirm, null, cancelButtonTitle, positive);
	}

	/**
	 * Same title and message as showSecondOptions; only the cancel label differs.
	 */
	public static void showFirstOptions(Context context, OnClickListener positive, OnClickListener cancel) {
		String content = String.format(DialogUtils.getResources(context).getString(R.string.first_options_message), TrialManager.getAppName(context));
		showTextDialog(context, DialogUtils.getResources(context).getString(R.string.first_options_title), content, R.string.options_confirm, positive, R.string.first_options_cancel, cancel);
	}

	public static void showTextDialog(Context context, String title, String content, int positiveButtonTitle, OnClickListener positive, int cancelButtonTitle, OnClickListener cancel) {
		DialogBuilder builder = buildTipDialog(context, title, content, positiveButtonTitle, positive, cancelButtonTitle, cancel);
		showTip(context, builder);
	}

	/**
	 * start is given only the context, so the builder's params reach TaskUI only through this
	 * earlier setParams call.
	 */
	public static void showTip(Context context, DialogBuilder builder) {
		TaskUI.setParams(builder.getParams());
		TaskUI.start(context);
	}

	/**
	 * Returns the builder without showing it; showTip does that. title becomes the builder's
	 * message line, while content goes in the custom view.
	 */
	public static DialogBuilder buildTipDialog(Context context, String title, String content, int positiveButtonTitle, OnClickListener positive, int cancelButtonTitle,
			OnClickListener cancel) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.tip, null, false);
		TextView contentTv = (TextView) contentView.findViewById(R.id.messagetip);
		contentTv.setText(content);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Landscape screens keep 90% of the width and portrait screens 95%: 1920 wide gives 1728,
		// and 1080 wide gives 1026.
		if (width > height) {
			width = (int) (width * 0.9f);
		} else {
			width = (int) (width * 0.95f);
		}
		// The text size in pixels stands in for the height of one line.
		int singleLineHeight = (int) contentTv.getTextSize();
		Paint p = new Paint();
		p.setTextSize(singleLineHeight);

		// Estimate the message height from its line count, capped at twelve lines
		int textWidth = (int) p.measureText(contentTv.getText().toString());
		// Five line heights are taken from the width as padding, and this must stay positive or
		// the division fails. The quotient is taken as a double, so ceil counts a partial last
		// line. Example: width 1026 and size 40 give a divisor of 826. textWidth 2000 gives 3 + 3
		// = 6 lines, or 240 px.
		int tvHeight = (int) (Math.ceil((double) textWidth / (width - singleLineHeight * 5)) + 3) * singleLineHeight;
		// With size 40, any estimate above 480 px is cut to 480.
		int customHeight = tvHeight > singleLineHeight * 12 ? singleLineHeight * 12 : tvHeight;

		// The content is centred and shown without an icon, with the custom view's height set to
		// the estimate.
		DialogBuilder pref = new DialogBuilder(context).setMessage(title).setShowIcon(false).setCustomView(contentView).setCustomHeight(customHeight).setLayoutMode(Gravity.CENTER);
		// A title id of 0 or below adds no button, so its listener is ignored.
		if (positiveButtonTitle > 0) {
			pref.setPositiveButton(getResources(context).getString(positiveButtonTitle), positive);
		}
		if (cancelButtonTitle > 0) {
			pref.setNegativeButton(getResources(context).getString(cancelButtonTitle), cancel);
		}
		return pref;

	}

	/**
	 * Unlike showDateNotice, this shows the date warning whatever the current date is, with only a
	 * confirm button.
	 */
	public static void showDateReminder(Context context) {
		String title = DialogUtils.getResources(context).getString(R.string.date_notice_message);
		Date now = TrialManager.getCurrentDate(context);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String content = String.format(title, TrialManager.getAppName(context), dateFormat.format(now));
		title = DialogUtils.getResources(context).getString(R.string.date_notice_title);
		DialogUtils.showTextDialog(context, title, content, R.string.notice_confirm, null, 0, null);
	}

	public static void showSecondOptions(Context context, OnClickListener positive, OnClickListener cancel) {
		String content = String.format(DialogUtils.getResources(context).getString(R.string.first_options_message), TrialManager.getAppName(context));
		showTextDialog(context, DialogUtils.getResources(context).getString(R.string.first_options_title), content, R.string.options_confirm, positive, R.string.second_options_cancel, cancel);
	}

	/**
	 * Every string in this class is loaded through here, from TrialManager.getResources.
	 */
	public static Resources getResources(Context context) {
		return TrialManager.getResources(context);
	}

	/**
	 * Keeps the first options title but uses the third message and the third cancel label.
	 */
	public static void showThirdOptions(Context context, OnClickListener positive, OnClickListener cancel) {
		String content = String.format(getResources(context).getString(R.string.third_options_message), TrialManager.getAppName(context));
		showTextDialog(context, getResources(context).getString(R.string.first_options_title), content, R.string.options_confirm, positive, R.string.third_options_cancel, cancel);
	}

	/**
	 * The message is not formatted with the app name, unlike the methods around it.
	 */
	public static void showFourthOptions(Context context, OnClickListener positive, OnClickListener cancel) {
		showTextDialog(context, R.string.fourth_options_title, R.string.fourth_options_message, R.string.options_confirm, positive, R.string.third_options_cancel, cancel);
	}

	/**
	 * Like showFourthOptions, this uses a plain unformatted message with the third cancel label.
	 */
	public static void showFifthOptions(Context context, OnClickListener positive, OnClickListener cancel) {
		showTextDialog(context, R.string.fifth_options_title, R.string.fifth_options_message, R.string.options_confirm, positive, R.string.third_options_cancel, cancel);
	}

	/**
	 * Reuses the date notice cancel label for its negative button.
	 */
	public static void showSixthOptions(Context context, OnClickListener positive, OnClickListener cancel) {
		String content = String.format(getResources(context).getString(R.string.sixth_options_message), TrialManager.getAppName(context));
		showTextDialog(context, getResources(context).getString(R.string.sixth_options_title), content, R.string.options_confirm, positive, R.string.date_notice_cancel, cancel);
	}

	/**
	 * The seventh, eighth and ninth prompts share the seventh title.
	 */
	public static void showSeventhOptions(Context context, OnClickListener positive, OnClickListener cancel) {
		String content = String.format(getResources(context).getString(R.string.seventh_options_message), TrialManager.getAppName(context));
		showTextDialog(context, getResources(context).getString(R.string.seventh_options_title), content, R.string.options_confirm, positive, R.string.seventh_options_cancel, cancel);
	}

	/**
	 * The eighth and ninth prompts share the eighth cancel label; only the message differs.
	 */
	public static void showEighthOptions(Context context, OnClickListener positive, OnClickListener cancel) {
		String content = String.format(getResources(context).getString(R.string.eighth_options_message), TrialManager.getAppName(context));
		showTextDialog(context, getResources(context).getString(R.string.seventh_options_title), content, R.string.options_confirm, positive, R.string.eighth_options_cancel, cancel);
	}

	public static void showNinthOptions(Context context, OnClickListener positive, OnClickListener cancel) {
		String content = String.format(getResources(context).getString(R.string.ninth_options_message), TrialManager.getAppName(context));
		showTextDialog(context, getResources(context).getString(R.string.seventh_options_title), content, R.string.options_confirm, positive, R.string.eighth_options_cancel, cancel);
	}
}
