package cn.belrotor.ioslikeui;

import android.view.View;

/**
 * Default action of the second dialog button: nothing beyond the dismiss that the dialog does itself.
 */
class DefaultSecondButtonListener implements View.OnClickListener {
    final DialogParams params;

    DefaultSecondButtonListener(DialogParams params) {
        this.params = params;
    }

    @Override
    public void onClick(View v) {
    }
}
