package mobi.ralvoto.guide;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on the full-screen picture closes the viewer.
 */
class TouchListener implements View.OnTouchListener {
	final Detail_Activity activity;
	TouchListener(Detail_Activity activity) {
		this.activity = activity;
	}
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.finish();
		}
		return true;
	}
}
