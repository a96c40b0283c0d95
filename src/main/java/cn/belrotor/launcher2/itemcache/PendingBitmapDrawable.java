package cn.belrotor.launcher2.itemcache;

import android.graphics.Bitmap;

import cn.belrotor.launcher2.ListenableBitmapDrawable;

/**
 * Placeholder shown while an item's icon is still loading.
 */
public class PendingBitmapDrawable extends ListenableBitmapDrawable {
    public PendingBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }
}
