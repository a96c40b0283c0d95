package cn.belrotor.launcher2;

import android.view.ViewGroup;

/**
 * Place of a widget: its screen (-100 - page, or -300 in the scrolling container), top-left cell
 * and span. isFixed marks a place to be saved; posY is the top in pixels after layout.
 */
public class WidgetLayoutParams extends ViewGroup.LayoutParams {
    public int screen;
    public int cellX;
    public int cellY;
    public int spanX;
    public int spanY;
    public boolean isFixed;
    public int posY;

    public WidgetLayoutParams(int screen, int cellX, int cellY, int spanX, int spanY) {
        super(WRAP_CONTENT, WRAP_CONTENT);
        this.screen = screen;
        this.cellX = cellX;
        this.cellY = cellY;
        this.spanX = spanX;
        this.spanY = spanY;
    }
}
