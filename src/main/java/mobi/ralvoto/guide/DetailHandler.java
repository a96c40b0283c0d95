/*
 * Applies image-load results to Detail_Activity on the main thread, where the activity's field
 * initializer creates it. Message 0 shows frameBitmap and hides the loading area. Message 1 keeps
 * the loading area visible with a load-failed text and image. Any other what value is ignored.
 */
package mobi.ralvoto.guide;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class DetailHandler extends Handler {
	final Detail_Activity activity;
	 DetailHandler(Detail_Activity activity) {
		this.activity = activity;
	}
	 public void handleMessage(Message msg) {
	    	switch(msg.what) {
	          case 0:
	        	  activity.animatedImage.setVisibility(View.VISIBLE);
	        	  activity.loadingLayout.setVisibility(View.GONE);
	        	  activity.animatedImage.setBackgroundColor(Color.TRANSPARENT);
	        	  activity.animatedImage.setImageBitmap(activity.frameBitmap);
	        	  
	        	break;
	          case 1:  
	        	  activity.animatedImage.setVisibility(View.GONE);
	        	  activity.loadingLayout.setVisibility(View.VISIBLE);
	        	  activity.animatedImage.setBackgroundColor(Color.TRANSPARENT);
	        	  activity.statusText.setText(activity.getResources().getString(StringResources.loadFailed));
	        	  activity.loadingImage.setBackgroundResource(DrawableResources.loadFailed);
	        	  
	        	break;
	      }
	    }

}
