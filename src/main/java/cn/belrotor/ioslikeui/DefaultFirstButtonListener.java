package cn.belrotor.ioslikeui;

import android.view.View;

/**
 * Default action of the first dialog button: nothing beyond the dismiss that the dialog does itself.
 */
class DefaultFirstButtonListener implements View.OnClickListener {
    final DialogParams params;

    DefaultFirstButtonListener(DialogParams params) {
        this.params = params;
    }

    @Override
    public void onClick(View v) {
    }
}
