package cn.belrotor.launcher2.apkinstaller;

/**
 * An app from the remote app list: an ApkItem whose label comes from the list's name, with the
 * list's extra number and text.
 */
public class AppEntry extends ApkItem {
    String name;
    int extraNumber;
    String extraText;

    @Override
    public String getLabel() {
        return label != null ? label : name;
    }
}
