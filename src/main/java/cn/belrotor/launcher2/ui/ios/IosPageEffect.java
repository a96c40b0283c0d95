package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.view.ViewGroup;

/**
 * Page effect while a paged container scrolls: a page fades as it moves away from the centre.
 */
public class IosPageEffect {
    public static void apply(View container, int offsetX) {
        if (!(container instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) container;
        int width = group.getWidth();
        if (width <= 0) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View page = group.getChildAt(i);
            float progress = Math.min(1f, Math.abs(offsetX - page.getLeft()) / (float) width);
            page.setAlpha(1f - progress * 0.5f);
        }
    }
}
