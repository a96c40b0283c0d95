package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of installed themes in the theme manager.
 */
public class ThemePreviewGridView extends GridView {
    public ThemePreviewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
