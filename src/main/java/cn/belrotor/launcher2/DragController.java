/*
 * Coordinates dragging a launcher item. startDrag records the view, its source and the
 * touch-to-anchor offset, then posts message 102, whose handler sets dragging and builds the
 * floating image through prepareDragBitmap. handleDragEvent is fed touch events and acts only
 * while dragging is set. On moves it fires enter, over and exit callbacks on drop targets, moves
 * the anchor, and posts delayed messages for drop checks (100), folders (101) and page scrolls
 * (103). On release, finishDrop starts the drop animation, and DropAnimationListener calls
 * onDropped when it ends. The handler, the listener and DragTranslateAnimation all read and write
 * this class's package-visible fields.
 */
package cn.belrotor.launcher2;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import cn.belrotor.launcher2.util.BitmapEffects;
import cn.belrotor.launcher2.util.LogUtils;

public class DragController {

  /**
   * Built lazily by getInstance. After clearInstance, the next getInstance returns a fresh
   * controller with no drag state.
   */
  private static DragController instance;
  
  public static int FLAG_NONE = 0;
  
  public static int FLAG_LOCKED = 0x01 << 1;
  
  /**
   * Value 4. When this bit is set in startDrag's flags, the drag image appears after 120 ms
   * instead of 60 ms.
   */
  public static int FLAG_SLOW_SCROLL = 0x01 << 2;

  /**
   * Scratch coordinate pair shared by this class, DragMessageHandler and DropAnimationListener.
   * Each user fills it and converts it in place, so its contents are valid only until the next
   * conversion.
   */
  final int[] position = new int[2];
  
  
  /**
   * Touch point where the image was last moved. handleDragEvent measures speed and the 3 px move
   * threshold from here.
   */
  private int startX;
  private int startY;

  /**
   * Time of the last recorded move; it starts as the drag start time.
   */
  long dragStartTime;
  View dragView;
  DragParent dragParent;
  /**
   * Target the pointer was last over. It is null at drag start and is left unchanged when a move
   * is over no target.
   */
  DropTarget dropTarget;

  DragLayer dragLayer;
  /**
   * Origin used by toViewCoords. startDrag seeds it with the source's left and top, and each
   * handleDragEvent call replaces it with its originX and originY.
   */
  private int dragOriginX;
  private int dragOriginY;
  /**
   * Cleared when a page-scroll message is posted. It is set again once the pointer leaves the edge
   * zone or tryEnterTarget succeeds, so at most one scroll is pending at a time.
   */
  public boolean scrollReady = true;

  /**
   * Set by the message-102 handler and cleared after a drop, abandonDrag or cancelDrag.
   * handleDragEvent ignores events while it is false.
   */
  public boolean dragging;
  private DragController() {
    dragView = null;
  }

  public static DragController getInstance() {
    if (instance == null) {
      instance = new DragController();
    }
    return instance;
  }

  /**
   * Adding the offset keeps the anchor in the same relation to the finger as at drag start. The
   * given view gets a layout pass and the layer redraws.
   */
  private void moveDragView(int x, int y, View dragView) {
    anchor.setPosition(x + offsetX, y + offsetY);
    dragView.requestLayout();
    dragLayer.invalidate();
  }

  private Bitmap dragBitmap = null;

