/*
 * Click listener that shows a stored message through TrialManager and, when its flag is set,
 * records an analytics event.
 */
package mobi.ralvoto.dialogs;

import android.content.Context;
import android.view.View;

import mobi.ralvoto.dialogs.trial.TrialManager;

public class ToastClickListener implements View.OnClickListener { 
    private Context context = null; 
    private String message = null; 
    private boolean showToast = true;
    public ToastClickListener(Context context,String message, boolean showToast) {    
        // Keeps the application context of the context passed in; a null context throws here.
        this.context = context.getApplicationContext();     
        this.message = message;    
        this.showToast = showToast;
    } 
    
    @Override
    public void onClick(View view) {
    	if (this.context != null || this.message != null) { 
    		TrialManager.showMessage(context, message); 
    		// showToast controls only the tracking call; the message is shown either way.
    		if (showToast) {
    			Analytics an = Analytics.getInstance(context);
    			an.track(10004, 0, 0);
    		}
    	} 
    } 
}
