/*
 * Runs DragController's delayed drag work on the handler's thread. Message 102 builds the drag
 * image, 100 asks the current target to accept the item at a hover point, 101 makes a folder from
 * the hovered cell, and 103 tries to enter the next page. Each case reads and writes the
 * controller's fields directly. If getReference yields no controller, the message goes to the
 * superclass only.
 */
package cn.belrotor.launcher2;

import android.graphics.Point;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

import cn.belrotor.launcher2.util.WeakHandler;

class DragMessageHandler extends WeakHandler {


  public DragMessageHandler(DragController ref) {
    super(ref);
  }
  @Override
  public void handleMessage(Message msg) {
    
    DragController dragController = (DragController) getReference();
    if (dragController == null) {
      super.handleMessage(msg);
      return ;
    }
    
    switch (msg.what) {
    case 102:
      // dragging is set before the image is built so that touch events are handled from here on.
      // It is cleared if building fails.
      dragController.dragging = true;
      boolean success = dragController.prepareDragBitmap(dragController.dragParent,
          dragController.dragView);
      if (!success) {
        dragController.dragging = false;
      }
      break;
    case 100:
      int finalMessage = msg.what;
      // Removes other queued hover checks, so a burst of slow moves results in one acceptDrop
      // call.
      dragController.handler.removeMessages(msg.what);
      if (dragController.dropTarget == null) {
        break;
      }
      int x = msg.arg1;
      int y = msg.arg2;
      
      ((Point)dragController.touchPoint).x = x;
      ((Point)dragController.touchPoint).y = y;
      // touchPoint keeps the raw touch, while position gets touch plus offset converted into the
      // target's view space.
      x = msg.arg1 + dragController.offsetX;
      y = msg.arg2 + dragController.offsetY;
      
      int[] position = dragController.position;
      position[0] = x;
      position[1] = y;
      dragController.toViewCoords((View) dragController
          .dropTarget, position);
      boolean canDrop = dragController.dropTarget.acceptDrop(
          dragController.dragParent, position[0], position[1],
          dragController.dragView, dragController.touchPoint, finalMessage);
      
      if (canDrop) {
        if (dragController.dragParent != dragController.dropTarget
            && dragController.dropTarget != null) {
          position[0] = x;
          position[1] = y;
          dragController.toViewCoords(
              (View) dragController.dragParent, position);
        }

        // Accepting may have moved the item, so its current parent becomes dragParent, and the
        // anchor is moved and aimed there.
        DragParent temp = (DragParent) dragController.dragView
            .getParent();
        if (temp != null) {
          dragController.dragParent = temp;
        }
        
        dragController.anchor.setPosition(x, y);
        dragController.anchor.setTargetView(
            (View) dragController.dragParent);
      }
      break;

    case 101:
      x = msg.arg1;
      y = msg.arg2;
      
      // Assumes the target is a CellLayout whose hovered cell holds a BubbleTextView tagged with
      // ItemInfo. Only a ToolbarLayout converts the point into view space; other layouts use
      // drag-space coordinates directly.
      CellLayout target = (CellLayout) dragController.dropTarget;
      int[] pixel = new int[2];
      pixel[0] = x + dragController.offsetX;
      pixel[1] = y + dragController.offsetY;
      
      if (target instanceof ToolbarLayout) {
        dragController.toViewCoords((View) dragController.dropTarget,
            pixel);
      }
      int cellIndex = target.findCellIndex(pixel[0], pixel[1]);
      View v = target.getCellChild(cellIndex);
      BubbleTextView btv = (BubbleTextView) v;
      ItemInfo itemInfo = (ItemInfo) btv.getTag();
      btv.startPulseAnimation((Animation.AnimationListener) null);
      // handle folder
      target.prepareFolder();
      target.addFolder(itemInfo, btv);
      break;
    case 103:
      x = msg.arg1;
      // arg1 carries the scroll direction, -1 or 1.
      dragController.tryEnterTarget(x);
      break;
    }
    super.handleMessage(msg);
  }
}
