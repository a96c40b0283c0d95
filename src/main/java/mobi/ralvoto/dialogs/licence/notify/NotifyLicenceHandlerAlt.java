package mobi.ralvoto.dialogs.licence.notify;

import android.content.Context;

import mobi.ralvoto.dialogs.DialogUtils;
import mobi.ralvoto.dialogs.Request;
import mobi.ralvoto.licence.LicenceHandler;
import mobi.ralvoto.trial.ActionEvent;
import mobi.ralvoto.dialogs.trial.TrialManager;
import mobi.ralvoto.dialogs.ToastClickListener;

/**
 * Same as NotifyLicenceHandler except onCheck, which acts when the trial is not active and shows a
 * date reminder.
 */
public class NotifyLicenceHandlerAlt implements LicenceHandler {

	private Context appContext = null;
	@Override
	public void attach(Context context) {
		// Keeping the application context avoids holding an activity; attach must run before any
		// event, as appContext starts null.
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
		if(!TrialManager.isActive(appContext)) {
			DialogUtils.showDateReminder(appContext);
			// The only setup call passing true; it runs after the reminder and before clear.
			TrialManager.setup(appContext, true);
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
