/*
 * Binds one fixed digit to a key, so each click passes that digit to the password view's onKey.
 */
package cn.belrotor.ioslikeui;

import android.view.View;

class PasswordKeyListener implements View.OnClickListener {
    private final IPhoneLockPasswordView view;
    private final int digit;

    PasswordKeyListener(IPhoneLockPasswordView view, int digit) {
        this.view = view;
        this.digit = digit;
    }

    @Override
    public void onClick(View v) {
        view.onKey(digit);
    }
}
