package cn.belrotor.theme2;

/**
 * Flattened component names of the 32 built-in icon slots. A theme XML item naming one of these
 * components gives the themed bitmap of that slot; the slots follow the app's
 * ralvoto_theme_origion_icon array (see IconThemeManager.loadIconResIds).
 */
public class BaseIconTheme {
    public static final String[] componentNames = new String[32];

    static {
        for (int i = 0; i < componentNames.length; i++) {
            componentNames[i] = "mobi.ralvoto.THEME/mobi.ralvoto.THEME.Icon" + i;
        }
    }
}
