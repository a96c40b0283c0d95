/*
 * Empties the container's search text field whenever the view this listener is attached to is
 * clicked.
 */
package cn.belrotor.launcher2;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {
    
    final WidgetGroupContainer container;
    
    ClearTextClickListener(WidgetGroupContainer container) {
        super();
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        container.searchText.setText("");
    }
    
}
