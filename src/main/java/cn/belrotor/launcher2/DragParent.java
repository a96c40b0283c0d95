/*
 * Contract for views that own dragged items; startDrag uses toParentCoords to locate the item.
 */
package cn.belrotor.launcher2;

import android.graphics.Rect;
import android.view.View;

public interface DragParent {

  Rect computeDropRect(DragParent dragLayer, View dragView, int x, int y,
      boolean doSwap);

  void toParentCoords(View v, int[] coords);
}
