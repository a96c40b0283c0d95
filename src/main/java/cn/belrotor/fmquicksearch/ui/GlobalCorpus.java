/*
 * Supplies the label, icon and item views for the global corpus. Text, icon and layouts all come
 * from this app's resources through the given Context. The icon is exposed two ways: as a Drawable
 * and as a resource Uri. Both read the same resource id, so they always match.
 */
package cn.belrotor.fmquicksearch.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.belrotor.fmquicksearch.util.ResourceUri;
import mobi.ralvoto.launcher7hdpro.R;

public class GlobalCorpus implements CorpusSource {
    private final Context context;

    public GlobalCorpus(Context context) {
        this.context = context;
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.corpus_label_global);
    }

    @Override
    public Drawable getIcon() {
        int iconRes = getIconResId();
        return context.getResources().getDrawable(iconRes);
    }

    @Override
    public Uri getIconUri() {
        int iconRes = getIconResId();
        return ResourceUri.forResource(context, iconRes);
    }

    /**
     * The layout's root must be a CorpusView or the cast throws ClassCastException. Passing false
     * means the container only supplies layout params, so the caller must add the view itself.
     */
    protected CorpusView inflateView(int layout, ViewGroup container) {
        LayoutInflater inflater = getInflater();
        return (CorpusView) inflater.inflate(layout, container, false);
    }

    @Override
    public CorpusView createGridItemView(ViewGroup container) {
        return inflateView(R.layout.corpus_grid_item, container);
    }

    @Override
    public CorpusView createListItemView(ViewGroup container) {
        return inflateView(R.layout.corpus_list_item, container);
    }

    protected LayoutInflater getInflater() {
        return (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Both getIcon and getIconUri read this single id, so changing it here updates both.
     */
    private int getIconResId() {
        return R.drawable.search_app_icon;
    }
}
