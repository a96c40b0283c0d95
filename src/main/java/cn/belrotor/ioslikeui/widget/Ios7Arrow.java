/*
 * Draws a left-pointing chevron as a two-segment stroked path. It is centred in the area inside
 * the padding and scaled to that area's shorter side, with a 3dp stroke and round caps and joins.
 */
package cn.belrotor.ioslikeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The thin back chevron of the title bar, drawn in the title-bar blue.
 */
public class Ios7Arrow extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public Ios7Arrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(0xff007aff);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // size is half the shorter side. For a 40x60 area, size is 10, and the points are (cx+5,
        // cy-10), (cx-5, cy) and (cx+5, cy+10).
        float size = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // The reset makes each draw build the path from scratch instead of adding to the last one.
        path.reset();
        path.moveTo(cx + size / 2f, cy - size);
        path.lineTo(cx - size / 2f, cy);
        path.lineTo(cx + size / 2f, cy + size);
        canvas.drawPath(path, paint);
    }
}
