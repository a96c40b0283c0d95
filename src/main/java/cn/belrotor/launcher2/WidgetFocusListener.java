/*
 * Forwards focus changes of the attached view to the container's setKeyboardVisible, passing the
 * view and whether it now has focus.
 */
package cn.belrotor.launcher2;

import android.view.View;

class WidgetFocusListener implements View.OnFocusChangeListener {
    
    final WidgetGroupContainer container;
    
    WidgetFocusListener(WidgetGroupContainer container) {
        super();
        this.container = container;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        container.setKeyboardVisible(v, hasFocus);
    }
    
}
