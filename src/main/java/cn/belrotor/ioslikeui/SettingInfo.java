/*
 * Holds one setting row's title, type, icon, summary and string value, and hands value lookup and
 * change handling to an optional callback. resolveValue asks the callback when there is one and
 * otherwise returns the stored value. onClick tells the callback first and then, for a Boolean
 * input, copies it into the enabled flag. The title also serves as the key.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class SettingInfo implements SettingItem {

	protected String subtitle;
	protected boolean visible;
	protected boolean enabled;
	/**
	 * Slots 0 to 3 hold the normal, disable, mask and detail drawables in the order setIcons
	 * writes them; getIcon does not read these and returns the separate icon field.
	 */
	protected Drawable[] icons = new Drawable[4];
	protected String title;
	protected int type;
	protected Drawable icon;
	protected String summary;
	protected SettingCallback callback;
	
	public String value;
	protected boolean iconVisible;
	
	@Override
	public String getKey() {
		return title;
	}

	@Override
	public void setChecked(boolean checked) {
		// Stores the flag as text, so without a callback resolveValue returns the string "true" or
		// "false", not a Boolean.
		value = String.valueOf(checked);
	}

	@Override
	public void setIconVisible(boolean visible) {
		iconVisible = visible;
	}

	public boolean isIconVisible() {
		return iconVisible;
	}

	/**
	 * Leaves value null, visible false and enabled false; the second constructor differs only in
	 * also setting value.
	 */
	public SettingInfo(String title, int type, Drawable normal, String summary, SettingCallback callback) {
		this.title = title;
		this.type = type;
		this.icon = normal;
		this.summary = summary;
		this.callback = callback;
	}
	
	public SettingInfo(String title, int type, Drawable normal, String summary, String value, SettingCallback callback) {
		this.title = title;
		this.type = type;
		this.icon = normal;
		this.summary = summary;
		this.value = value;
		this.callback = callback;
	}

	@Override
	public Object resolveValue(Context context) {
		// When a callback exists, the stored value is ignored even if it is set.
		return (callback != null) ? (callback.resolveValue(context, this)) : ((value != null) ? value : null);
	}
	
	public String getValue() {
		return value;
	}
	
	@Override
	public void onClick(Context context, Object changedValue) {
		Log.d("CommonSettingInfo", "onClick");
		// The callback runs before enabled is updated, so isEnabled called from inside it still
		// reports the previous state.
		if (callback != null) {
			callback.onValueChanged(context, this, changedValue);
		}
		if (changedValue instanceof Boolean) {
			setEnabled((Boolean) changedValue);
		}
	}

	@Override
	public void setIcons(Drawable normal, Drawable disable, Drawable mask,
			Drawable detail) {
		icons[0] = normal;
		icons[1] = disable;
		icons[2] = mask;
		icons[3] = detail;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public void setEnabled(boolean b) {
		enabled = b;
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public String getSummary() {
		return summary;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getSubtitle() {
		return subtitle;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public Drawable[] getIcons() {
		return icons;
	}

}
