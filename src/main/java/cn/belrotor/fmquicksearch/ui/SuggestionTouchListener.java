/*
 * Touch handler like the secondary one, but clicks report the adapter's primarySuggestions list. A
 * press highlights the row and stores it as pressedHolder. A lift triggers the click, and a lift
 * or cancel clears the highlight.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.MotionEvent;
import android.view.View;

class SuggestionTouchListener implements View.OnTouchListener {
    final SuggestionsAdapter adapter;

    final SuggestionViewHolder holder;

    final int position;

    SuggestionTouchListener(SuggestionsAdapter suggestionsadapter, SuggestionViewHolder suggestionviewholder, int i) {
        adapter = suggestionsadapter;
        holder = suggestionviewholder;
        position = i;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL; other actions change
        // nothing.
        switch (motionevent.getAction()) {
        case 0: // '\0'
            adapter.highlightHolder(holder);

            adapter.pressedHolder = holder;
            break;

        case 1: // '\001'
            adapter.clickListener.onSuggestionClicked(adapter.primarySuggestions, position);
            // falls through: the press highlight is cleared after a click too
        case 3: // '\003'
            adapter.unhighlightHolder(holder);
            break;

        default:
            break;
        }
        // Consuming every event ensures the up or cancel arrives after the down.
        return true;
    }
}
