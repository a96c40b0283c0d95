package cn.belrotor.launcher2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.belrotor.launcher2.ApplockVerifyBox;
import cn.belrotor.launcher2.SetIPhoneLockPasswordActivity;
import cn.belrotor.launcher2.SetLockPatternActivity;

/**
 * One lock (pattern, mode 0, or password, mode 1) kept by a LockPatternUtils: sets it up,
 * removes it, and asks for it before a protected step.
 */
public class LockManager {
    /** Extras naming the lock's files and mode key for the setup and verify screens. */
    public static final String EXTRA_LOCK_PACKAGE = "lock_package";
    public static final String EXTRA_MODE_KEY = "lock_mode_key";

    private final String lockPackageName;
    private final String modeKey;
    private final LockPatternUtils lockPatternUtils;

    public LockManager(Context context, String lockPackageName, String modeKey) {
        this.lockPackageName = lockPackageName;
        this.modeKey = modeKey;
        lockPatternUtils = new LockPatternUtils(context, lockPackageName, modeKey);
    }

    public LockPatternUtils getLockPatternUtils() {
        return lockPatternUtils;
    }

    /**
     * Opens the setup screen of the given mode; its result comes back under requestCode.
     */
    public void startCreateLock(Activity activity, int requestCode, int type) {
        Class<?> screen = type == 0 ? SetLockPatternActivity.class : SetIPhoneLockPasswordActivity.class;
        activity.startActivityForResult(withLock(new Intent(activity, screen)), requestCode);
    }

    public void resetLock(int mode) {
        lockPatternUtils.clearLock(mode);
    }

    public int getLockMode() {
        return lockPatternUtils.getLockMode();
    }

    public int getLockType() {
        return getLockMode();
    }

    public boolean isLockEnabled() {
        return getLockMode() == 0 ? lockPatternUtils.hasPattern() : lockPatternUtils.hasPassword();
    }

    /**
     * When a lock is set, opens the verify box for it and returns true; the result comes back
     * under requestCode, carrying the launch intent (if one was given) as Intent.EXTRA_INTENT. Returns false when there is no
     * lock to check.
     */
    public boolean requestPassword(Activity activity, int requestCode, Intent launchIntent, String title, String message) {
        if (!isLockEnabled()) {
            return false;
        }
        Intent verify = withLock(new Intent(activity, ApplockVerifyBox.class));
        if (launchIntent != null) {
            verify.putExtra(Intent.EXTRA_INTENT, launchIntent);
        }
        if (title != null) {
            verify.putExtra(Intent.EXTRA_TITLE, title);
        }
        if (message != null) {
            verify.putExtra(Intent.EXTRA_TEXT, message);
        }
        activity.startActivityForResult(verify, requestCode);
        return true;
    }

    private Intent withLock(Intent intent) {
        intent.putExtra(EXTRA_LOCK_PACKAGE, lockPackageName);
        intent.putExtra(EXTRA_MODE_KEY, modeKey);
        return intent;
    }

    /**
     * The lock files named by a setup or verify screen's intent.
     */
    public static LockPatternUtils fromIntent(Context context, Intent intent) {
        return new LockPatternUtils(context, intent.getStringExtra(EXTRA_LOCK_PACKAGE),
                intent.getStringExtra(EXTRA_MODE_KEY));
    }
}
