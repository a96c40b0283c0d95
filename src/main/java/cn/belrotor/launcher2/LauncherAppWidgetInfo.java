/*
 * Adds to ItemInfo what a home-screen widget needs: the widget id, a column and row span, a row
 * index and the host view. fillValues writes these after the base columns, loadFromCursor reads
 * them back through column indexes held in a ContentValues, and restoreLayout keeps the row that
 * the base class ignores. Both constructors set the container to -100.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

public class LauncherAppWidgetInfo extends ItemInfo {
    /**
     * Identifier for this widget when talking with
     * {@link android.appwidget.AppWidgetManager}.
     */
    int appWidgetId;
    /**
     * Not persisted or parcelled.
     */
    AppWidgetHostView hostView = null;

    /**
     * Spans default to one cell and are written with every fillValues call.
     */
    private int spanX = 1;
    private int spanY = 1;
    //row index
    private int cellY = -1;
    
    /**
     * Overrides whatever container the base constructor read from values.
     */
    public LauncherAppWidgetInfo(ContentValues values) {
        super(values);
        container = -100L;
    }

    public LauncherAppWidgetInfo(Intent intent) {
        super(intent);
        container = -100L;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(int id) {
        appWidgetId = id;
    }

    @Override
    public void restoreLayout(long container, int screen, int cellX, int cellY, int slotIndex, long installTime) {
        super.restoreLayout(container, screen, cellX, cellY, slotIndex, installTime);
        this.cellY = cellY;
    }

    @Override
    void fillValues(ContentValues values, long container, int screen, int cellX) {
        super.fillValues(values, container, screen, cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("appWidgetId", appWidgetId);
    }
    
    @Override
    public void loadFromCursor(LauncherApplication app, Cursor c, ContentValues log) {
        super.loadFromCursor(app, c, log);

        // log maps each column name to its cursor index, so a "spanX" entry of 5, for example,
        // reads c.getInt(5); each name must be present.
        appWidgetId = c.getInt(log.getAsInteger("appWidgetId"));
        spanX = c.getInt(log.getAsInteger("spanX"));
        spanY = c.getInt(log.getAsInteger("spanY"));
        cellY = c.getInt(log.getAsInteger("cellY"));
    }
    
    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }

    public int getSpanX() {
        return this.spanX;
    }

    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }

    public int getSpanY() {
        return this.spanY;
    }
    
    @Override
    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    @Override
    public int getCellY() {
        return cellY;
    }

    @Override
    public String toString() {
        // Only the widget id and container appear, unlike the base toString.
        return "AppWidget(id=" + Integer.toString(appWidgetId) + ",container=" + container + ")";
    }
}
