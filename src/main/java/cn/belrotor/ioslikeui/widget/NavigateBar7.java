/*
 * Draws its normal background and, while the scrolled flag is set, a grey line along the bottom
 * edge. setScrolled redraws only when the flag actually changes.
 */
package cn.belrotor.ioslikeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Translucent title-bar background. A hairline shows at its bottom once the content below has
 * scrolled under it.
 */
public class NavigateBar7 extends View {
    private final Paint linePaint = new Paint();
    private boolean scrolled;

    public NavigateBar7(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xffb2b2b2);
    }

    public void setScrolled(boolean scrolled) {
        if (this.scrolled != scrolled) {
            this.scrolled = scrolled;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scrolled) {
            // The line is half a dp thick but never thinner than one pixel: density 3 gives 1.5px,
            // and density 1 gives 1px.
            float line = Math.max(1f, getResources().getDisplayMetrics().density / 2f);
            canvas.drawRect(0, getHeight() - line, getWidth(), getHeight(), linePaint);
        }
    }
}
