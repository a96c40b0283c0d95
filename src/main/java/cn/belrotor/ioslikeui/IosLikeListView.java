package cn.belrotor.ioslikeui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list that is as tall as all its rows, so several of them stack inside one scroll view.
 */
public class IosLikeListView extends ListView {
    /** Edge of a row icon in pixels. */
    public static int iconSize;

    public IosLikeListView(Context context) {
        this(context, null);
    }

    public IosLikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (iconSize == 0) {
            iconSize = (int) (29 * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