  /**
   * Only a BubbleTextView gets a floating image. For any other view, the method just restores the
   * cache settings and returns true. Drawing caching is forced on, with a transparent background,
   * so the cached bitmap can be copied into dragBitmap; both settings are then put back as they
   * were.
   */
  boolean prepareDragBitmap(DragParent dragParent, View dragView) {
    if (dragView.getTag() instanceof ClockItemInfo) {
      ((ClockItemInfo) dragView.getTag()).setDragging(true);
    }

    // Saved so that caching can be switched back off after the copy.
    boolean recache = dragView.willNotCacheDrawing();
    dragView.clearAnimation();
    dragView.setWillNotCacheDrawing(false);
    // Save the current color so that we can restore it.
    int color = dragView.getDrawingCacheBackgroundColor();
    dragView.setDrawingCacheBackgroundColor(0);

    if (dragView instanceof BubbleTextView) {
      BubbleTextView btv = (BubbleTextView) dragView;
      btv.updateFolderDrawable();
      Bitmap cachedBitmap = dragView.getDrawingCache();
      if (cachedBitmap == null) {
        cancelDrag();
        return true;
      }
      try {
        dragBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0,
            cachedBitmap.getWidth(), cachedBitmap.getHeight(), null, true);
        // Hides the real view so only the floating copy is seen; DropAnimationListener makes it
        // visible again.
        dragView.setVisibility(ImageView.GONE);

        // One ImageView is made per controller and reused for every drag, using the drag layer's
        // context.
        if (this.dragImage == null) {
          this.dragImage = new ImageView(dragLayer.context);
        }
        if (dragImage == null) {
          return false;
        }
        dragImage.setImageBitmap(dragBitmap);
        dragImage.setColorFilter(BubbleTextView.highlightFilter);

        dragImage.setLayoutParams(new ViewGroup.LayoutParams(cachedBitmap.getWidth(),
            cachedBitmap.getHeight()));

        // Tag 1 means the image shows the original drag bitmap, and setDragImage switches it
        // between 0 and 1. finishDrop and DropAnimationListener read the tag to choose which view
        // the drop is converted against.
        dragImage.setTag(1);

        dragLayer.addView(dragImage);
        // A non-null proxyView makes startDrag ignore new drags until DropAnimationListener or
        // abandonDrag clears it.
        anchor.proxyView = dragImage;
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }
    dragView.setWillNotCacheDrawing(recache);
    dragView.setDrawingCacheBackgroundColor(color);
    dragLayer.showDragImage(dragImage);
    // Shows the lifted item 10% larger than the view, for example 80 px becomes 88 px.
    anchor.scale(1.1f);
    return true;
  }

  public static void clearInstance() {
    instance = null;
  }

  /**
   * Starts the drop animation of the drag image; the drop itself is
   * delivered when the animation ends.
   */
  private void finishDrop() {
    if (dragImage != null) {
      // The anchor position is where the image was last drawn, which becomes the start point of
      // the drop animation.
      Point lastPoint = anchor.getPosition();
      int x = lastPoint.x;
      int y = lastPoint.y;

      if (dragView.getTag() instanceof ClockItemInfo) {
        ((ClockItemInfo) dragView.getTag()).setDragging(false);
      }

      AnimationSet anim = null;
      Object tag = dragImage.getTag();
      // With tag 1, the drop animates against dragParent. With tag 0, it animates against
      // dropTarget, which must then also be a DragParent because of the cast.
      if (tag == Integer.valueOf(1)) {
        position[0] = x;
        position[1] = y;
        toViewCoords((View) dragParent, position);
        anim = dragLayer.createDropAnimation(dragView, dragParent, position[0],
            position[1]);
      } else {
        position[0] = x;
        position[1] = y;
        toViewCoords((View) dropTarget, position);
        anim = dragLayer.createDropAnimation(dragView, (DragParent) dropTarget, position[0],
            position[1]);
      }

      if (dragView instanceof BubbleTextView) {
        BubbleTextView btv = (BubbleTextView) dragView;
        btv.clearRefreshFlag();
      }
      if (anim != null) {
        // The listener keeps the release point and performs the actual drop when the animation
        // ends.
        anim.setAnimationListener(new DropAnimationListener(this, x, y));
      }
    }
  }

  private void resetDragging() {
    dragging = false;
  }

  /**
   * The edge zone is 30% of the dragged view's width minus 2 px. For a 100 px view, edge is 28, so
   * in a 480 px CellLayout x<28 gives -1 and x>452 gives 1. Targets that are not a CellLayout
   * always give 0.
   */
  public int getScrollDirection(int x, int y) {
    int viewWidth = dragView.getWidth();
    int edge = viewWidth * 3 / 10 - 2;
    DropTarget cl = dropTarget;
    if (cl instanceof CellLayout) {
      int layoutWidth = ((CellLayout) cl).getWidth();
      if (x < edge) {
        return -1;
      } else if (x > (layoutWidth - edge)) {
        return 1;
      }
    }
    return 0;
  }


  public void removeMessages(int message) {
    handler.removeMessages(message);
  }
  
