/*
 * Draws a fixed-size pill switch and keeps its on/off state in one field. It listens to its own
 * clicks, so a tap, or a direct call to onClick, flips the state, redraws and then calls the
 * listener with the new state. setChecked by itself redraws only on a real change and never calls
 * the listener.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * iOS-style on/off switch: green track with the knob right when on, grey track with the knob
 * left when off. A tap flips it and tells the listener.
 */
public class IosLikeToggleButton extends View implements View.OnClickListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public IosLikeToggleButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The listener fires after the flip, so it sees the new state: a tap on an off switch
        // reports true.
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The parent's size constraints are ignored. At density 2 the switch is 102x62 px.
        setMeasuredDimension((int) (51 * density + 0.5f), (int) (31 * density + 0.5f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        // Using half the height as the corner radius gives fully round ends.
        float r = h / 2f;
        rect.set(0, 0, w, h);
        paint.setColor(checked ? 0xff4cd964 : 0xffd0d0d0);
        canvas.drawRoundRect(rect, r, r, paint);
        // The knob is inset by a sixteenth of the height. For example, h = 62 gives a knob radius
        // of 31 - 3.875 = 27.125.
        float inset = h / 16f;
        paint.setColor(0xffffffff);
        // Placing the centre one radius from an end lines the knob up with that rounded end.
        float cx = checked ? w - r : r;
        canvas.drawCircle(cx, r, r - inset, paint);
    }
}
