/*
 * Lock view guarding the garden page. Its only child is a pattern view or a password view, chosen
 * by the lock type in Launcher.gardenLock, and it has no child when the lock is off or the
 * hide_password_switch preference is set. Both containers are inflated once in init and reattached
 * by updateLockView. Pattern events go to GardenGuardCallback, entered passwords go through a
 * GardenGuardHandler message, and startLockout runs a LockoutTimer. showState moves the pattern
 * view between ready, wrong and locked-out states.
 */
package cn.belrotor.launcher2.garden;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IPhoneLockPasswordView;
import cn.belrotor.ioslikeui.OnPasswordListener;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.LockPatternUtils;
import cn.belrotor.launcher2.util.LockPatternView;
import cn.belrotor.launcher2.util.PatternDisplayMode;
import cn.belrotor.launcher2.util.PatternListener;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Shows the pattern or password lock that guards the garden.
 */
public class GardenGuardView extends ViewGroup implements OnPasswordListener {
    
    /**
     * Holds the LockoutTimer most recently started by startLockout.
     */
    private CountDownTimer lockTimer;
    
    Context context = null; 
    
    LockPatternUtils settings = null;
    
    Toast toast = null;
    
    LockPatternView patternView = null;
    private LinearLayoutWithDefaultTouchRecepient patternContainer = null;
    
    private Handler handler;
    
    int attempts;
    
    IPhoneLockPasswordView passwordView = null;
    private LinearLayout passwordContainer = null;
    
    PageContainer listener = null;

    /**
     * Clears the drawn pattern; resetPatternDelayed posts it on patternView.
     */
    Runnable resetRunnable = new Runnable(){
        @Override
        public void run() {
            patternView.resetPattern();
        }
    };
    
    /**
     * Field initializers run before the constructor body calls init, so this listener already
     * exists when init registers it.
     */
    private PatternListener patternListener = new GardenGuardCallback(GardenGuardView.this);
    
    public GardenGuardView(Context context) {
        super(context);
        init(context);
    }

    public GardenGuardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public GardenGuardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * deadline is on the SystemClock.elapsedRealtime clock. A deadline 30000 ms ahead gives a 30 s
     * countdown that ticks every 1000 ms.
     */
    void startLockout(long deadline) {
        showState(UnlockStage.LockedOut);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        lockTimer = new LockoutTimer(GardenGuardView.this, deadline - elapsedRealtime, 1000L).start();
    }
    
    private void init(Context context) {
        this.context = context;
        // Launcher.gardenLock must already be set when this view is constructed.
        settings = Launcher.gardenLock.getLockPatternUtils();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Both layouts are inflated without a parent, so neither is attached until updateLockView
        // adds one.
        patternContainer = (LinearLayoutWithDefaultTouchRecepient) inflater.inflate(R.layout.garden_lock_pattern, null);
        patternView = (LockPatternView) patternContainer.findViewById(R.id.lockPattern);
        passwordContainer = (LinearLayout) inflater.inflate(R.layout.garden_lock_password, null);
        passwordView = (IPhoneLockPasswordView) passwordContainer.findViewById(R.id.lockPassword);
        
        patternView.setTactileFeedbackEnabled(settings.isTactileFeedbackEnabled());
        patternView.setOnPatternListener(patternListener);
        // Touches that no child of the container handles are redirected to patternView, so a
        // stroke that starts beside the grid still draws.
        patternContainer.setDefaultTouchRecepient(patternView);
        passwordView.setOnPasswordLister(this);
        // A single Toast is reused. showState cancels it before setting new text, so repeated
        // wrong attempts do not queue messages.
        toast = Toast.makeText(GardenGuardView.this.context, "toast", Toast.LENGTH_SHORT);
        handler = new GardenGuardHandler(GardenGuardView.this);
        // Runs during construction so the right child is in place before the first measure.
        updateLockView();
    }
    
    /**
     * Changes only patternView. The password view is not touched, and other stages fall through to
     * default.
     */
    void showState(UnlockStage stage) {
        switch (stage) {
            case NeedToUnlock:
                patternView.setEnabled(true);
                patternView.resetPattern();
                break;
            case NeedToUnlockWrong:
                patternView.setDisplayMode(PatternDisplayMode.Wrong);
                patternView.setEnabled(true);
                patternView.resetPattern();
                toast.cancel();
                toast.setText(R.string.lockpattern_need_to_unlock_wrong_footer);
                toast.show();
                break;
            case LockedOut:
                patternView.clearPattern();
                patternView.setEnabled(false);
                break;
            default:
                break;
        }
    }
    
    /**
     * Used to put wrong pattern to try again.
     */
    final void resetPatternDelayed() {
        // Removing the pending reset first means a new wrong attempt restarts the 2 s delay
        // instead of stacking resets.
        patternView.removeCallbacks(resetRunnable);
        patternView.postDelayed(resetRunnable, 2000L);
    }

    @Override
    public void onPasswordEntered(String password) {
        // The password is sent as message 100 carrying the text and is handled by
        // GardenGuardHandler 100 ms later, not inside this callback.
        Message msg = new Message();
        msg.what = 100;
        msg.obj = password;
        handler.sendMessageDelayed(msg, 100);
    }
    
    /**
     * Returns whether a lock is shown. Type 0 shows the pattern and any other type shows the
     * password. removeAllViews runs first, so at most one container is ever attached.
     */
    public boolean updateLockView() {
        boolean isShowLock = true;
        if(Launcher.gardenLock.isLockEnabled()) {
            int type = Launcher.gardenLock.getLockType();
            removeAllViews();
            if(!Boolean.valueOf(SettingsHelper.getInstance(context).getPreferences().getBoolean("hide_password_switch", false))) {
                if(type==0) {
                    patternView.enableInput();
                    patternView.clearPattern();
                    addView(patternContainer);
                } else {
                    passwordView.reset();
                    addView(passwordContainer);
                }
            } else {
                isShowLock = false;
            }
        } else {
            removeAllViews();
            isShowLock = false;
        }
        return isShowLock;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for(int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Every child is placed at the top-left corner at its measured size; the given bounds
            // are not used.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        for(int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Each child gets this view's own measure specs, so the lock can fill whatever space
            // the parent allows.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    public void setLister(PageContainer lister) {
        this.listener = lister;
    }
}
