/*
 * Keeps process-wide icon and page pixel sizes that initSizes picks from the size class reported
 * by DeviceSizeDetector; the getters return whatever set was last chosen.
 */
package cn.belrotor.lib;

import android.content.Context;

public class IconSizes {
    /**
     * Defaults match size class 2, so callers that read sizes before initSizes get that set.
     */
    private static int iconWidth = 94;
    private static int iconHeight = 94;
    private static int pageWidth = 192;
    private static int pageHeight = 285;

    public static int getIconWidth() {
        return iconWidth;
    }

    public static void initSizes(Context context) {
        // A null context skips detection and reuses whatever size DeviceSizeDetector already
        // holds.
        if (context != null) {
            DeviceSizeDetector.detectSize(context);
        }
        switch (DeviceSizeDetector.getSize()) {
        case 0:
            iconWidth = 46;
            iconHeight = 46;
            pageWidth = 95;
            pageHeight = 145;
            break;
        case 1:
            iconWidth = 60;
            iconHeight = 60;
            pageWidth = 126;
            pageHeight = 192;
            break;
        case 2:
            iconWidth = 94;
            iconHeight = 94;
            pageWidth = 192;
            pageHeight = 285;
            break;
        case 3:
            iconWidth = 120;
            iconHeight = 120;
            pageWidth = 256;
            pageHeight = 380;
            break;
        // An unrecognised size class leaves the previous values in place.
        default:
            break;
        }
    }

    public static int getIconHeight() {
        return iconHeight;
    }

    public static int getPageWidth() {
        return pageWidth;
    }

    public static int getPageHeight() {
        return pageHeight;
    }
}
