package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import cn.belrotor.ioslikeui.graphics.BlurUtils;

/**
 * The dock: one row of up to GridConfig.toolbarItemCount icons, centred across the width, over a
 * translucent background (a blurred strip of the wallpaper when blur is on).
 */
public class ToolbarLayout extends CellLayout {
    private static final int BACKGROUND_COLOR = 0x55FFFFFF;
    private Drawable dockBackground = new ColorDrawable(BACKGROUND_COLOR);

    public ToolbarLayout(Context context, LayoutConfig config) {
        super(context, dockCount(context), dockCount(context), 1, config);
        setBackgroundDrawable(dockBackground);
    }

    private static int dockCount(Context context) {
        if (GridConfig.toolbarItemCount > 0) {
            return GridConfig.toolbarItemCount;
        }
        LauncherPrefs prefs = LauncherPrefs.getInstance(context);
        return prefs != null && prefs.toolbarCount > 0 ? prefs.toolbarCount : 4;
    }

    @Override
    void setConfig(LayoutConfig config) {
        int count = dockCount(getContext());
        setGridSize(count, count, 1);
        super.setConfig(config);
        // One row, vertically centred in the dock.
        heightGap = 0;
        topPadding = 0;
        topOffset = Math.max(0, (GridConfig.getFirstRowTop() - cellHeight) / 2);
        totalHeight = cellHeight + extraHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Launcher.isBlurEnabled()) {
            new IconLoadTask(this).execute((Object[]) new Context[] { getContext() });
        }
    }

    private int firstLeft() {
        int width = getWidth() > 0 ? getWidth() : GridConfig.screenWidth;
        return (width - getChildCount() * cellWidth) / 2;
    }

    @Override
    public int getCellLeft(int index) {
        return firstLeft() + index * cellWidth;
    }

    @Override
    public int getCellTop(int index) {
        return topOffset;
    }

    @Override
    public int pointToIndex(int x, int y) {
        if (cellWidth <= 0 || y < 0 || y > getHeight()) {
            return -1;
        }
        int index = (x - firstLeft()) / cellWidth;
        if (x < firstLeft()) {
            index = 0;
        }
        return Math.min(index, Math.max(0, maxCellCount - 1));
    }

    /** A drag's x and y are the dragged icon's top-left; its slot is the one under the finger. */
    @Override
    public int cellIndexAt(int x, int y) {
        DragController drag = DragController.getInstance();
        return pointToIndex(x - drag.offsetX, y - drag.offsetY);
    }

    /** The dock does not page. */
    @Override
    public boolean shouldScrollPage(DragParent parent, android.view.View dragView, int direction) {
        return false;
    }

    /** The dock background becomes the blurred wallpaper strip behind the dock. */
    public void blurFromWallpaper(Bitmap wallpaper) {
        if (wallpaper == null) {
            return;
        }
        int height = Math.max(1, getHeight() > 0 ? getHeight() : GridConfig.getFirstRowTop());
        int top = Math.max(0, wallpaper.getHeight() - height);
        Bitmap strip = BlurUtils.cropBitmapSafe(wallpaper, 0, top, wallpaper.getWidth(),
                Math.min(height, wallpaper.getHeight()));
        if (strip == null) {
            return;
        }
        // Blurring a quarter-size copy is cheaper and gives the same look once stretched.
        Bitmap small = BlurUtils.scaleBitmapSafe(strip, Math.max(1, strip.getWidth() / 4),
                Math.max(1, strip.getHeight() / 4), true);
        Bitmap blurred = small != null ? BlurUtils.blurBitmap(small, 8) : null;
        if (blurred == null) {
            return;
        }
        dockBackground = new BitmapDrawable(getResources(), blurred);
        setBackgroundDrawable(dockBackground);
    }

    /** Puts the dock background back (a folder animation removes it) and relays the icons. */
    @Override
    public void refresh() {
        setBackgroundDrawable(dockBackground);
        updateCells();
    }

    public void updateLayout() {
        refresh();
    }

    /** Draws the dock background and the icons with the given alpha. */
    public void drawWithBackground(Canvas canvas, int alpha) {
        dockBackground.setBounds(0, 0, getWidth(), getHeight());
        dockBackground.setAlpha(alpha);
        dockBackground.draw(canvas);
        dockBackground.setAlpha(255);
        drawCache(canvas, alpha);
    }
}
