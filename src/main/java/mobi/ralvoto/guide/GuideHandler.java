/*
 * Applies AppListLoader results to Guide_Activity on the main thread. Message 0 stores the
 * ScanResult, rebuilds the list, closes the loading dialog if it is showing and shows the list.
 * Message 1 shows the empty text and closes the dialog. Message 3 only stores the data and
 * rebuilds. Other values are ignored.
 */
package mobi.ralvoto.guide;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import mobi.ralvoto.guide.data.ScanResult;

class GuideHandler extends Handler {
	final Guide_Activity activity;
	 GuideHandler(Guide_Activity activity){
		this.activity = activity;
	}
	 public void handleMessage(Message msg) {
		 switch (msg.what) {
 		case 0: 
 			
 			activity.appData = (ScanResult)msg.obj;
 			activity.refreshItems();
 			
 			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
    			activity.progressDialog.cancel();
    		}
                        
            activity.listView.setVisibility(View.VISIBLE);
            activity.emptyText.setVisibility(View.GONE);
            
 			break;
 		case 1:
             activity.listView.setVisibility(View.GONE);
             activity.emptyText.setVisibility(View.VISIBLE);
 			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
    			activity.progressDialog.cancel();
    		}
 			break;
 		case 3:
 			activity.appData = (ScanResult)msg.obj;
 			activity.refreshItems();
 			break;
 		}
	      	      
	    }

}
