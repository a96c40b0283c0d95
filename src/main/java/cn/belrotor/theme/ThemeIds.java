/*
 * Holds three fixed integer constants that callers refer to by name.
 */
package cn.belrotor.theme;

public final class ThemeIds {
    public static final int themeCountId = 2131362435;
    public static final int themeIconId = 2131362436;
    public static final int themeTitleId = 2131362437;
}
