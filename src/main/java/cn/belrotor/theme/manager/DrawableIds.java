/*
 * Holds four fixed integer constants so callers can refer to these values by name.
 */
package cn.belrotor.theme.manager;

public final class DrawableIds {
    public static final int emptyIcon = 2130837968;
    public static final int errorIcon = 2130837898;
    public static final int loadingIcon = 2130837794;
    public static final int placeholderIcon = 2130837793;
}
