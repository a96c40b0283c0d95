package cn.belrotor.fmquicksearch.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Item view of one corpus: its icon and label (root of corpus_grid_item and corpus_list_item).
 */
public class CorpusView extends LinearLayout {

    public CorpusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setCorpus(CorpusSource corpus) {
        ((ImageView) findViewById(R.id.e_corpus_icon)).setImageDrawable(corpus.getIcon());
        ((TextView) findViewById(R.id.e_corpus_label)).setText(corpus.getLabel());
    }
}
