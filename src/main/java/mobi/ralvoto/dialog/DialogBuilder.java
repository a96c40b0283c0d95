/*
 * Collects dialog settings through chained setters into a DialogBuilder2 object, then creates a
 * MessageDialog with the stored theme and type and shows it with a scale animation. create builds
 * the dialog, records it in static fields shared by every builder, and hands it to params. show
 * calls create, displays the dialog and starts the pop-in animation, whose listener then plays a
 * settle-back animation. When a dialog closes, DialogDismissListener calls releaseDialog to clear
 * those static references.
 */
package mobi.ralvoto.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.ScaleAnimation;

import mobi.ralvoto.dialogs.LayoutIds;

public class DialogBuilder {
	
	private DialogBuilder2 params;
	MessageDialog dialog;
	private final Context context;
	private final int themeResId;
	/**
	 * Shared by all builders: create always sets activeDialog to the newest dialog, but sets
	 * pendingDialog only when it is empty; releaseDialog advances both.
	 */
	private static MessageDialog activeDialog = null;
	private static MessageDialog pendingDialog = null;
	private final int dialogType;
	/**
	 * Grows from 30% to 105% scale around the view's centre (pivot type 1 is relative to self);
	 * dismissAnimation then settles it from 105% back to 100%.
	 */
	private static final ScaleAnimation showAnimation = new ScaleAnimation(0.3F, 1.05F, 0.3F, 1.05F, 1, 0.5F, 1, 0.5F);
	static final ScaleAnimation dismissAnimation = new ScaleAnimation(1.05F, 1.0F, 1.05F, 1.0F, 1, 0.5F, 1, 0.5F);

	public DialogBuilder(Context context) {
		this(context, LayoutIds.layoutId, 1);
	}

	public DialogBuilder(Context context, int themeResId, int dialogType) {
		this.context = context;
		this.themeResId = themeResId;
		params = new DialogBuilder2(this.context);
		// Only type 2 is kept; any other value, such as 0 or 5, becomes 1.
		this.dialogType = dialogType == 2 ? dialogType : 1;
	}
	
	// Clears the tracked dialog references when a dialog is dismissed.
	static void releaseDialog() {
	   // With one dialog, both fields point to it and both end up null. With A pending and B
	   // active, the first release moves pendingDialog to B and the next one clears both.
	   if(pendingDialog == activeDialog) {
	       activeDialog = null;
	   }

	   pendingDialog = pendingDialog != activeDialog ? activeDialog : null;
	}

	/**
	 * dialogView is set in MessageDialog.onCreate, which runs during dialog.show(), so this must
	 * be called after show.
	 */
	private void startShowAnimation() {
        showAnimation.reset();
        showAnimation.setDuration(200L);
        showAnimation.setFillAfter(true);
        ShowAnimationListener listener = new ShowAnimationListener(this);
        showAnimation.setAnimationListener(listener);
        this.dialog.dialogView.startAnimation(showAnimation);
	}

	public MessageDialog create() {
        dialog = new MessageDialog(context, themeResId, dialogType);

        if(pendingDialog == null) {
             pendingDialog = dialog;
        }

        activeDialog = dialog;
        MessageDialog result = null;
        if(dialog != null) {
            if(params != null) {
                params.setDialog(dialog);
                params.show();
            }

            result = dialog;
        }

        return result;
	}

	public MessageDialog show(boolean isSystemAlertDialog) {
		create();

		if(isSystemAlertDialog) {
		    // TYPE_SYSTEM_ALERT
		    this.dialog.getWindow().setType(2003);
		}

		this.dialog.show();
		startShowAnimation();
		return dialog;
	}

    public DialogBuilder setLayoutMode(int layoutType) {
        this.params.columnCount = layoutType;
        return this;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        params.dismissListener = listener;
        return this;
    }

    public DialogBuilder setCustomView(View view) {
        params.customView = view;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        params.message = message;
        return this;
    }

    public DialogBuilder setPositiveButton(String text, android.view.View.OnClickListener listener) {
        if(listener != null) {
            params.positiveListener = listener;
        }

        params.positiveText = text;
        params.showHeader = true;
        return this;
    }

    public DialogBuilder setParams(DialogBuilder2 params) {
        this.params = params;
        return this;
    }

    public MessageDialog build() {
        return show(false);
    }

    public DialogBuilder setCustomHeight(int height) {
        params.customViewHeight = height;
        return this;
    }

    public DialogBuilder setNegativeButton(String text, android.view.View.OnClickListener listener) {
        if(listener != null) {
            params.negativeListener = listener;
        }

        params.negativeText = text;
        params.showTitle = true;
        return this;
    }

    public DialogBuilder setShowIcon(boolean showIcon) {
        params.fullWidth = showIcon;
        return this;
    }

    public DialogBuilder2 getParams(){
	    return params;
    }
}
