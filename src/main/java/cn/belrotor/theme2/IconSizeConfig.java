package cn.belrotor.theme2;

/**
 * Square icon size in pixels.
 */
public class IconSizeConfig {
    public int width;
    public int height;

    public IconSizeConfig(int size) {
        width = size;
        height = size;
    }
}
