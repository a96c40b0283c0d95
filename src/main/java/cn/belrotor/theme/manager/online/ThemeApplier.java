/*
 * Records a chosen theme and notifies whoever waits for it, and turns drawables into bitmaps.
 * apply saves first and sends a callback only once the save has succeeded. It prefers the caller's
 * PendingIntent over the one ThemeStatus kept from initTheme.
 */
package cn.belrotor.theme.manager.online;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.belrotor.theme.manager.util.ThemePrefs;

public class ThemeApplier {
    /**
     * Stores the theme as current (see ThemePrefs.saveTheme) and then fires the given
     * PendingIntent, else the one the opening theme app passed to ThemeStatus.initTheme.
     */
    public static boolean apply(Context context, String pkg, int makerId, PendingIntent done) {
        boolean saved = ThemePrefs.saveTheme(context, pkg, makerId);
        // A null done falls back to the static intent, which is itself null until initTheme runs.
        PendingIntent callback = done != null ? done : ThemeStatus.pendingIntent;
        if (saved && callback != null) {
            try {
                callback.send();
            } catch (PendingIntent.CanceledException e) {
                Log.w("ThemeApplier", e.toString());
            }
        }
        return saved;
    }

    public static Bitmap toBitmap(Drawable d) {
        if (d == null) {
            return null;
        }
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so both sides are clamped to at least 1
        // pixel for createBitmap.
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, w, h);
        d.draw(c);
        return b;
    }
}