  /**
   * The single floating image. prepareDragBitmap creates it, setDragImage swaps its bitmap, and
   * abandonDrag or DropAnimationListener removes it from the layer.
   */
  ImageView dragImage = null;
  
  /**
   * The floating image must already exist, which means prepareDragBitmap has run. A non-null
   * bitmap replaces the image, scaled to 0.9 and tagged 0. A null bitmap restores dragBitmap,
   * scaled to 1.1 and tagged 1. In both branches, items whose info asks for it get the icon effect
   * applied.
   */
  public void setDragImage(Bitmap bitmap) {
    if (dragView == null) {
      return ;
    }
    Object tag = dragView.getTag();
    if (bitmap != null) {
      Bitmap effectBitmap = null;
      if (true == (tag instanceof AtomItemInfo)) {
        AtomItemInfo atomInfo = (AtomItemInfo) tag;
        if (atomInfo.needsIconEffect()) {
          effectBitmap = BitmapEffects.applyIconEffect(bitmap);
        }
      }
      if (effectBitmap != null) {
        dragImage.setImageBitmap(effectBitmap);
      } else  {
        // getConfig can return null for some bitmaps, so ARGB_8888 is the fallback. copy(config,
        // true) gives the image its own mutable bitmap.
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
          config = Bitmap.Config.ARGB_8888;
        }
        bitmap = bitmap.copy(config, true);
        dragImage.setImageBitmap(bitmap);
      }
      dragLayer.updateDragImage(dragImage, 40, false);
      anchor.scale(0.9f);
      dragImage.setTag(Integer.valueOf(0));
    } else {
      bitmap = null;
      if (true == (tag instanceof AtomItemInfo)) {
        AtomItemInfo atomInfo = (AtomItemInfo) tag;
        if (atomInfo.needsIconEffect()) {
          bitmap = BitmapEffects.applyIconEffect(dragBitmap);
        }
      }
      dragImage.setImageBitmap(bitmap == null ? dragBitmap : bitmap);
      dragLayer.updateDragImage(dragImage, 40, true);
      anchor.scale(1.1f);
      dragImage.setTag(Integer.valueOf(1));
    }
  }

  /**
   * Makes one layout both the source and the target, and aims the anchor at it.
   */
  public void setDropCellLayout(CellLayout l) {
    this.dragParent = l;
    this.dropTarget = l;
    anchor.setTargetView(l);
  }

  public void setDragLayer(DragLayer dragLayer) {
    this.dragLayer = dragLayer;
  }

  private View highlightedView = null;

  /**
   * Both the new view and the previously highlighted view must be BubbleTextViews, because of the
   * casts. Passing null clears the previous highlight.
   */
  public void setHighlightedView(View view) {
    if (view == null) {
      if (highlightedView != null) {
        ((BubbleTextView) highlightedView).clearHighlighted();
      }
    } else {
      ((BubbleTextView) view).setHighlighted();
    }
    highlightedView = view;
  }

  public void startDrag(View dragView, DragParent source, int startX,
      int startY, Object info, int flags) {
    
    // A proxy view is still set, so another drag is in progress and this call does nothing.
    if (anchor.proxyView != null) {
      // ignore when dragging 
      return ;
    }

    this.dragView = dragView;
    this.dragParent = source;
    this.dropTarget = null;
    
    this.startX = startX;
    this.startY = startY;
    this.dragStartTime = System.currentTimeMillis();

    anchor.setTargetView((View) source);

    anchor.setBaseSize(dragView.getWidth(), dragView.getHeight());
    // The view's position is first expressed in the source's space and then in drag space. The
    // offset is measured against the anchor's position before it is reset; moveDragView adds it to
    // every touch point.
    source.toParentCoords(dragView, position);
    toDragCoords((View) source, position);
    Point anchorPoint = anchor.getPosition();
    offsetX = position[0] - anchorPoint.x;
    offsetY = position[1] - anchorPoint.y;
    dragOriginX = ((View) source).getLeft();
    dragOriginY = ((View) source).getTop();
    anchor.setPosition(position[0], position[1]);

    // Message 102 is posted only for a BubbleTextView. For any other view, dragging never becomes
    // true and handleDragEvent ignores every event.
    if ((FLAG_SLOW_SCROLL & flags) == FLAG_SLOW_SCROLL) {
      Message msg = new Message();
      msg.what = 102;
      if (this.dragView instanceof BubbleTextView) {
        handler.sendMessageDelayed(msg, 120);
      }
    } else {
      Message msg = new Message();
      msg.what = 102;
      if (this.dragView instanceof BubbleTextView) {
        handler.sendMessageDelayed(msg, 60);
      }
    }
    
  }

  /**
   * Adds the view's hit-rect left and top, wraps x into the view's width and removes vertical
   * scroll. For example, width 480, left 960 and x 100 give (100+960)%480 = 100.
   */
  public void toDragCoords(View view, int[] coords) {
    int x = coords[0];
    int y = coords[1];
    Rect r = tmpRect;
    view.getHitRect(r);
    coords[0] = (x + r.left) % view.getWidth();
    coords[1] = y + r.top - view.getScrollY();
  }

  int offsetX;
  int offsetY;

  /**
   * dropCoords is the same array as position. It holds the touch point relative to tobeDrop's hit
   * rect for the enter and exit callbacks, and is overwritten later in the same call.
   */
  public void handleDragEvent(DropTarget tobeDrop, MotionEvent event,
      int originX, int originY, boolean doSwap) {
    if (dragging && dragView != null) {
      int action = event.getAction();
      int x = (int) event.getX();
      int y = (int) event.getY();
      
      int[] dropCoords = position;

      dragOriginX = originX;
      dragOriginY = originY;

      if (tobeDrop != null) {
        Rect r = tmpRect;
        ((View) tobeDrop).getHitRect(r);
        dropCoords[0] = dragOriginX + x - r.left;
        dropCoords[1] = dragOriginY + y - r.top;
      }

      switch (action) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Drops pending hover, folder and scroll messages so none of them fires after release.
        handler.removeMessages(100);
        handler.removeMessages(101);
        handler.removeMessages(103);
        finishDrop();
        resetDragging();
        break;
      case MotionEvent.ACTION_DOWN:
        break;
        
      case MotionEvent.ACTION_MOVE:
        long moveTime = System.currentTimeMillis();
        // Speed is in pixels per second since the last recorded move. For example, a 4 px by 3 px
        // move over 100 ms gives 5/0.1 = 50, which is below 88 and so posts a hover check. A zero
        // duration gives Integer.MAX_VALUE, so no check is posted.
        long duration = moveTime - dragStartTime;

        int distanceX = Math.abs(x - startX);
        int distanceY = Math.abs(y - startY);
        double distance = Math.sqrt((distanceX * distanceX)
            + (distanceY * distanceY));
        int speed = Integer.MAX_VALUE;
        if (duration > 0) {
          speed = (int) (distance / (duration / 1000.0));
        }

        // dropTarget is only updated at the end of a move, so the first move over a new target
        // takes the enter path and later moves take the over path.
        boolean sameTarget = (this.dropTarget == tobeDrop);
        if (tobeDrop != null) {
          if (sameTarget) {
            Message msg = null;
            int delay = 0;
            if (!doSwap) {
              // One folder timer, from when the icon came to rest over the other.
              if (!handler.hasMessages(101)) {
                msg = Message.obtain(handler, 101, x, y);
                delay = 1200;
              }
            } else {
              // While a scroll is pending, moving out of the edge zone cancels it and re-arms
              // scrolling. Otherwise a slow move posts a drop check 60 ms later.
              int direction = getScrollDirection(x, y);
              if (scrollReady && direction != 0
                  && tobeDrop.shouldScrollPage(dragParent, dragView, direction)) {
                scrollReady = false;
                msg = Message.obtain(handler, 103, direction, 0);
                delay = 550;
              } else if (!scrollReady) {
                if (direction == 0) {
                  removeMessages(103);
                  scrollReady = true;
                }
              } else if (speed < 88) {
                msg = Message.obtain(handler, 100, x, y);
                delay = 60;
              }
            }
            if (msg != null) {
              handler.sendMessageDelayed(msg, delay);
            }

            // Touch point plus offset, converted into the target's view space. Here dropTarget is
            // the same object as tobeDrop.
            position[0] = offsetX + x;
            position[1] = offsetY + y;
            toViewCoords((View) dropTarget, position);
            if (doSwap) {
              tobeDrop.onDragOver(dragParent, position[0], position[1],
                  dragView, touchPoint);
            }
          } else {
            if (dropTarget != null) {
              dropTarget.onDragExit(dragParent, dropCoords[0], dropCoords[1],
                  dragView, touchPoint);
            }
            tobeDrop.onDragEnter(dragParent, dropCoords[0], dropCoords[1],
                dragView, touchPoint);
          }
        } else {
          if (dropTarget != null) {
            dropTarget.onDragExit(dragParent, dropCoords[0], dropCoords[1],
                dragView, touchPoint);
          }
        }

        // The image moves only after a move of at least 3 px on some axis. The reference point and
        // time reset only then, so small jitters add up until they pass the threshold.
        if (distanceX >= 3 || distanceY >= 3) {
          moveDragView(x, y, dragImage);
          this.startX = x;
          this.startY = y;
          this.dragStartTime = moveTime;
        }
        // A null target keeps the last one, so a release outside any target still drops there.
        if (tobeDrop != null) {
          this.dropTarget = tobeDrop;
        }

        break;
      }
    } else {
      LogUtils.logDebug("Launcher.DragController", "======give up event========");
    }
  }

  private Rect tmpRect = new Rect();

  /**
   * Adds the drag origin, subtracts the view's hit-rect corner and adds its vertical scroll. For
   * example, origin (0,100), rect left 20 and top 50, scrollY 30 and input (40,60) give (20,140).
   */
  public void toViewCoords(View dropView, int[] dragCoords) {
    int x = dragCoords[0];
    int y = dragCoords[1];
    Rect r = tmpRect;
    dropView.getHitRect(r);
    dragCoords[0] = x + dragOriginX - r.left;
    dragCoords[1] = (dragOriginY + y) - r.top + dropView.getScrollY();
  }

  /**
   * Runs from message 103, which passes the scroll direction as drawerIndex. When the target
   * agrees, the item may have moved, so its current parent becomes dragParent and also dropTarget,
   * and scrolling is re-armed. If the item has no parent, the old dragParent is kept.
   */
  public boolean tryEnterTarget(int drawerIndex) {
    if (dropTarget != null
        && dropTarget.canEnterTarget(dragParent, dragView, drawerIndex)) {
      DragParent tobeDrop = (DragParent) dragView.getParent();
      if (tobeDrop != null) {
        this.dragParent = tobeDrop;
      } else {
        LogUtils.logDebug("Launcher.DragController", "parent of dragView is null!!!");
      }
      dropTarget = (DropTarget) dragParent;
      anchor.setTargetView((View) dragParent);
      scrollReady = true;
      return true;
    }
    return false;
  }

  public View getDragView() {
    return dragView;
  }

  public DragAnchor getAnchor() {
    return anchor;
  }

  /**
   * A Point typed as Object. The drop-check handler stores the raw touch point in it, and every
   * DropTarget callback receives it.
   */
  Object touchPoint = new Point();

  /**
   * Runs the delayed drag messages 100 to 103 posted by this class.
   */
  Handler handler = new DragMessageHandler(this);

  DragAnchor anchor = new DragAnchor(this);

  /**
   * Ends a running drag with no drop: the drag image goes, and the dragged view is left to the
   * caller (the garden takes it).
   */
  public void abandonDrag() {
    handler.removeMessages(100);
    handler.removeMessages(101);
    handler.removeMessages(103);
    if (dragImage != null) {
      dragLayer.removeView(dragImage);
    }
    // Highlighting must be cleared before the references go, because setHighlightedView(null)
    // reads the previous view.
    setHighlightedView(null);
    dragView = null;
    dragParent = null;
    dropTarget = null;
    // Clearing the proxy lets startDrag accept the next drag.
    anchor.proxyView = null;
    resetDragging();
  }

  /**
   * Acts only before the message-102 handler has set dragging. It removes the pending 102, so the
   * image is never built. Once dragging is set, the call does nothing.
   */
  public void cancelDrag() {
    if (dragging == true) {
      return;
    }
    handler.removeMessages(102);
    setHighlightedView(null);
    resetDragging();
  }
}
