/*
 * A Drawable that paints one bitmap at the canvas origin at the bitmap's own size, and tells
 * registered BitmapDrawableListeners when it is removed. Width and height are cached from the
 * bitmap whenever it is set, 0 for null, and back both the intrinsic and minimum sizes.
 */
package cn.belrotor.launcher2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Iterator;

public class ListenableBitmapDrawable extends Drawable {
    private Bitmap bitmap;
    /**
     * Cached when the bitmap is set; recycling the bitmap later leaves them unchanged.
     */
    private int width, height;
    private final ArrayList listeners = new ArrayList();

    public ListenableBitmapDrawable(Bitmap bitmap){
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
        } else {
            width = height = 0;
        }
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
        } else {
            width = height = 0;
        }
    }
    
    public void drawWithPaint(Canvas c, Paint p) {
        // A null or recycled bitmap is skipped rather than drawn. Unlike draw, this applies the
        // caller's Paint.
        if (bitmap != null && !bitmap.isRecycled()) {
            c.drawBitmap(bitmap, 0, 0, p);
        }
    }

    public void addListener(BitmapDrawableListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public void notifyListeners(boolean subDrawable){
        if(listeners.size() > 0){
            // When subDrawable is true, no listener is told.
            if(!subDrawable){
                ArrayList copy;
                // The list is cloned under the lock and walked outside it, so a listener can
                // remove itself in onDrawableRemoved without disturbing the loop.
                synchronized (listeners) {
                    copy = (ArrayList)listeners.clone();
                }
                for (Iterator iter =copy.iterator(); iter.hasNext();) {
                    BitmapDrawableListener listener = (BitmapDrawableListener) iter.next();
                    if(listener != null){
                        listener.onDrawableRemoved(this);
                    }
                }
            }
        }
    }

    public void removeListener(BitmapDrawableListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Drawn at 0,0 without scaling; the drawable's bounds are not used.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the bitmap holds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

}
