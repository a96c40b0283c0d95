package mobi.ralvoto.guide;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Layouts of the guide and of the picture viewer.
 */
final class LayoutResources {
	static final int guide = R.layout.guide;
	static final int detail = R.layout.detail;
}
