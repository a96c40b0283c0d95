/*
 * Shows the container's search clear button only while the search text is non-empty. The button's
 * visibility changes only when the text switches between empty and non-empty.
 */
package cn.belrotor.launcher2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
    
    final WidgetGroupContainer container;
    private boolean empty;
    
    SearchTextWatcher(WidgetGroupContainer container) {
        super();
        this.container = container;
        // Starts as empty, which matches a field that begins with no text.
        empty = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean isEmpty = s.length() == 0;
        if (isEmpty == empty) return;
        // Example: typing the first character records empty=true before the edit. Length 1 then
        // differs, so the button becomes visible, while a second character finds no change and
        // returns early.
        empty = isEmpty;
        // INVISIBLE, not GONE, so the button keeps its space in the layout.
        container.searchClearButton.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Records the state before each edit, so afterTextChanged compares against the text as it
        // was just before that edit.
        empty = s.length() == 0;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
}
