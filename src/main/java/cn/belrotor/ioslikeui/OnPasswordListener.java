/*
 * Callback that receives the password string once it is entered.
 */
package cn.belrotor.ioslikeui;

public interface OnPasswordListener {
    void onPasswordEntered(String password);
}
