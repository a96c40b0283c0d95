/*
 * Builds and shows the dialog through DialogBuilder and returns it. The first button gets the
 * caller's listener, and the second gets a null listener.
 */
package cn.belrotor.ioslikeui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Confirmation dialog: title, message, an OK button that runs onConfirm, and Cancel.
 */
public class DialogUtils {
    public static IosLikeDialog show(Context context, String message, String title,
            View.OnClickListener onConfirm, Activity owner) {
        // An owner activity, when given, is used as the dialog's context instead of context.
        DialogBuilder builder = new DialogBuilder(owner != null ? owner : context);
        builder.setTitleText(title);
        builder.setMessage(message);
        builder.setIconVisible(false);
        builder.setFirstButton(StringRes.firstButtonText, onConfirm);
        builder.setSecondButton(StringRes.secondButtonText, null);
        return builder.show();
    }
}
