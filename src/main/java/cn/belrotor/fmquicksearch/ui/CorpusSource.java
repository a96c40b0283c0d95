package cn.belrotor.fmquicksearch.ui;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;

/**
 * A searchable corpus as shown in the corpus indicator and selector.
 */
public interface CorpusSource {

    String getLabel();

    Drawable getIcon();

    Uri getIconUri();

    CorpusView createGridItemView(ViewGroup container);

    CorpusView createListItemView(ViewGroup container);
}
