package cn.belrotor.launcher2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IPhoneLockPasswordView;
import cn.belrotor.ioslikeui.OnPasswordListener;
import cn.belrotor.launcher2.util.LockManager;
import cn.belrotor.launcher2.util.LockPatternUtils;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Records a new four-digit password, entered twice (PasswordHandler compares them). RESULT_OK
 * once it is saved.
 */
public class SetIPhoneLockPasswordActivity extends Activity implements OnPasswordListener {
    PasswordStage stage = PasswordStage.EnterPassword;
    String firstPassword;
    TextView promptView;
    IPhoneLockPasswordView passwordInput;
    Toast errorToast;
    private PasswordHandler handler;
    private LockPatternUtils lockPatternUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_lock_password);
        lockPatternUtils = LockManager.fromIntent(this, getIntent());
        promptView = (TextView) findViewById(R.id.passwordPrompt);
        passwordInput = (IPhoneLockPasswordView) findViewById(R.id.lockPassword);
        passwordInput.setOnPasswordLister(this);
        promptView.setText(R.string.settings_lock_password_new);
        errorToast = Toast.makeText(this, R.string.settings_lock_password_confirm_error, Toast.LENGTH_SHORT);
        handler = new PasswordHandler(this);
    }

    @Override
    public void onPasswordEntered(String password) {
        // A short delay lets the last dot show before the prompt changes.
        Message msg = handler.obtainMessage(100, password);
        handler.sendMessageDelayed(msg, 100);
    }

    void savePassword() {
        setResult(lockPatternUtils.savePassword(firstPassword) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
