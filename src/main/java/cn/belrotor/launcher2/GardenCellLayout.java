/*
 * A page of the garden view that holds item views in a fixed cell grid and handles drags within it
 * and between pages. If an insert into a full page pushes a view out, that view is kept in
 * overflowView. It goes back onto this page when a child is removed, or after a drop it is placed
 * on the page after the source page. Dropping beyond the top or bottom edge hands the item to the
 * garden, and moveToNextPage carries a view to the following page. getParent() is cast to
 * GardenView.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import cn.belrotor.launcher2.garden.GardenView;
import cn.belrotor.launcher2.util.LogUtils;

public class GardenCellLayout extends CellLayout {

    /**
     * View pushed out of this full page; at most one is held, and a second overflow throws.
     */
    private View overflowView;
    /**
     * Chained assignment: when the class is initialised it sets Launcher.gardenCellCountX to
     * Launcher.cellCountX and keeps the same value here.
     */
    public static int defaultCellSize = Launcher.gardenCellCountX = Launcher.cellCountX;
    
    public GardenCellLayout(Context context) {
        super(context);
        overflowView = null;
    }
    
    public GardenCellLayout(Context context, LayoutConfig config) {
        super(context, Launcher.gardenCellCountX * Launcher.cellCountY, Launcher.gardenCellCountX, Launcher.cellCountY, config);
        overflowView = null;
        setDefaultCellCount(0, 0);
    }

    @Override
    public Rect computeDropRect(DragParent source, View dragView, int x, int y, boolean dialog) {
        return null;
    }

    @Override
    public void addViewAt(View view, int index, boolean forced) {
        // insertView returns a view displaced from a full page; it waits in overflowView until
        // removeChildView or onDrop places it.
        View removedView = super.insertView(view, index, forced);
        if (removedView != null) {
            if (overflowView != null) {
                throw new RuntimeException("overflow!! GardenCellLayout");
            }
            overflowView = removedView;
        }
    }

    @Override
    public void onDrop(DragParent source, int x, int y, View dragView, Object dragInfo) {
        if (((CellLayout)source).indexOfView(dragView) != -1) {
            GardenView gardenView = (GardenView) this.getParent();
            
            // Drop counts as off the page when y plus half the view height is above 0, or y minus
            // half the height is below the page height. With a 100 px view on a 600 px page, y =
            // -60 or 660 is off, and y = 300 is not.
            if (y + dragView.getHeight() / 2 < 0 || y - getHeight() - dragView.getHeight() / 2 > 0) {
                removeChildView(dragView);
                refreshLayout();
                gardenView.addItemToGarden((AtomItemInfo)dragView.getTag());
            } else {
                super.onDrop(source, x, y, dragView, dragInfo);
                // The pushed-out view is shown again on the page after the source page.
                if (overflowView != null) {
                    View tmpView = overflowView;
                    overflowView = null;
                    tmpView.setVisibility(View.VISIBLE);
                    gardenView.placeViewAt(tmpView, gardenView.getScreenIndex((CellLayout)source) + 1);
                }
            }

            gardenView.ensureTrailingPage();
        }
    }
    
    
    @Override
    public boolean onDragOver(DragParent source, int x, int y, View dragView, Object dragInfo, int state) {
        if (source == null) {
            return false;
        }
        
        // x is clamped 2 px inside the page so cellIndexAt still finds a cell when the pointer is
        // just past either side.
        if (x < 0) {
            x = 2;
        }
        
        if (x > getWidth()) {
            x = getWidth() - 2;
        }
        CellLayout fromLayout = (CellLayout)source;
        int fromCellIndex = fromLayout.indexOfView(dragView);
        int toCellIndex = cellIndexAt(x, y);
        
        if (-1 == fromCellIndex || toCellIndex >= maxCellCount || toCellIndex < 0) {
            LogUtils.logError("TAG", "onDragOver: the dragView is not in CellLayout!");
            return false;
        } else if (fromCellIndex == toCellIndex && this == source) {
            return false;
        }
        
        LogUtils.logDebug("Garden.GardenCellLayout", 
                "DragOver append at (" + x + ", " + y + "), dragView width = " + dragView.getWidth());
        
        if (fromCellIndex != toCellIndex || this != source) {
            // Within one page the view moves to the hovered cell and the method returns false.
            // From another page, true is returned after acceptDrop, but only if this page is not
            // full.
            if (this == source) {
                moveView(fromCellIndex, toCellIndex);
                refreshLayout();
                LogUtils.logInfo("Garden.GardenCellLayout", "simple postion swap.");
            } else if (!isFull()) {
                acceptDrop(fromLayout, dragView, toCellIndex);
                return true;
            }
        }
        
        return false;
    }

    @Override
    public boolean acceptDrop(DragParent source, View dragView, int state) {
        // Accepts only once the GardenView has finished scrolling.
        GardenView gardenView = (GardenView)getParent();
        
        if (gardenView.isScrollFinished()) { 
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToNextPage(DragParent source, View innerView, int x) {
        // When GardenView allows a move at x, the view leaves this page and is added to the next
        // page at its end. On a page already at maxCellCount (for example 16 of 16) it goes to
        // index 15 instead, where addViewAt may push a view into overflow. Throws if there is no
        // next page or it is not a CellLayout.
        GardenView gardenView = (GardenView)getParent();
        
        if (gardenView.canMoveToNext(this, x)){
            int nextIndex = gardenView.getNextScreen();
            if (nextIndex>=0) {
                View nextView = gardenView.getScreenView(nextIndex);
                if (nextView instanceof CellLayout) {
                    CellLayout fromLayout = (CellLayout) source;
                    CellLayout toLayout = (CellLayout)nextView;
                    
                    innerView.clearAnimation();
                    // remove it from this page.
                    fromLayout.removeChildView(innerView);
                    // refresh current page.
                    fromLayout.refreshLayout();
                    
                    int nextCellIndex = toLayout.getChildCount();
                    if (nextCellIndex >= toLayout.maxCellCount) {
                        nextCellIndex = toLayout.maxCellCount - 1;
                    }

                    toLayout.addViewAt(innerView, nextCellIndex, true);
                    // refresh the next page.
                    toLayout.refreshLayout();
                    
                    return true;
                }
            } 
            throw new RuntimeException("NextScreen is not exsit!!!");
        }
        
        return false;
    }

    @Override
    public void onDragEnter(DragParent source, int x, int y, View dragView, Object dragInfo) {
        super.onDragEnter(source, x, y, dragView, dragInfo);
    }
    
    @Override
    public boolean removeChildView(View child) {
        // Removing the parked view only clears the field. After any real removal, a parked view is
        // re-added through the parent class addViewAt with index -1.
        if (child == overflowView) {
            overflowView = null;
            return true;
        }
        
        boolean result = super.removeChildView(child);
        // after a view removed, we get a chance to add the overflow view back.
        if (overflowView != null) {
            View tmpView = overflowView ;
            overflowView = null;
            super.addViewAt(tmpView, -1);
        }

        return result;
    }

    @Override
    public void onDragExit(DragParent source, int x, int y, View dragView, Object dragInfo) {
        super.onDragExit(source, x, y, dragView, dragInfo);
    }

    @Override
    protected boolean setDefaultCellCount(int width, int height) {
        // Both orientations use the launcher's cellCountX and cellCountY; width and height are
        // ignored.
        if (Launcher.isPortrait()) {
            cellCountX = Launcher.cellCountX;
            cellCountY = Launcher.cellCountY;
        } else {
            cellCountX = Launcher.cellCountX;
            cellCountY = Launcher.cellCountY;
        }
        return false;
    }
    
    @Override
    public void setConfig(LayoutConfig config) {
        super.setConfig(config);
        refreshConfig();
    }
}
