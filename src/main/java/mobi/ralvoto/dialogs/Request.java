package mobi.ralvoto.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * A dialog button that hands its code to DownloadManager through the task_receiver_action
 * broadcast, which TaskReceiver passes on.
 */
public class Request implements View.OnClickListener {
	private final Context context;
	private final int what;
	private final int arg1;
	private final int arg2;

	public Request(Context context, int what, int arg1, int arg2) {
		this.context = context.getApplicationContext();
		this.what = what;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent("task_receiver_action");
		intent.setPackage(context.getPackageName());
		intent.putExtra("what", what);
		intent.putExtra("arg1", arg1);
		intent.putExtra("arg2", arg2);
		context.sendBroadcast(intent);
	}
}
