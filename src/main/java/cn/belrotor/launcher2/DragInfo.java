/*
 * Plain holder for a dragged cell: its view, grid position, span and occupied flag, passed along
 * as context-menu info.
 */
package cn.belrotor.launcher2;

import android.view.ContextMenu;
import android.view.View;

public final class DragInfo implements ContextMenu.ContextMenuInfo {
    View view;
    int x;
    int y;
    int spanX;
    int spanY;
    boolean occupied;

    @Override
    public String toString() {
        // Only the view's class and the x and y position are printed, not the span or the occupied
        // flag.
        return "Cell[view=" + (view == null ? "null" : view.getClass())
                + ", x=" + x + ", y=" + y + "]";
    }
}
