/*
 * Package-private copies of generated R ids, one per view: status and empty texts, loading,
 * animated and progress images, the loading layout, the app list, a link text and the open and
 * cancel buttons.
 */
package mobi.ralvoto.guide;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * View ids of the guide and detail layouts and of the loading dialog.
 */
final class IdResources {
	static final int statusText = R.id.guide_status_text;
	static final int loadingImage = R.id.guide_loading_image;
	static final int animatedImage = R.id.guide_animated_image;
	static final int loadingLayout = R.id.guide_loading_layout;
	static final int progressImage = R.id.guide_progress_image;
	static final int appList = R.id.guide_app_list;
	static final int emptyText = R.id.guide_empty_text;
	static final int linkText = R.id.guide_link_text;
	static final int openButton = R.id.guide_open_button;
	static final int cancelButton = R.id.guide_cancel_button;
}
