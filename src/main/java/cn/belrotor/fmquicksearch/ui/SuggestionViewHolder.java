/*
 * Plain holder for one suggestion row's child views and view type. It is tied at construction to
 * its SuggestionsAdapter, and its view fields stay null until assigned.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class SuggestionViewHolder {
    final SuggestionsAdapter adapter;

    ImageView icon;

    LinearLayout container;

    TextView title;

    TextView subtitle;

    View actionView;

    View shortcutView;

    int viewType;

    SuggestionViewHolder(SuggestionsAdapter suggestionsadapter) {
        adapter = suggestionsadapter;
    }
}
