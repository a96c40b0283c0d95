package cn.belrotor.launcher2.garden;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A linear layout with a default touch recipient.  If the normal dispatching does not
 * result in an event being handled, the event is passed to the default touch recepient.
 */
public class LinearLayoutWithDefaultTouchRecepient extends LinearLayout {
    private View defaultTouchRecepient;
    
    private final Rect tempRect = new Rect();

    public LinearLayoutWithDefaultTouchRecepient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public LinearLayoutWithDefaultTouchRecepient(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (defaultTouchRecepient == null) {
            return super.dispatchTouchEvent(ev);
        } else {
            if (super.dispatchTouchEvent(ev)) {
                return true;
            }
            tempRect.set(0, 0, 0, 0);
            offsetRectIntoDescendantCoords(defaultTouchRecepient, tempRect);
            ev.setLocation(ev.getX() + tempRect.left, ev.getY() + tempRect.top);
            return defaultTouchRecepient.dispatchTouchEvent(ev);
        }
    }

    /**
     * Sets the default touch recepient.
     */
    public void setDefaultTouchRecepient(View defaultTouchRecepient) {
        this.defaultTouchRecepient = defaultTouchRecepient;
    }
}
