/*
 * Settings holder for one dialog: public fields with defaults that DialogBuilder's setters change.
 * applyToDialog copies every field into an IosLikeDialog through its setters, so setDialog must be
 * called first. Each IosLikeDialog also keeps its own instance of this type, which its onCreate
 * reads to build the views.
 */
package cn.belrotor.ioslikeui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

public class DialogParams {
	private final Context context;
	/**
	 * Target of applyToDialog; it must be an IosLikeDialog, or the cast there throws
	 * ClassCastException.
	 */
	Dialog dialog;
	/**
	 * The value 120 is special: IosLikeDialog.onCreate converts exactly 120 from dp and uses any
	 * other value as pixels.
	 */
	public  int contentHeight = 120;
	public View customView = null;
	public int firstButtonText = StringRes.firstButtonText;
	public int firstButtonBackground = DrawableRes.buttonBackground;
	public int firstButtonTextColor = Color.rgb(0, 122, 255);
	public int secondButtonText = StringRes.secondButtonText;
	public int secondButtonBackground = DrawableRes.buttonBackground;
	public int secondButtonTextColor = Color.rgb(0, 122, 255);
	/**
	 * The third and fourth buttons start with text 0 and stay hidden until a setter marks them
	 * visible.
	 */
	public int thirdButtonText = 0;
	public int thirdButtonBackground = DrawableRes.buttonBackground;
	public int thirdButtonTextColor = Color.rgb(0, 122, 255);
	public int fourthButtonText=0;
	public int fourthButtonBackground=DrawableRes.buttonBackground;
	public int fourthButtonTextColor=Color.rgb(0, 122, 255);
	/**
	 * 0 means no resource; onCreate uses a message or title resource only when its id is above 0,
	 * and the text fields otherwise.
	 */
	public int messageResId = 0;
	public float buttonTextSize = 18;
	public int titleResId = 0;
	public int iconResId = 0;
	public int messageGravity = Gravity.LEFT;
	/**
	 * 0 keeps the message view's natural height; other values are capped in
	 * IosLikeDialog.onCreate.
	 */
	public int messageHeight = 0;
	public String messageText = "";
	public String titleText = "";
	public boolean firstButtonVisible = false;
	public boolean thirdButtonVisible = false;
	public boolean secondButtonVisible = false;
	public boolean fourthButtonVisible=false;
	public boolean iconVisible = true;
	/**
	 * No DialogBuilder setter changes this. When true, onCreate creates no third button and uses
	 * the side-by-side layout.
	 */
	public boolean verticalButtons = false;
	/**
	 * Each default listener is constructed with this params object.
	 */
	public android.view.View.OnClickListener firstButtonListener=new DefaultFirstButtonListener(this);
	public android.view.View.OnClickListener secondButtonListener=new DefaultSecondButtonListener(this);
	public android.view.View.OnClickListener thirdButtonListener=new DefaultThirdButtonListener(this);
	public android.view.View.OnClickListener fourthButtonListener=new DefaultFourthButtonListener(this);
	public DialogInterface.OnCancelListener cancelListener = null;
	public boolean cancelable = false;
	/**
	 * Applied to the dialog background and every button background, on a 0 to 255 scale.
	 */
	public int backgroundAlpha=255;
	public DialogParams(Context context) {
		this.context = context;
	}

	/**
	 * Within each button group the visibility call must come last: setFirstButton (and the other
	 * setXButton calls) and setFirstButtonBackground force visibility on, and the final call
	 * restores the flag held here. setTitle stores the resource id only; onCreate picks the id
	 * over titleText when it is above 0.
	 */
	public void applyToDialog() {
		final IosLikeDialog iosDialog = (IosLikeDialog) dialog;
		iosDialog.setFirstButton(firstButtonText, firstButtonListener);
		iosDialog.setFirstButtonBackground(firstButtonBackground);
		iosDialog.setFirstButtonTextColor(firstButtonTextColor);
		iosDialog.setFirstButtonVisible(firstButtonVisible);
		
		iosDialog.setSecondButton(secondButtonText, secondButtonListener);
		iosDialog.setSecondButtonBackground(secondButtonBackground);
		iosDialog.setSecondButtonTextColor(secondButtonTextColor);
		iosDialog.setSecondButtonVisible(secondButtonVisible);
		
		iosDialog.setThirdButton(thirdButtonText, thirdButtonListener);
		iosDialog.setThirdButtonBackground(thirdButtonBackground);
		iosDialog.setThirdButtonTextColor(thirdButtonTextColor);
		iosDialog.setThirdButtonVisible(thirdButtonVisible);
		
		iosDialog.setFourthButton(fourthButtonText,fourthButtonListener);
		iosDialog.setFourthButtonBackground(fourthButtonBackground);
		iosDialog.setFourthButtonTextColor(fourthButtonTextColor);
		iosDialog.setFourthButtonVisible(fourthButtonVisible);
		
		iosDialog.setMessageResId(messageResId);
		iosDialog.setMessage(messageText);
		iosDialog.setMessageGravity(messageGravity);
		iosDialog.setMessageHeight(messageHeight);
		iosDialog.setTitle(titleResId);
		iosDialog.setTitleText(titleText);
		iosDialog.setIconVisible(iconVisible);
		iosDialog.setIconResId(iconResId);
		// setOnCancelListener and setCancelable are Dialog's own methods and act on the dialog at
		// once; the other calls only store values in the dialog's params for onCreate.
		iosDialog.setOnCancelListener(cancelListener);
		iosDialog.setCancelable(cancelable);
		iosDialog.setCustomView(customView);
		iosDialog.setContentHeight(contentHeight);
		// Passes through the clamping setter, so 300 is stored as 255 and -5 as 0.
		iosDialog.setBackgroundAlpha(backgroundAlpha);
		iosDialog.setButtonTextSize(buttonTextSize);
		iosDialog.setVerticalButtons(verticalButtons);
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
}
