/*
 * Holds the floating drag image's geometry: the dragged view's base size, a scaled size derived
 * from it, its current position and the view the drag is aimed at. DragController and
 * DragTranslateAnimation write the position as the image moves. getPosition hands out the live
 * Point, so anyone who changes it moves the anchor.
 */
package cn.belrotor.launcher2;

import android.graphics.Point;
import android.view.View;

public class DragAnchor {
    
    private int baseWidth;
    
    private int baseHeight;
    
    private int scaledWidth;
    
    private int scaledHeight;
    
    private Point position;
    
    public View proxyView;
    
    private View targetView;
    
    final DragController controller;
    
    public DragAnchor(DragController controller) {
        this.controller = controller;
        this.position = new Point();
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    /**
     * Scales from the base size each time, so factors don't compound; the result is truncated. For
     * example, base 80x80 at 1.1 gives 88x88, and at 0.9 gives 72x72.
     */
    public void scale(float factor) {
        scaledWidth = (int)(baseWidth * factor);
        scaledHeight = (int)(baseHeight * factor);
    }

    public void setPosition(int x, int y) {
        this.position.x = x;
        this.position.y = y;
    }

    public void setTargetView(View t) {
        this.targetView = t;
    }

    public int getScaledHeight() {
        return scaledHeight;
    }

    public void setBaseSize(int width, int height) {
        this.baseWidth = width;
        this.baseHeight = height;
    }

    public View getTargetView() {
        return targetView;
    }

    public Point getPosition() {
        return position;
    }
}
