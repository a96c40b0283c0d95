package cn.belrotor.ioslikeui.util;

import android.graphics.Bitmap;

public class BitmapUtils {
    /**
     * Tries once more after a garbage collection when memory runs out; null if that fails too.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                return Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError again) {
                return null;
            }
        }
    }
}
