package mobi.ralvoto.guide.common;

/**
 * Intent extras, install states and row types of the guide.
 */
public final class GuideConstants {
	/** Detail_Activity: the URL of the picture to show. */
	public static final String EXTRA_URL = "url";
	/** Guide_Activity: the class name of the activity to go on to. */
	public static final String EXTRA_TARGET_CLASS = "target_class";
	/** apkDownLoaderService: the AppItems to download and install (an ArrayList). */
	public static final String EXTRA_ITEMS = "items";

	public static final String STATE_NOT_INSTALLED = "not_installed";
	public static final String STATE_INSTALLED = "installed";

	/** Row types of group headers; an app row has type 0. */
	public static final int TYPE_MAIN_HEADER = 1;
	public static final int TYPE_ITEMS_HEADER = 2;
	public static final int TYPE_EXTRA_HEADER = 3;
}
