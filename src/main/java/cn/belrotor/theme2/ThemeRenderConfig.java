package cn.belrotor.theme2;

/**
 * Label and identity settings of one theme, read from its package and its theme XML.
 */
public class ThemeRenderConfig {
    public String title;
    public String author;
    public String packageName;
    public String path;
    public String fontPath;
    /** Read as the switches of the live calendar (labelVisible) and clock (labelBold) icons. */
    public boolean labelVisible = true;
    public boolean labelBold = true;
    public boolean dockInvertDisabled;
    public int iconPadding;
    public int labelColor = 0xFFFFFFFF;
    public int labelAlpha = 255;
    public float labelSize;
    public float labelMargin;
    public float labelShadow;
    public float labelStroke;
}
