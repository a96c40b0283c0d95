package cn.belrotor.ioslikeui;

import android.view.View;

/**
 * Default action of the fourth dialog button: nothing beyond the dismiss that the dialog does itself.
 */
class DefaultFourthButtonListener implements View.OnClickListener {
    final DialogParams params;

    DefaultFourthButtonListener(DialogParams params) {
        this.params = params;
    }

    @Override
    public void onClick(View v) {
    }
}
