/*
 * Holds display settings for a message dialog in public fields and copies them into a
 * MessageDialog when show() runs. A caller constructs it, passes a MessageDialog to setDialog,
 * sets any fields, then calls show(). show() casts without a check, so it fails if no dialog was
 * set or if the dialog is another Dialog type. Values are copied as they are, with no validation.
 * The four button listeners and the dismiss listener default to listener objects built around this
 * builder.
 */
package mobi.ralvoto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import mobi.ralvoto.dialogs.DialogResources;
import mobi.ralvoto.dialogs.ImageIds;

public class DialogBuilder2 {
	public DialogBuilder2(Context context) {
		this.context = context;
	}

	private final Context context;
	Dialog dialog;

	public View customView = null;
	public int customViewHeight = 120;
	
	public String positiveText = null;
	public int positiveTextRes = DialogResources.positiveButton;
	public int positiveTextColor = ImageIds.imageIdC;
	public int positiveColor = Color.rgb(0, 122, 255);
	
	public String negativeText = null;
	public int negativeTextRes = DialogResources.negativeButton;
	public int negativeTextColor = ImageIds.imageIdC;
	public int negativeColor = Color.rgb(0, 122, 255);
	
	public int neutralTextRes = 0;
	public int neutralTextColor = ImageIds.imageIdC;
	public int neutralColor = Color.rgb(0, 122, 255);
	
	public int thirdTextRes = 0;
	public int thirdTextColor = ImageIds.imageIdC;
	public int thirdColor = Color.rgb(0, 122, 255);

	public int alpha = 255; //0-255
	
	public float textSize = 18;

	public int gravity = 0;

	public int titleRes = 0;
	public int themeRes = 0;
	
	public int columnCount = 3;

	public int iconRes = 0;

	public String title = "";
	public String message = "";

	public boolean showHeader = false;
	public boolean showDivider = false;
	public boolean showTitle = false;
	public boolean showShadow = false;
	public boolean fullWidth = true;	
	public boolean dimBackground = false;
	
	public View.OnClickListener positiveListener = new FirstButtonListener(this);
	public View.OnClickListener negativeListener = new SecondButtonListener(this);
	public View.OnClickListener neutralListener = new ThirdButtonListener(this);
	public View.OnClickListener thirdListener = new FourthButtonListener(this);	
	public DialogInterface.OnDismissListener dismissListener = new DismissListener(this);
	public DialogInterface.OnCancelListener cancelListener = null;
	
	public boolean cancelable = false;

	/**
	 * Fields do not map to setters by name. Positive goes to the first button, neutral to the
	 * second, negative to the third and third to the fourth. Each *TextColor value is passed as
	 * that button's background and each *Color value as its text colour. The first, second, third
	 * and fourth buttons take their visibility from showHeader, showDivider, showTitle and
	 * showShadow.
	 */
	public void show() {
		MessageDialog dialog = (MessageDialog)this.dialog;
		// Both the string and the resource id are passed, string first; MessageDialog decides
		// which one the button keeps.
		dialog.setFirstButton(positiveText, positiveListener);
		dialog.setFirstButton(positiveTextRes, positiveListener);
		dialog.setFirstButtonBackground(positiveTextColor);
		dialog.setFirstButtonTextColor(positiveColor);
		dialog.setShowFirstButton(showHeader);
	
		dialog.setThirdButton(negativeText, negativeListener);
		dialog.setThirdButton(negativeTextRes, negativeListener);
		dialog.setThirdButtonBackground(negativeTextColor);
		dialog.setThirdButtonTextColor(negativeColor);
		dialog.setShowThirdButton(showTitle);
		
		dialog.setSecondButton(neutralTextRes, neutralListener);
		dialog.setSecondButtonBackground(neutralTextColor);
		dialog.setSecondButtonTextColor(neutralColor);
		dialog.setShowSecondButton(showDivider);
		
		dialog.setFourthButton(thirdTextRes, thirdListener);
		dialog.setFourthButtonBackground(thirdTextColor);
		dialog.setFourthButtonTextColor(thirdColor);
		dialog.setShowFourthButton(showShadow);
		
		// gravity goes to setMessageResId, title to setMessage, columnCount to setGravity, iconRes
		// to setMessageHeight, message to setTitleText, fullWidth to setShowIcon, themeRes to
		// setIconResId and dimBackground to setAlternateLayout.
		dialog.setMessageResId(gravity);
		dialog.setMessage(title);
		dialog.setGravity(columnCount);
		dialog.setMessageHeight(iconRes);
		dialog.setTitle(titleRes);
		dialog.setTitleText(message);
		dialog.setShowIcon(fullWidth);
		
		dialog.setIconResId(themeRes);
		dialog.setOnCancelListener(cancelListener);
		dialog.setCancelable(cancelable);
		dialog.setCustomView(customView);
		dialog.setCustomViewHeight(customViewHeight);
		dialog.setBackgroundAlpha(alpha);
		dialog.setButtonTextSize(textSize);
		dialog.setAlternateLayout(dimBackground);
		dialog.setDismissListener(dismissListener);
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
}
