/*
 * Draws a 3x3 grid of dots and turns a touch drag into an ordered list of PatternCell entries.
 * Touch handling picks unused dots within a radius of each centre, marks them in the used grid and
 * appends them. It also fills in a dot jumped over in a straight line. The listener gets copies of
 * the list as each dot is added and when the finger lifts. onDraw redraws the line and dots from
 * the same state, tinted by the display mode.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 dot grid on which the user draws a lock pattern. A dot the line passes straight over is
 * taken too. Each dot is one shared PatternCell, so equal patterns are equal lists.
 */
public class LockPatternView extends View {
    /**
     * Built once for all views; hitCell and addCell only hand out these instances, so two drawn
     * patterns hold the very same objects.
     */
    private static final PatternCell[][] CELLS = new PatternCell[3][3];
    static {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                CELLS[r][c] = new PatternCell(r, c);
            }
        }
    }

    /**
     * pattern keeps the dots in drawing order and used mirrors it by grid position. resetPattern
     * clears both together, and no dot can appear twice.
     */
    private final ArrayList pattern = new ArrayList();
    private final boolean[][] used = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private PatternListener listener;
    private PatternDisplayMode displayMode = PatternDisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean drawing;
    private boolean tactileFeedback;
    private float touchX;
    private float touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke is 6dp, which is 18px at density 3.
        linePaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setDisplayMode(PatternDisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void clearPattern() {
        resetPattern();
    }

    public void resetPattern() {
        pattern.clear();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                used[r][c] = false;
            }
        }
        displayMode = PatternDisplayMode.Correct;
        invalidate();
    }

    private float cellCenterX(int column) {
        float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
        // Each dot sits in the middle of its third of the padded area: with 300px of content and
        // no padding, column 1 is at 150.
        return getPaddingLeft() + w * column + w / 2f;
    }

    private float cellCenterY(int row) {
        float h = (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
        return getPaddingTop() + h * row + h / 2f;
    }

    private float hitRadius() {
        // The touch radius is 35% of a cell on the shorter side: a 300x450 content area gives
        // 100px cells and a 35px radius.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f * 0.35f;
    }

    private PatternCell hitCell(float x, float y) {
        float radius = hitRadius();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - cellCenterX(c);
                float dy = y - cellCenterY(r);
                // Used dots are skipped, so resting on a dot already taken adds nothing; the first
                // match in row order wins.
                if (!used[r][c] && dx * dx + dy * dy <= radius * radius) {
                    return CELLS[r][c];
                }
            }
        }
        return null;
    }

    private void addCell(PatternCell cell) {
        if (!pattern.isEmpty()) {
            PatternCell last = (PatternCell) pattern.get(pattern.size() - 1);
            int dr = cell.getRow() - last.getRow();
            int dc = cell.getColumn() - last.getColumn();
            // A dot lying exactly between the two is passed over and taken first.
            if (Math.abs(dr) != 1 && Math.abs(dc) != 1) {
                // Only jumps of 0 or 2 rows and 0 or 2 columns reach this point. From (0,0) to
                // (2,2) the middle is (1,1), and from (2,0) to (2,2) it is (2,1). A jump such as
                // (0,0) to (1,2) has no dot between and is left alone.
                int mr = last.getRow() + dr / 2;
                int mc = last.getColumn() + dc / 2;
                if (!used[mr][mc]) {
                    used[mr][mc] = true;
                    pattern.add(CELLS[mr][mc]);
                }
            }
        }
        used[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            // The listener gets a copy, so it can keep or change the list without touching the
            // view's own.
            listener.onPatternCellAdded(new ArrayList(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while input is off lets the touch pass to other views.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a fresh pattern and returns the tint to the normal mode.
                resetPattern();
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                PatternCell first = hitCell(touchX, touchY);
                if (first != null) {
                    addCell(first);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                PatternCell cell = hitCell(touchX, touchY);
                if (cell != null) {
                    addCell(cell);
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // Lifting the finger leaves the drawn pattern on screen until the next touch or
                // reset; an empty drag reports cleared instead of a pattern.
                if (pattern.isEmpty()) {
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                } else if (listener != null) {
                    listener.onPatternDetected(new ArrayList(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Unlike lifting, a cancelled gesture throws the dots away and reports cleared.
                drawing = false;
                resetPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Wrong mode tints the line and used dots with one colour; every other mode uses the
        // other.
        int color = displayMode == PatternDisplayMode.Wrong ? 0xffff3b30 : 0xff007aff;
        linePaint.setColor(color);
        if (!pattern.isEmpty()) {
            path.reset();
            for (int i = 0; i < pattern.size(); i++) {
                PatternCell cell = (PatternCell) pattern.get(i);
                float x = cellCenterX(cell.getColumn());
                float y = cellCenterY(cell.getRow());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            // While the finger is down, the line also runs from the last dot to the touch point.
            if (drawing) {
                path.lineTo(touchX, touchY);
            }
            canvas.drawPath(path, linePaint);
        }
        // Dots are drawn at half the touch radius, and unused dots get a fixed third colour.
        float radius = hitRadius() / 2f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                dotPaint.setColor(used[r][c] ? color : 0xffc7c7cc);
                canvas.drawCircle(cellCenterX(c), cellCenterY(r), radius, dotPaint);
            }
        }
    }
}
