/*
 * Extends EditText so that focus and the soft keyboard move together. showSoftInput takes focus
 * first and then asks the input method to show the keyboard. hideSoftInput hides the keyboard for
 * this view's window and then drops focus.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A one-line text editor (the folder title) that can show and hide the soft keyboard itself.
 */
public class SingleEdit extends EditText {

    public SingleEdit(Context context) {
        super(context);
    }

    public SingleEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looked up on each call instead of being kept in a field.
     */
    private InputMethodManager getInputManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void showSoftInput() {
        // Focus comes first because the input method shows the keyboard only for the focused view.
        requestFocus();
        getInputManager().showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInput() {
        getInputManager().hideSoftInputFromWindow(getWindowToken(), 0);
        clearFocus();
    }
}
