/*
 * Tracks which cells of a width-by-height widget grid are taken. occupy and release, which
 * markOccupied and markFree call, set or clear a rectangle clipped to the grid. findNearestSlot
 * and findPlace first try the requested position, then rings of growing distance through
 * findFreeSpot, and any rectangle leaving the grid counts as occupied. When nothing fits,
 * findNearestSlot returns {-1, -1} and findPlace returns {0, 0}.
 */
package cn.belrotor.launcher2.grid;

import cn.belrotor.launcher2.WidgetContainer;

public class OccupancyGrid implements WidgetContainer.WidgetGrid {
    
    private int width = 0;

    private int height = 0;

    /**
     * Indexed as cells[x][y]; column first, row second.
     */
    private boolean cells[][] = null;

    public OccupancyGrid(int width, int height) {
        this.width = width;
        this.height = height;
        this.cells = new boolean[width][height];
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                cells[x][y] = false;
            }
        }
    }

    private void fill(int posX, int posY, int width, int height, boolean flag) {
        int xLeft = posX < 0 ? 0 : posX;
        int yTop = posY < 0 ? 0 : posY;
        // Clipping example for a 4x4 grid: fill(-1, 2, 3, 5) covers x from 0 to 1 and y from 2 to
        // 3.
        int xRight = posX + width > this.width ? this.width : posX + width;
        int yBottom = posY + height > this.height ? this.height : posY + height;
        for (int x = xLeft; x < xRight; ++x) {
            for (int y = yTop; y < yBottom; ++y) {
                cells[x][y] = flag;
            }
        }
    }

    private boolean searchPlace(int posX, int posY, int width, int height, int result[]) {
        // A rectangle larger than the grid in either direction can never fit, so the search stops
        // at once.
        if (width > this.width || height > this.height) {
            return false;
        }
        if (!tryPlace(posX, posY, width, height, result)) {
            // max is the largest distance from the start to any grid edge, so rings up to max
            // reach every cell. On a 4x4 grid starting at (1, 2), max is 2, so rings 1 and 2 are
            // tried.
            int max = Math.max(posX, this.width - posX - 1);
            max = Math.max(max, posY);
            max = Math.max(max, this.height - posY - 1);
            for (int i = 1; i <= max; ++i) {
                if (findFreeSpot(posX, posY, i, width, height, result)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    private boolean tryPlace(int posX, int posY, int width, int height, int result[]) {
        if (isOccupied(posX, posY, width, height)) {
            return false;
        }
        // result is written only when the spot is free, so a failed search leaves it untouched.
        result[0] = posX;
        result[1] = posY;
        return true;
    }

    final boolean isInside(int x, int y) {
        return x >= 0 && x < width && y >= 0 && y < height;
    }

    /**
     * The check and the marking happen in one call. A partly taken area marks nothing and returns
     * false.
     */
    public boolean tryOccupy(int posX, int posY, int width, int height) {
        if (!isOccupied(posX, posY, width, height)) {
            occupy(posX, posY, width, height);
            return true;
        }
        return false;
    }

    /**
     * Tries the positions on the square ring at the given distance around (posX, posY).
     */
    public boolean findFreeSpot(int posX, int posY, int range, int width, int height,
            int result[]) {
        // When the centre lies outside the grid, no ring is searched.
        if (!isInside(posX, posY)) {
            return false;
        }
        // Order: the four axis points, then edge cells moving outward from the axes, then the four
        // corners. For range 2 around (3, 3), that is (1,3), (5,3), (3,1), (3,5), then eight edge
        // cells, then (1,1), (5,1), (5,5), (1,5): 16 cells in all.
        if (tryPlace(posX - range, posY, width, height, result))
            return true;
        if (tryPlace(posX + range, posY, width, height, result))
            return true;
        if (tryPlace(posX, posY - range, width, height, result))
            return true;
        if (tryPlace(posX, posY + range, width, height, result)) {
            return true;
        }
        for (int i = 1; i < range; ++i) {
            if (tryPlace(posX - range, posY - i, width, height, result))
                return true;
            if (tryPlace(posX - range, posY + i, width, height, result))
                return true;
            if (tryPlace(posX + range, posY - i, width, height, result))
                return true;
            if (tryPlace(posX + range, posY + i, width, height, result))
                return true;
            if (tryPlace(posX - i, posY - range, width, height, result))
                return true;
            if (tryPlace(posX + i, posY - range, width, height, result))
                return true;
            if (tryPlace(posX - i, posY + range, width, height, result))
                return true;
            if (tryPlace(posX + i, posY + range, width, height, result))
                return true;
        }
        if (tryPlace(posX - range, posY - range, width, height, result))
            return true;
        if (tryPlace(posX + range, posY - range, width, height, result))
            return true;
        if (tryPlace(posX + range, posY + range, width, height, result))
            return true;
        return tryPlace(posX - range, posY + range, width, height, result);
    }

    public void release(int posX, int posY, int width, int height) {
        fill(posX, posY, width, height, false);
    }

    public void occupy(int posX, int posY, int width, int height) {
        fill(posX, posY, width, height, true);
    }

    /**
     * Returns true if the area leaves the grid or contains a taken cell.
     * An empty area is never occupied.
     */
    public boolean isOccupied(int posX, int posY, int width, int height) {
        // The size check comes first, so an area of zero or negative size counts as free even at
        // an off-grid position.
        if (width <= 0 || height <= 0) {
            return false;
        }
        if (posX < 0 || posY < 0 || posX + width > this.width || posY + height > this.height) {
            return true;
        }
        // Only reached when the whole rectangle lies inside the grid, so the indexes stay in
        // bounds.
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                if (cells[posX + x][posY + y]) {
                    return true;
                }
            }
        }
        return false;
    }

    public int[] findPlace(int posX, int posY, int width, int height) {
        int result[] = new int[2];
        searchPlace(posX, posY, width, height, result);
        return result;
    }

    @Override
    public int[] findNearestSlot(int posX, int posY, int width, int height) {
        int result[] = new int[2];
        if (!searchPlace(posX, posY, width, height, result)) {
            result[0] = -1;
            result[1] = -1;
        }
        return result;
    }

    @Override
    public void markFree(int posX, int posY, int width, int height) {
        release(posX, posY, width, height);
    }

    @Override
    public void markOccupied(int posX, int posY, int width, int height) {
        occupy(posX, posY, width, height);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints row by row with y as the outer loop, so the text shows the grid in its visual
        // orientation.
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                sb.append(cells[x][y] ? "" : ".").append(" ");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

}
