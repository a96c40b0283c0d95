package mobi.ralvoto.guide;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Texts of the guide: group headers, the loading message and the viewer's failure text.
 */
final class StringResources {
	static final int loadFailed = R.string.guide_load_failed;
	static final int mainItemTitle = R.string.guide_main_item_title;
	static final int itemsTitle = R.string.guide_items_title;
	static final int extraItemsTitle = R.string.guide_extra_items_title;
	static final int loadingMessage = R.string.guide_loading_message;
}
