package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The widget page -1 of the Workspace: WidgetGroupContainer (paged) or WidgetScrollContainer
 * (one scrolling page). Implementers are Views.
 */
public interface WidgetContainer {

    /** Cell occupancy of a widget page. */
    interface WidgetGrid {
        /** Free slot for a spanX x spanY widget nearest to (cellX, cellY), or {-1, -1}. */
        int[] findNearestSlot(int cellX, int cellY, int spanX, int spanY);

        void markFree(int cellX, int cellY, int spanX, int spanY);

        void markOccupied(int cellX, int cellY, int spanX, int spanY);
    }

    int findNearestCell(int[] cell, int[] span, int pageIndex);

    void clearDragState();

    void setCurrentScreen(int page);

    void setZoom(int color, float size);

    void deleteWidget(View view);

    void placeWidget(View view, int cellX, int cellY, int spanX, int spanY, int screen,
            boolean insert);

    boolean addWidget(AppWidgetHostView hostView, int minWidth, int minHeight,
            LauncherAppWidgetInfo info);

    void resetDrag();

    void detachWidget(View view);

    void finishDrag();

    void scheduleRelayout();

    boolean isAnimating();

    void invalidateLayout();

    int getCurrentPage();

    int getCellWidth();

    int getCellHeight();

    ViewGroup getContentView();

    boolean isScrolling();

    void setSearchViewVisible(boolean visible);

    void setSlideOutSideContainer(boolean slideOut);

    void setOnLongClickListener(View.OnLongClickListener listener);

    void setVisibility(int visibility);

    void setPadding(int left, int top, int right, int bottom);

    void cancelLongPress();
}
