package cn.belrotor.launcher2;

/**
 * Where an item's icon came from: a "theme://" key or an image file path.
 */
public class IconSource {
    public final String originPath;

    public IconSource(String originPath) {
        this.originPath = originPath;
    }
}
