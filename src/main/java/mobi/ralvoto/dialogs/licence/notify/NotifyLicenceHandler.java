package mobi.ralvoto.dialogs.licence.notify;

import android.content.Context;

import mobi.ralvoto.dialogs.DialogUtils;
import mobi.ralvoto.dialogs.Request;
import mobi.ralvoto.licence.LicenceHandler;
import mobi.ralvoto.trial.ActionEvent;
import mobi.ralvoto.dialogs.trial.TrialManager;
import mobi.ralvoto.dialogs.ToastClickListener;

/**
 * All event methods pass appContext on, and it starts as null, so attach must run before any
 * event.
 */
public class NotifyLicenceHandler implements LicenceHandler {
	private Context appContext = null;
	
	@Override
	public void attach(Context context) {
		// The application context is kept instead of the given one so no activity is held past its
		// lifetime.
		appContext = context.getApplicationContext();
	}

	@Override
	public void onLaunch(ActionEvent event) {
		DialogUtils.showThirdOptions(appContext, new Request(appContext, 10004, 0, 0), new Request(appContext, 10003, 0, 0));
		TrialManager.prepare();
		TrialManager.setup(appContext, false);
	}

	@Override
	public void onCheck(ActionEvent event) {
		TrialManager.record(event);
		// The event is recorded first; trial state is cleared only once the trial has expired.
		if(TrialManager.isExpired(appContext)) {
			TrialManager.clear(appContext);
		}
	}

	@Override
	public void onExpire(ActionEvent event) {
		DialogUtils.showSeventhOptions(appContext, new Request(appContext, 10004, 0, 0), new ToastClickListener(appContext, event.message, true));
		TrialManager.prepare();
		TrialManager.setup(appContext, false);
	}

	@Override
	public void onRemind(ActionEvent event) {
		// The request and listener are built but no dialog is shown
		new Request(appContext, 10004, 0, 0);
		new ToastClickListener(appContext, event.alternateMessage, true);
		TrialManager.prepare();
		TrialManager.setup(appContext, false);
	}

	@Override
	public void onNotify(ActionEvent event) {
		// The request and listener are built but no dialog is shown
		new Request(appContext, 10004, 0, 0);
		new ToastClickListener(appContext, event.alternateMessage, true);
		TrialManager.prepare();
		TrialManager.setup(appContext, false);
	}

}
