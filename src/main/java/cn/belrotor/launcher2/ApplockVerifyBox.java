/*
 * Shows the lock check for a protected step. It reads the lock from the launching intent, then
 * shows either the pattern view or the password field with its OK button. The listeners it creates
 * read its package-private fields to check the input and to finish with a result.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.launcher2.util.LockManager;
import cn.belrotor.launcher2.util.LockPatternUtils;
import cn.belrotor.launcher2.util.LockPatternView;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Asks for the lock (the pattern or the password, whichever is set) before a protected step.
 * RESULT_OK with the launching intent when it matches, RESULT_CANCELED on cancel.
 */
public class ApplockVerifyBox extends Activity {
    EditText passwordEdit;
    LockPatternUtils passwordChecker;
    Toast toast;
    LockPatternView patternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_verify_box);
        // Must be set before the lock mode check below, and before any listener runs, since the
        // listeners check input through it.
        passwordChecker = LockManager.fromIntent(this, getIntent());
        // A single toast is kept so the pattern listener can cancel it and show it again, and
        // repeated failures do not stack.
        toast = Toast.makeText(this, R.string.verify_failed, Toast.LENGTH_SHORT);
        String title = getIntent().getStringExtra(android.content.Intent.EXTRA_TITLE);
        if (title != null) {
            ((TextView) findViewById(R.id.verifyTitle)).setText(title);
        }
        passwordEdit = (EditText) findViewById(R.id.passwordEdit);
        patternView = (LockPatternView) findViewById(R.id.lockPattern);
        Button ok = (Button) findViewById(R.id.verifyOk);
        // Lock mode 0 uses the pattern view; any other mode uses the password field and OK button
        // instead.
        if (passwordChecker.getLockMode() == 0) {
            passwordEdit.setVisibility(View.GONE);
            ok.setVisibility(View.GONE);
            // In pattern mode this field stays null, so code that reads it must check for null.
            passwordEdit = null;
            patternView.setOnPatternListener(new ApplockPatternListener(this));
        } else {
            patternView.setVisibility(View.GONE);
            ok.setOnClickListener(new ApplockOkClickListener(this));
        }
        findViewById(R.id.verifyCancel).setOnClickListener(new ApplockCancelClickListener(this));
    }
}
