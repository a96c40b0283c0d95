/*
 * Builds its views in code: a row of four dot labels, then four rows of three keys. Each key gets
 * a PasswordKeyListener with a code in the form onKey takes. onKey edits the digit buffer, redraws
 * the dots and reports the code once the buffer is full. The view then ignores further digits
 * until a delete or reset().
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Four-digit passcode entry: a row of dots over a number pad. The fourth digit hands the code to
 * the listener; reset() empties it.
 */
public class IPhoneLockPasswordView extends LinearLayout {
    static final int LENGTH = 4;
    private final StringBuilder digits = new StringBuilder();
    private final TextView[] dots = new TextView[LENGTH];
    private OnPasswordListener listener;

    public IPhoneLockPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LinearLayout dotRow = new LinearLayout(context);
        dotRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < LENGTH; i++) {
            dots[i] = new TextView(context);
            dots[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            dots[i].setPadding(12, 0, 12, 24);
            dotRow.addView(dots[i]);
        }
        addView(dotRow);
        // Twelve keys fill four rows of three; the empty label at index 9 gives a disabled blank
        // key.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232b"};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER);
                addView(row);
            }
            Button key = new Button(context);
            key.setText(keys[i]);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            key.setEnabled(keys[i].length() > 0);
            // Codes by index: 0 to 8 give digits 1 to 9, index 10 gives 0 and index 11 gives -1 to
            // delete. Index 9 would give 10, but its key is disabled.
            key.setOnClickListener(new PasswordKeyListener(this, i == 11 ? -1 : (i == 10 ? 0 : i + 1)));
            float density = getResources().getDisplayMetrics().density;
            // Keys are 76 by 64 dp; at density 2 that is 152 by 128 px.
            row.addView(key, new LayoutParams((int) (76 * density), (int) (64 * density)));
        }
        showDots();
    }

    public void setOnPasswordLister(OnPasswordListener listener) {
        this.listener = listener;
    }

    public void reset() {
        digits.setLength(0);
        showDots();
    }

    /**
     * A digit 0-9, or -1 to delete the last one.
     */
    void onKey(int digit) {
        if (digit < 0) {
            if (digits.length() > 0) {
                digits.setLength(digits.length() - 1);
            }
        } else if (digits.length() < LENGTH) {
            digits.append(digit);
        }
        showDots();
        // A digit pressed while the buffer is already full leaves it unchanged but reports the
        // same code again. A delete never reports.
        if (digit >= 0 && digits.length() == LENGTH && listener != null) {
            listener.onPasswordEntered(digits.toString());
        }
    }

    /**
     * The first digits.length() dots get one glyph and the rest get the other, so two entered
     * digits mark two dots.
     */
    private void showDots() {
        for (int i = 0; i < LENGTH; i++) {
            dots[i].setText(i < digits.length() ? "\u25cf" : "\u25cb");
        }
    }
}
