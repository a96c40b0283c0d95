package cn.belrotor.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import cn.belrotor.theme2.IconThemeManager;

/**
 * Draws an icon by an IconRule: the theme background at the rule's position, the icon shrunk by
 * the scaling rule (low flag bits 0-4), a drop shadow when cropped, a gloss when transparent and
 * rounded corners when bordered. With neither rule the source is returned.
 */
public class BitmapProcessor {
    private static final float[] SCALES = { 1f, 0.95f, 0.9f, 0.85f, 0.8f };

    private static BitmapProcessor instance;

    public static BitmapProcessor getInstance() {
        if (instance == null) {
            instance = new BitmapProcessor();
        }
        return instance;
    }

    /** Corner radius in px of rounded icons: 10 dp. */
    public static int getRadius() {
        return (int) (10 * Resources.getSystem().getDisplayMetrics().density);
    }

    public Bitmap process(Bitmap src, IconRule search, IconRule themeRule) {
        if (src == null || (search == null && themeRule == null)) {
            return src;
        }
        // The item's own rule (search) gives background and scaling; the theme rule adds its
        // border, crop and transparency bits. Either alone is used as is.
        IconRule rule = new IconRule();
        IconRule base = search != null ? search : themeRule;
        rule.position = base.position;
        rule.flags = base.flags | (themeRule != null ? themeRule.flags & 0x700 : 0);
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Rect full = new Rect(0, 0, w, h);
        Bitmap bg = null;
        try {
            bg = IconThemeManager.getInstance(null).getIconFromTheme(rule.getPosition());
        } catch (RuntimeException e) {
            bg = null;
        }
        if (bg != null) {
            canvas.drawBitmap(bg, null, full, paint);
        }
        int f = rule.getFlags();
        float s = f < SCALES.length ? SCALES[f] : 1f;
        int dw = (int) (w * s);
        int dh = (int) (h * s);
        Rect dst = new Rect((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
        if (rule.isCropped()) {
            Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadow.setColor(0x66000000);
            Rect off = new Rect(dst);
            off.offset(0, Math.max(1, h / 30));
            canvas.drawBitmap(src.extractAlpha(), null, off, shadow);
        }
        canvas.drawBitmap(src, null, dst, paint);
        if (rule.isTransparent()) {
            Paint gloss = new Paint(Paint.ANTI_ALIAS_FLAG);
            gloss.setShader(new LinearGradient(0, 0, 0, h / 2f, 0x80FFFFFF, 0x10FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawOval(new RectF(-w / 4f, -h / 2f, w * 5 / 4f, h / 2f), gloss);
        }
        if (rule.isBordered()) {
            Bitmap round = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas rc = new Canvas(round);
            Paint rp = new Paint(Paint.ANTI_ALIAS_FLAG);
            rp.setShader(new BitmapShader(out, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float r = getRadius() * w / (60f * Resources.getSystem().getDisplayMetrics().density);
            rc.drawColor(Color.TRANSPARENT);
            rc.drawRoundRect(new RectF(full), r, r, rp);
            out.recycle();
            out = round;
        }
        return out;
    }
}
