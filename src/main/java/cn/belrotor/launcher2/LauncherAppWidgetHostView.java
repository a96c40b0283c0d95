/*
 * Hosts one app widget and detects long presses without taking ordinary touches from it. A down
 * event seen in onInterceptTouchEvent posts a LongPressChecker after the system long-press
 * timeout, and up or cancel removes the pending checker. Once longPressed is true, the next
 * intercepted event is taken from the child widget and the flag is reset. Failed widgets show an
 * error view inflated from a layout.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import mobi.ralvoto.launcher7hdpro.R;

public class LauncherAppWidgetHostView extends AppWidgetHostView {
    private LayoutInflater inflater;
    private LongPressChecker longPressChecker;
    /**
     * Package-visible; this class only clears it and reads it during interception.
     */
    boolean longPressed;

    public LauncherAppWidgetHostView(Context context) {        
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * One checker is reused; prepare runs before each post, and the flag is cleared so an earlier
     * press cannot carry over.
     */
    private void scheduleLongPress() {
        longPressed = false;
        if (longPressChecker == null) {
            longPressChecker = new LongPressChecker(this);
        }
        longPressChecker.prepare();
        postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout());
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        longPressed = false;
        if(longPressChecker != null) {
            removeCallbacks(longPressChecker);
        }
    }

    @Override
    protected View getErrorView() {
        return inflater.inflate(R.layout.appwidget_error, this, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // A detected long press intercepts one event only, then normal dispatch resumes.
        if(longPressed){
            longPressed = false;
            intercept = true;
        } else {
            int action = ev.getAction();
            switch(action) {
            case MotionEvent.ACTION_DOWN:
                scheduleLongPress();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                longPressed = false;
                if(longPressChecker != null) {
                    removeCallbacks(longPressChecker);
                }
                break;
            }
        }
        return intercept;
    }
}
