/*
 * Log tag that the theme classes pass to Log calls.
 */
package cn.belrotor.theme2;

public class ThemeConstants {
    public static final String TAG = "Theme";
}
