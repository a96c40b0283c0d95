package mobi.ralvoto.guide.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * The guide's "loading" dialog: a message and a Cancel button (id guide_cancel_button).
 */
public class LoadingDialog extends Dialog {

	LoadingDialog(Context context) {
		super(context);
	}

	/** Builds the dialog with message and shows it; cancelable says whether back closes it. */
	public static LoadingDialog create(Context context, String message, boolean cancelable) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.guide_loading_dialog);
		((TextView) dialog.findViewById(R.id.guide_loading_message)).setText(message);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	public void setListener(DialogInterface.OnKeyListener listener) {
		setOnKeyListener(listener);
	}
}
