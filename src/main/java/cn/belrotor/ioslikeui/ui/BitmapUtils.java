package cn.belrotor.ioslikeui.ui;

import android.graphics.Bitmap;

public class BitmapUtils {
    /**
     * Returns null instead of failing when memory runs out or the size is not positive.
     */
    public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
