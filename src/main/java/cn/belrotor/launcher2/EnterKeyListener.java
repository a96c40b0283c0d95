/*
 * Submits the container's search when Enter is released.
 */
package cn.belrotor.launcher2;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
    
    final WidgetGroupContainer container;
    
    EnterKeyListener(WidgetGroupContainer container) {
        super();
        this.container = container;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_UP) {
            // The event is consumed (true) only when submitSearch(1) fails. On success it returns
            // false so the key passes on, and Enter-down and other keys are never consumed.
            return container.submitSearch(1) ? false : true;
        }
        return false;
    }
    
}
