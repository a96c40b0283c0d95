package cn.belrotor.launcher2.util;

/**
 * One dot of the 3x3 lock pattern grid.
 */
public class PatternCell {
    private final int row;
    private final int column;

    public PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
