/*
 * Reacts to licence lifecycle callbacks by passing requests to DialogUtils and driving
 * TrialManager, holding only the context that attach stores. attach must run before any callback,
 * since every other method reads that context. Launch, expiry, remind and notify each end with
 * TrialManager.prepare followed by setup with false, while onCheck only records the action.
 */
package mobi.ralvoto.licence.handler.impl;

import android.content.Context;

import mobi.ralvoto.dialogs.DialogUtils;
import mobi.ralvoto.dialogs.Request;
import mobi.ralvoto.dialogs.ToastClickListener;
import mobi.ralvoto.licence.LicenceHandler;
import mobi.ralvoto.trial.ActionEvent;
import mobi.ralvoto.dialogs.trial.TrialManager;

public class SilentLicenceHandler implements LicenceHandler {
	
	private Context context = null;
	
	@Override
	public void attach(Context context) {
		// Keeps the application context instead of the caller's, so the handler does not hold on
		// to a shorter-lived context such as an activity.
		this.context = context.getApplicationContext();
	}
	
	@Override
	public void onLaunch(ActionEvent action) {

		// Both requests are built from the stored context and handed over before the trial state
		// is reset and reapplied.
		DialogUtils.showThirdOptions(context, 
            	new Request(context, 10004, 0, 0),
                new Request(context, 10003, 0, 0));
		
		// Reset, then apply the trial state.
        TrialManager.prepare();
        TrialManager.setup(context, false);
	}
	@Override
	public void onCheck(ActionEvent action) {
		// Unlike TrialLicenceHandler, a check shows nothing here and leaves the trial setup
		// untouched.
		TrialManager.record(action);
	}
	@Override
	public void onExpire(ActionEvent action) {
		
		// The listener carries the event's message, whereas remind and notify use
		// alternateMessage.
		DialogUtils.showSixthOptions(context, 
            	new Request(context, 10004, 0, 0),
            	new ToastClickListener(context, action.message, true));
		
		// Reset, then apply the trial state.
        TrialManager.prepare();
        TrialManager.setup(context, false);
	}
	
	@Override
	public void onRemind(ActionEvent action) {
		new Request(context, 10004, 
            0, 0); 
		
		new ToastClickListener(context, action.alternateMessage, true);
	
    	// Reset, then apply the trial state.
        TrialManager.prepare();
        TrialManager.setup(context, false);
		
	}
	@Override
	public void onNotify(ActionEvent action) {
		new Request(context, 10004, 
            0, 0); 
		
		new ToastClickListener(context, action.alternateMessage, true);
		
    	// Reset, then apply the trial state.
        TrialManager.prepare();
        TrialManager.setup(context, false);
	}

}
