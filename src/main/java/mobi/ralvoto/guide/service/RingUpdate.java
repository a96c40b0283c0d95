package mobi.ralvoto.guide.service;

import android.widget.ImageView;

import mobi.ralvoto.guide.Guide_Activity;
import mobi.ralvoto.launcher7hdpro.R;

/**
 * Draws a download's progress into the guide's ring, as Guide_Activity draws the installed share.
 */
class RingUpdate implements Runnable {
	final Guide_Activity activity;
	final int percent;
	RingUpdate(Guide_Activity activity, int percent) {
		this.activity = activity;
		this.percent = percent;
	}
	public void run() {
		ImageView ring = (ImageView) activity.findViewById(R.id.guide_progress_image);
		ring.setImageBitmap(activity.createProgressIcon(152, percent));
	}
}
