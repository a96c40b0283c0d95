package cn.belrotor.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {
    /**
     * A drawable of the bitmap at its own size, or null for no bitmap.
     */
    public static Drawable fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable d = new BitmapDrawable(Resources.getSystem(), bitmap);
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return d;
    }
}
