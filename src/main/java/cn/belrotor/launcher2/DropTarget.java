/*
 * Callbacks a drop target receives from DragController and DragMessageHandler: enter, over and
 * exit during moves, acceptDrop from a hover check, and onDropped after the drop animation. It
 * also answers the page-scroll and page-entry checks.
 */
package cn.belrotor.launcher2;

import android.view.View;

public interface DropTarget {
  
  /**
   * what is the handler message code, which is 100 in the shown caller.
   */
  boolean acceptDrop(DragParent source, int x, int y, View dragView,
      Object touchPoint, int what);

  void onDragEnter(DragParent dragLayer, int x, int y, View dragView,
      Object touchPoint);

  void onDragOver(DragParent dragLayer, int x, int y, View dragView,
      Object touchPoint);

  void onDragExit(DragParent tobeDrop, int x, int y, View dragView,
      Object touchPoint);

  void onDropped(DragParent tobeDrop, int x, int y, View dragView,
      Object touchPoint);

  boolean shouldScrollPage(DragParent parent, View dragView, int direction);
  
  boolean canEnterTarget(DragParent parent, View view, int drawerIndex);
}
