/*
 * Button that on construction adds a black text shadow and makes its background fully opaque.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

@Deprecated
public class IPhoneButton extends Button {

	public IPhoneButton(Context context) {
		super(context);
		applyStyle();
	}
	
	public IPhoneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}

	public IPhoneButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyle();
	}
	
	private void applyStyle() {
		// Radius 1, offset one pixel right and down.
		setShadowLayer(1.f, 1.f, 1.f, Color.BLACK);
		
		final Drawable d = getBackground();
		d.setAlpha(0xFF);
	}
}
