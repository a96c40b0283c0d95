/*
 * Drawable ids for the guide package, taken from the generated R class: one failure icon and
 * eleven ring images, ten through ninety in tens, then ninety-nine and full.
 */
package mobi.ralvoto.guide;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * The installed-share rings (bitmaps, in steps of ten) and the viewer's failure icon.
 */
final class DrawableResources {
	static final int loadFailed = R.drawable.guide_load_failed;
	static final int progress10 = R.drawable.guide_progress_10;
	static final int progress20 = R.drawable.guide_progress_20;
	static final int progress30 = R.drawable.guide_progress_30;
	static final int progress40 = R.drawable.guide_progress_40;
	static final int progress50 = R.drawable.guide_progress_50;
	static final int progress60 = R.drawable.guide_progress_60;
	static final int progress70 = R.drawable.guide_progress_70;
	static final int progress80 = R.drawable.guide_progress_80;
	static final int progress90 = R.drawable.guide_progress_90;
	/**
	 * A step of its own between progress90 and progressFull, not a multiple of ten.
	 */
	static final int progress99 = R.drawable.guide_progress_99;
	static final int progressFull = R.drawable.guide_progress_full;
}
