package cn.belrotor.ioslikeui.graphics;

import android.graphics.Bitmap;

/**
 * Crop, scale and blur helpers for the frosted folder background. The "Safe" forms return null
 * instead of throwing.
 */
public class BlurUtils {
    public static Bitmap cropBitmapSafe(Bitmap src, int x, int y, int width, int height) {
        try {
            return Bitmap.createBitmap(src, x, y, width, height);
        } catch (RuntimeException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap scaleBitmapSafe(Bitmap src, int width, int height, boolean filter) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createScaledBitmap(src, width, height, filter);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Three passes of a box blur in each direction (close to a gaussian of the given radius),
     * into a new bitmap; null when memory runs out.
     */
    public static Bitmap blurBitmap(Bitmap src, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels;
        int[] buffer;
        Bitmap out;
        try {
            pixels = new int[w * h];
            buffer = new int[w * h];
            out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int box = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, box, 1, w);
            boxBlur(buffer, pixels, h, w, box, w, 1);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Blurs every line of in into out. A line has length pixels spaced step apart; lines start
     * lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, length) * step];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int add = in[base + clamp(i + r + 1, length) * step];
                int sub = in[base + clamp(i - r, length) * step];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
