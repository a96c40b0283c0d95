package cn.belrotor.theme2;

/**
 * Told by IconThemeManager when a theme is applied or removed.
 */
public interface FoldMode {
    void onThemeApplied(IconThemeManager manager, String packagePath, int iconCount);

    void onThemeRemoved(IconThemeManager manager, String packagePath);
}
