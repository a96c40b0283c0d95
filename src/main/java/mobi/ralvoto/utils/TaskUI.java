package mobi.ralvoto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedList;

import mobi.ralvoto.dialog.DialogBuilder;
import mobi.ralvoto.dialog.DialogBuilder2;
import mobi.ralvoto.dialog.MessageDialog;

/**
 * Shows the dialog of the DialogBuilder2 handed to setParams, so it can be shown from an application
 * context. Each started TaskUI takes the next dialog handed in, in order. It finishes when the dialog
 * is gone.
 */
public class TaskUI extends Activity {
	private static final LinkedList<DialogBuilder2> pendingParams = new LinkedList<DialogBuilder2>();
	private MessageDialog dialog;

	public static void setParams(DialogBuilder2 params) {
		pendingParams.add(params);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, TaskUI.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogBuilder2 params = pendingParams.poll();
		if (params == null) {
			finish();
			return;
		}
		dialog = new DialogBuilder(this).setParams(params).build();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The dialog had the focus while it showed; back here, it is gone.
		if (hasFocus && (dialog == null || !dialog.isShowing())) {
			finish();
		}
	}
}
