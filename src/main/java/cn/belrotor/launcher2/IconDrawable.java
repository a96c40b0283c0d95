package cn.belrotor.launcher2;

import android.graphics.Bitmap;

/**
 * An icon drawable attached to an item as its attributes.
 */
public class IconDrawable extends ListenableBitmapDrawable {
    public IconDrawable(Bitmap bitmap) {
        super(bitmap);
    }
}
