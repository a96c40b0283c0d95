package cn.belrotor.launcher2;

import android.view.View;

/**
 * The touched cell of a page: its view, the page and the cell's column and row.
 */
public class CellPosition {
    public View cell;
    public int screen;
    public int cellX;
    public int cellY;
}
