package cn.belrotor.fmquicksearch.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * One suggestion row: icon and title, and a refine button (icon2) that copies the title into the
 * query. DPAD right and left move the focus between the row and icon2.
 */
public class DefaultSuggestionView extends LinearLayout {
    View icon2;

    /** Position of this row in the SuggestionsAdapter. */
    int position;

    public DefaultSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon2 = findViewById(R.id.icon2);
        SuggestionKeyListener keyListener = new SuggestionKeyListener(this);
        setOnKeyListener(keyListener);
        icon2.setOnKeyListener(keyListener);
        RefineQueryClickListener refineListener = new RefineQueryClickListener();
        refineListener.suggestionView = this;
        icon2.setOnClickListener(refineListener);
    }
}
