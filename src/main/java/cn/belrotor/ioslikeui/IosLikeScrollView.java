package cn.belrotor.ioslikeui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.belrotor.ioslikeui.widget.NavigateBar7;

/**
 * Scroll view of the settings lists; tells the title bar whether content lies under it.
 */
public class IosLikeScrollView extends ScrollView {
    private NavigateBar7 navigateBar;

    public IosLikeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigateBar(NavigateBar7 navigateBar) {
        this.navigateBar = navigateBar;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (navigateBar != null) {
            navigateBar.setScrolled(t > 0);
        }
    }
}
