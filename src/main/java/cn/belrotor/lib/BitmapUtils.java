package cn.belrotor.lib;

import android.graphics.Bitmap;

public class BitmapUtils {
    /**
     * The bitmap at w x h; null stays null and a bitmap already that size is returned as is.
     */
    public static Bitmap scaleBitmap(Bitmap src, int w, int h) {
        if (src == null || w <= 0 || h <= 0 || (src.getWidth() == w && src.getHeight() == h)) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, w, h, true);
    }
}
