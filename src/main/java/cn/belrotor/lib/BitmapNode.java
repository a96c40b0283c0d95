package cn.belrotor.lib;

import android.graphics.Bitmap;

/**
 * One pooled bitmap of the size and config set by BitmapPool.configure, linked into the pool's
 * list (prev towards the tail, next towards the head) and bound to at most one owner.
 */
public class BitmapNode {
    public static int width = 96;
    public static int height = 96;
    public static Bitmap.Config config = Bitmap.Config.ARGB_8888;

    public Bitmap bitmap;
    public BitmapCallback owner;
    public BitmapNode next;
    public BitmapNode prev;

    public BitmapNode() {
        bitmap = Bitmap.createBitmap(width, height, config);
    }

    public void bind(BitmapCallback newOwner) {
        BitmapCallback old = owner;
        owner = newOwner;
        if (old != null && old != newOwner) {
            old.onBitmapReleased(this);
        }
        if (newOwner != null && old != newOwner) {
            newOwner.onBitmapObtained(this);
        }
    }

    public void recycle() {
        bind(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
