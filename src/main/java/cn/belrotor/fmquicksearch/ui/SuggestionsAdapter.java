/*
 * Filters the launchable apps by the query into two AppSuggestions lists and shows them as one
 * list, primary rows first. updateSuggestions refills and notifies both lists, and the observer
 * registered on both passes each change on to the list view. A position at or past the primary
 * count indexes the secondary list after that count is subtracted, as getLabel, getLaunchIntent,
 * getItem and getView all do. The app list is read once and reused while the query stays
 * non-empty.
 */
package cn.belrotor.fmquicksearch.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import cn.belrotor.fmquicksearch.SearchQueryListener;
import mobi.ralvoto.launcher7hdpro.R;

/**
 * Rows of the installed apps whose label matches the query: first those whose label or one of
 * its words starts with the query (primarySuggestions), then those that hold it elsewhere
 * (secondarySuggestions).
 */
public class SuggestionsAdapter extends BaseAdapter {
    private final Context context;

    private final LayoutInflater inflater;

    /** Every launchable app with its label, read when a query starts and dropped when it ends. */
    private AppSuggestions installedApps;

    final AppSuggestions primarySuggestions = new AppSuggestions();

    final AppSuggestions secondarySuggestions = new AppSuggestions();

    SuggestionClickListener clickListener;

    /** Click of a focused row by key. */
    View.OnClickListener rowClickListener;

    SearchQueryListener queryListener;

    SuggestionViewHolder pressedHolder;

    SuggestionsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        SuggestionsDataObserver observer = new SuggestionsDataObserver(this);
        primarySuggestions.registerObserver(observer);
        secondarySuggestions.registerObserver(observer);
    }

    /**
     * An empty query after trimming leaves both lists empty and drops the cached apps, so the next
     * query reads them again and sees apps installed meanwhile. Example: " Ma" becomes "ma".
     * "Maps" is primary by prefix, "Google Maps" is primary through " ma", and "Gmail" is
     * secondary because "ma" sits inside a word.
     */
    void updateSuggestions(String query) {
        String text = query.trim().toLowerCase(Locale.getDefault());
        primarySuggestions.clear();
        secondarySuggestions.clear();
        if (text.length() == 0) {
            installedApps = null;
        } else {
            if (installedApps == null) {
                loadInstalledApps();
            }
            for (int i = 0; i < installedApps.getCount(); i++) {
                CharSequence label = installedApps.getLabel(i);
                String name = label.toString().toLowerCase(Locale.getDefault());
                // A word start is only recognised after a space, so "Foo-mail" puts "mail" in the
                // secondary list.
                if (name.startsWith(text) || name.contains(" " + text)) {
                    primarySuggestions.add(installedApps.getApp(i), label);
                } else if (name.contains(text)) {
                    secondarySuggestions.add(installedApps.getApp(i), label);
                }
            }
        }
        // Both lists notify even when nothing matched, so an empty result also clears the view;
        // the observer is reached twice per refresh.
        primarySuggestions.notifyChanged();
        secondarySuggestions.notifyChanged();
    }

    /**
     * MAIN with LAUNCHER selects the activities a launcher shows. Labels are loaded once here, so
     * each keystroke filters strings instead of asking PackageManager again.
     */
    private void loadInstalledApps() {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        installedApps = new AppSuggestions();
        for (ResolveInfo app : apps) {
            installedApps.add(app, app.loadLabel(pm));
        }
    }

    void onDataSetChanged() {
        notifyDataSetChanged();
    }

    void highlightHolder(SuggestionViewHolder holder) {
        holder.container.setPressed(true);
    }

    /**
     * pressedHolder is cleared only when it is this holder, so unhighlighting a different row
     * leaves the tracked press alone.
     */
    void unhighlightHolder(SuggestionViewHolder holder) {
        holder.container.setPressed(false);
        if (pressedHolder == holder) {
            pressedHolder = null;
        }
    }

    /**
     * Copies the row's label into the query through the listener; nothing happens while no
     * listener is set.
     */
    void onQueryRefineClicked(int position) {
        if (queryListener != null) {
            queryListener.onQuerySubmitted(getLabel(position).toString());
        }
    }

    /**
     * Example: with 3 primary and 2 secondary rows, position 4 is secondary index 1. A position at
     * or past getCount throws from the list lookup.
     */
    CharSequence getLabel(int position) {
        int primaryCount = primarySuggestions.getCount();
        if (position < primaryCount) {
            return primarySuggestions.getLabel(position);
        }
        return secondarySuggestions.getLabel(position - primaryCount);
    }

    Intent getLaunchIntent(int position) {
        int primaryCount = primarySuggestions.getCount();
        if (position < primaryCount) {
            return primarySuggestions.getLaunchIntent(position);
        }
        return secondarySuggestions.getLaunchIntent(position - primaryCount);
    }

    @Override
    public int getCount() {
        return primarySuggestions.getCount() + secondarySuggestions.getCount();
    }

    @Override
    public Object getItem(int position) {
        int primaryCount = primarySuggestions.getCount();
        if (position < primaryCount) {
            return primarySuggestions.getApp(position);
        }
        return secondarySuggestions.getApp(position - primaryCount);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change meaning on every refill.
        return position;
    }

    /**
     * A recycled row keeps its holder in its tag. Each bind installs a new touch listener that
     * holds the position within its own list, while view.position stays absolute for key clicks
     * handled by rowClickListener. The icon is loaded from PackageManager on every bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DefaultSuggestionView view = (DefaultSuggestionView) convertView;
        SuggestionViewHolder holder;
        if (view == null) {
            view = (DefaultSuggestionView) inflater.inflate(R.layout.e_suggestion_row, parent, false);
            holder = new SuggestionViewHolder(this);
            holder.container = view;
            holder.icon = (ImageView) view.findViewById(R.id.e_suggestion_icon);
            holder.title = (TextView) view.findViewById(R.id.e_suggestion_title);
            holder.actionView = view.icon2;
            view.setTag(holder);
        } else {
            holder = (SuggestionViewHolder) view.getTag();
        }
        int primaryCount = primarySuggestions.getCount();
        if (position < primaryCount) {
            // 0 marks a primary row and 1 a secondary row.
            holder.viewType = 0;
            view.setOnTouchListener(new SuggestionTouchListener(this, holder, position));
        } else {
            holder.viewType = 1;
            view.setOnTouchListener(
                    new SuggestionSelectTouchListener(this, holder, position - primaryCount));
        }
        view.position = position;
        view.setOnClickListener(rowClickListener);
        holder.title.setText(getLabel(position));
        holder.icon.setImageDrawable(
                ((ResolveInfo) getItem(position)).loadIcon(context.getPackageManager()));
        return view;
    }
}
