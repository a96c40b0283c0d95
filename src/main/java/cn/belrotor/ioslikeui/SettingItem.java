package cn.belrotor.ioslikeui;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One row of an IosLikeListContainer. The key names the row; the summary is the text shown.
 */
public interface SettingItem {
    String getKey();
    Object resolveValue(Context context);
    void onClick(Context context, Object changedValue);
    void setIcons(Drawable normal, Drawable disable, Drawable mask, Drawable detail);
    Drawable[] getIcons();
    Drawable getIcon();
    void setIconVisible(boolean visible);
    void setChecked(boolean checked);
    void setEnabled(boolean enabled);
    boolean isEnabled();
    void setVisible(boolean visible);
    boolean isVisible();
    void setSubtitle(String subtitle);
    String getSubtitle();
    String getSummary();
    String getTitle();
    int getType();
}
