package cn.belrotor.ioslikeui;

import android.view.View;

/**
 * Default action of the third dialog button: nothing beyond the dismiss that the dialog does itself.
 */
class DefaultThirdButtonListener implements View.OnClickListener {
    final DialogParams params;

    DefaultThirdButtonListener(DialogParams params) {
        this.params = params;
    }

    @Override
    public void onClick(View v) {
    }
}
