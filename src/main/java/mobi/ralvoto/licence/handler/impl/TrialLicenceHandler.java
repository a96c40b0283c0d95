/*
 * Handles the same licence callbacks as SilentLicenceHandler but also shows a notice on each
 * check. It keeps the application context from attach, which must be called first because every
 * callback passes that context on. Launch, expiry, remind and notify end with TrialManager.prepare
 * followed by setup with false, whereas onCheck records the action and then calls setup with true.
 */
package mobi.ralvoto.licence.handler.impl;

import android.content.Context;

import mobi.ralvoto.dialogs.DialogUtils;
import mobi.ralvoto.dialogs.Request;
import mobi.ralvoto.dialogs.ToastClickListener;
import mobi.ralvoto.licence.LicenceHandler;
import mobi.ralvoto.trial.ActionEvent;
import mobi.ralvoto.dialogs.trial.TrialManager;

public class TrialLicenceHandler implements LicenceHandler {
	
	private Context context = null;
	
	@Override
	public void attach(Context context) {
		this.context = context.getApplicationContext();
	}
	
	@Override
	public void onLaunch(ActionEvent action) {
		
		DialogUtils.showThirdOptions(context, 
            	new Request(context, 10004, 0, 0),
                new Request(context, 10003, 0, 0));
		
		// Reset, then apply the trial state.
        TrialManager.prepare();
        TrialManager.setup(context, false);
        
	}
	
	@Override
	public void onCheck(ActionEvent action) {
		// The notice comes first, before the action is recorded and the trial state applied.
		DialogUtils.showNotice(context);
		
		TrialManager.record(action);
		
		// The only setup call in either handler that passes true, and it skips prepare, so the
		// recorded state is applied without the reset every other callback performs.
		TrialManager.setup(context, true);
		
	}
	@Override
	public void onExpire(ActionEvent action) {
		// Expiry builds the same 10004 request as launch, paired with a listener carrying
		// action.message.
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
