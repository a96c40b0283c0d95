package cn.belrotor.lib;

/**
 * Owner of a BitmapPool node: told when it gets a pooled bitmap and when the pool takes it back.
 */
public interface BitmapCallback {
    void onBitmapObtained(BitmapNode node);

    void onBitmapReleased(BitmapNode node);
}
