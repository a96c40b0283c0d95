package cn.belrotor.launcher2;

/**
 * Told when a ListenableBitmapDrawable it listens to is replaced or dropped from the cache.
 */
public interface BitmapDrawableListener {
    void onDrawableRemoved(ListenableBitmapDrawable drawable);
}
