package cn.belrotor.theme2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What ThemeXmlParser reads from one theme: drawable names per icon slot (3 folder background,
 * 8 icon background, 22 dock background, 23 theme_thumb), wallpapers, icon backgrounds and the
 * map from "@drawable/name" to the components that use it.
 */
public class ThemeData {
    public final ThemeRenderConfig config = new ThemeRenderConfig();
    public final List wallpapers = new ArrayList();
    public final List iconBackgrounds = new ArrayList();
    public final String[] drawableNames = new String[24];
    public final HashMap appIconMap = new HashMap();
}
