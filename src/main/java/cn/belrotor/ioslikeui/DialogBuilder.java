/*
 * Fluent builder for IosLikeDialog: each setter records a value in one DialogParams and returns
 * the builder for chaining. build creates a new dialog and copies those params into it. show
 * dismisses any dialog still showing, builds a new one, shows it, then plays a two-stage scale
 * animation on its content. Static fields, shared by all builders, track the first and the most
 * recently built dialog; build and onDialogDismissed update them.
 */
package cn.belrotor.ioslikeui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.ScaleAnimation;

public class DialogBuilder {
	private final ScaleAnimation showAnimation;
	/**
	 * The most recently built dialog across all builders, returned by getActiveDialog; the next
	 * show dismisses it if it is still showing.
	 */
	private static IosLikeDialog activeDialog;
	/**
	 * build sets this only when it is null; onDialogDismissed moves it to the active dialog or
	 * clears it.
	 */
	private static IosLikeDialog firstDialog;
	private final Context context;
	private final int theme;
	IosLikeDialog dialog;
	private final int layoutMode;
	/**
	 * Package-visible so BuilderAnimationListener can start it when showAnimation ends.
	 */
	final ScaleAnimation hideAnimation;
	private final DialogParams params;

	public DialogBuilder(Context context) {
		this(context, StyleRes.dialog, 1);
	} 

	public DialogBuilder(Context context, int layoutMode) {
		this(context, StyleRes.dialog, layoutMode);
	}

	public DialogBuilder(Context context, int theme, int layoutMode) {
		// Entry scales from 0.3 to 1.05 around the view's centre (pivot type 1 is
		// Animation.RELATIVE_TO_SELF, value 0.5); the second animation then settles from 1.05 to
		// 1.0.
		this.showAnimation = new ScaleAnimation(0.3f, 1.05f, 0.3f, 1.05f, 1,
				0.5f, 1, 0.5f);
		hideAnimation = new ScaleAnimation(1.05f, 1.0f, 1.05f, 1.0f, 1, 0.5f,
				1, 0.5f);
		this.context = context;
		this.theme = theme;
		this.params = new DialogParams(this.context);
		// Any value other than 2 becomes 1, so passing 0 or 3 gives the side-by-side layout.
		if (layoutMode != 2) {
			layoutMode = 1;
		}
		this.layoutMode = layoutMode;
	}

	public static Dialog getActiveDialog() {
		return activeDialog;
	}

	/**
	 * Trace: if first and active are the same dialog, both end up null. With first A and active B,
	 * both end up pointing at B. With first null and active B, first becomes B.
	 */
	static void onDialogDismissed() {
		if (firstDialog == activeDialog) {
			activeDialog = null;
		}
		if (firstDialog != activeDialog) {
			firstDialog = activeDialog;
		} else {
			firstDialog = null;
		}
	}

	/**
	 * Must run after dialog.show(), because contentView is created in the dialog's onCreate. The
	 * reset restarts the reused animation, and the listener chains the settle stage.
	 */
	private void startEntryAnimation() {
		showAnimation.reset();
		showAnimation.setDuration(200);
		showAnimation.setFillAfter(true);
		showAnimation.setAnimationListener(new BuilderAnimationListener(this));
		dialog.contentView.startAnimation(showAnimation);
	}

	/**
	 * Every call makes a new dialog and records it as active, even while an earlier one is still
	 * showing. Builder params are then bound to the dialog and copied into its own params.
	 */
	public IosLikeDialog build() {
		dialog = new IosLikeDialog(context, theme, layoutMode);
		if (firstDialog == null) {
			firstDialog = dialog;
		}
		activeDialog = dialog;
		if (dialog != null) {
			if (params != null) {
				params.setDialog(dialog);
				params.applyToDialog();
			}
			return dialog;
		}
		return null;
	}

	public DialogBuilder setMessageResId(int messageResId) {
		params.messageResId = messageResId;
		return this;
	}

	/**
	 * A null listener keeps the current one, initially the default from DialogParams. The button
	 * is marked visible in both cases.
	 */
	public DialogBuilder setFirstButton(int text,
			android.view.View.OnClickListener listener) {

		if (listener != null) {
			params.firstButtonListener = listener;
		}
		params.firstButtonText = text;
		params.firstButtonVisible = true;
		return this;
	}

	public DialogBuilder setCustomView(View v) {
		this.params.customView = v;
		return this;
	}

	public DialogBuilder setMessage(String message) {
		this.params.messageText = message;
		return this;
	}

	public DialogBuilder setIconVisible(boolean visible) {
		params.iconVisible = visible;
		return this;
	}

	public IosLikeDialog show() {
		// If another dialog is showing, that dialog is dismissed first.
		if (activeDialog != null && activeDialog.isShowing()) {
			activeDialog.dismiss();
		}
		build();
		this.dialog.show();
		startEntryAnimation();
		return this.dialog;
	}

	public DialogBuilder setTitleText(String txt) {
		params.titleText = txt;
		return this;
	}

	public DialogBuilder setMessageGravity(int messageGravity) {
		params.messageGravity = messageGravity;
		return this;
	}

	public DialogBuilder setSecondButton(int text,
			android.view.View.OnClickListener listener) {

		if (listener != null) {
			params.secondButtonListener = listener;
		}
		params.secondButtonText = text;
		params.secondButtonVisible = true;
		return this;
	}

	public DialogBuilder setCancelable(boolean cancelable) {
		params.cancelable = cancelable;
		return this;
	}

	public DialogBuilder setMessageHeight(int messageHeight) {
		params.messageHeight = messageHeight;
		return this;
	}

	public DialogBuilder setThirdButton(int text,
			android.view.View.OnClickListener listener) {

		if (listener != null) {
			params.thirdButtonListener = listener;
		}

		params.thirdButtonText = text;
		params.thirdButtonVisible = true;
		return this;
	}

	public DialogBuilder setTitleResId(int titleResId) {
		params.titleResId = titleResId;
		return this;
	}

	public DialogBuilder setContentHeight(int height){
		params.contentHeight =height;
		return this;
	}
}
