package cn.belrotor.launcher2;

import android.view.View;
import android.view.animation.Animation;

/**
 * Delivers the drop once the drop animation ends, then clears state so startDrag accepts a new
 * drag.
 */
class DropAnimationListener implements Animation.AnimationListener {
    
    final DragController controller;
    
    final int startX;
    
    final int startY;
    
    DropAnimationListener(DragController controller, int startX, int startY) {
        this.controller = controller;
        this.startX = startX;
        this.startY = startY;
    }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Removed with its ended animation still set, the image would stay drawn by the layer as a
    // disappearing child: a white box over the icon.
    controller.dragImage.setAnimation(null);
    controller.dragLayer.removeView(controller.dragImage);
    controller.dragView.setVisibility(View.VISIBLE);
    controller.position[0] = startX;
    controller.position[1] = startY;
    
    // if the drag parent is changed while dragging, call
    // drop on anchor's target view
    controller.toViewCoords((View)(controller.dragParent), controller.position);
    // If the target changed while the original image (tag 1) was showing, the drop goes to the
    // anchor's target view in drag-parent coordinates.
    if ((View)(controller.dropTarget) != controller.anchor.getTargetView()
        && controller.dragImage.getTag() == Integer.valueOf(1)) {
      DropTarget dropTarget = (DropTarget)controller.anchor.getTargetView();
      dropTarget.onDropped(controller.dragParent, controller.position[0], controller.position[1], controller.dragView, controller.touchPoint);
    } else {
      // Reset, because the conversion above overwrote position.
      controller.position[0] = startX;
      controller.position[1] = startY;
      controller.toViewCoords((View)(controller.dropTarget), controller.position);
      controller.dropTarget.onDropped(controller.dragParent, controller.position[0], controller.position[1], controller.dragView, controller.touchPoint);
    }
    controller.dragView = null;
    controller.dragParent = null;
    // Clearing proxyView lets the next startDrag run.
    controller.anchor.proxyView = null;
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
    
  }

  @Override
  public void onAnimationStart(Animation animation) {
    
  }
}
