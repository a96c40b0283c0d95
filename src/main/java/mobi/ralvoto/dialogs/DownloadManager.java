/*
 * Keeps one app-wide manager, tied to the application context, that turns check and lifecycle
 * requests into Handler messages and fans results out to registered listeners. Public entry points
 * such as checkManually and silentStart post message codes to a LifecycleHandler built around this
 * instance. dispatchMessage maps a code and type to a dialog, a re-posted message or a trial
 * check. Listener lists are guarded by their own monitors and copied before callbacks run. A
 * broadcast receiver is registered on the application context during construction and stays
 * registered until unregisterTaskReceiver is called.
 */
package mobi.ralvoto.dialogs;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ralvoto.dialogs.trial.TrialManager;
import mobi.ralvoto.utils.TaskReceiver;

public class DownloadManager {
    private static DownloadManager instance = null;
    /**
     * Guarded by its own monitor rather than by this instance, so listener changes do not wait on
     * the synchronized check methods.
     */
    private final ArrayList lifecycleListeners = new ArrayList();
    private final ArrayList checkListeners = new ArrayList();
    
    /**
     * Holds the application context, so the singleton does not keep the caller's Activity alive.
     */
    Context context =null;

    private final Handler handler ;

    private  TaskReceiver taskReceiver = null;

    private DownloadManager(Context context) {
        // The handler is built before init runs.
        handler = new LifecycleHandler(this);
        this.context = context.getApplicationContext();
        init();
    }
    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }
    
    /**
     * Code 1 or 2 with type 10008 shows one of two option dialogs, each given requests 10000 and
     * 10011. Code 200 re-posts the type as a new message; for example, code 200 with type 10007
     * posts message 10007 and then runs a trial check with true. Any other code, or code 1 or 2
     * with another type, does nothing.
     */
    private void dispatchMessage(int code, int type, String data) {
        switch (code) {
            case 1:
                if (10008 == type) {
                     DialogUtils.showFourthOptions(context,
                                new Request(context, 10000, 0, 0),
                                new Request(context, 10011, 0, 0));
                    
                }
            
                break;
            case 2:
                if(10008 == type ){
                      DialogUtils.showFifthOptions(context,
                                new Request(context, 10000, 0, 0),
                                new Request(context, 10011, 0, 0));

                }
                break;
            case 200:
                sendMessage(type, 0, 0);
                if(10007 == type ){
                TrialManager.runTrialCheck(context, true);
                }
                break;
        }
    }



 
    private void init() {
        
        registerTaskReceiver();
    }
    /** whether have permissions of ACCESS_NETWROK_STATE and INTERNET **/
    private boolean hasInternetPermissions() {
        try {
            // Reads the permissions requested in this app's own manifest. Both INTERNET and
            // ACCESS_NETWORK_STATE must be present; a null array (no permissions requested) or a
            // lookup failure yields false.
            PackageInfo localPackageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_PERMISSIONS);
            String[] arrayOfString = localPackageInfo.requestedPermissions;
            if (arrayOfString != null) {
                List list = new ArrayList(Arrays.asList(arrayOfString));
                if (list.contains("android.permission.INTERNET")
                        && list.contains("android.permission.ACCESS_NETWORK_STATE")) {
                    return true;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the list under the lock so callers can iterate without holding it, even if a listener
     * is added meanwhile. Returns null rather than an empty array, so callers must null-check.
     */
    private Object[] getLifecycleListenerArray() {
        synchronized (lifecycleListeners) {
            if (lifecycleListeners.size() > 0) {
                return lifecycleListeners.toArray();
            }
            return null;
        }
    }
    private Object[] getCheckListenerArray() {
        synchronized (checkListeners) {
            if (checkListeners.size() > 0) {
                return checkListeners.toArray();
            }
            return null;
        }
    }
    /** do check Operation by manual **/
    public synchronized void checkManually() {
        Log.i("AppLifeCycleManager", "doLifecycleCheckByManual is called");
        // Posts 10008 to the handler rather than acting directly, so the work runs on the
        // handler's thread.
        sendMessage(10008, 0, 0);
    }

    public void sendMessage(int what, int arg1, int arg2) {
        // obtainMessage reuses a pooled Message bound to this handler.
        final Message m = handler.obtainMessage(what, arg1, arg2);
        handler.sendMessage(m);

    }

    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        final Message m = handler.obtainMessage(what, arg1, arg2, obj);
        handler.sendMessage(m);
    }

    public void addLifecycleListener(
            LifecycleListener listener) {
        // onAttach runs while the lock is held. ArrayList allows duplicates, so a listener added
        // twice gets each later callback twice.
        synchronized (lifecycleListeners) {
            lifecycleListeners.add(listener);
            listener.onAttach();
        }
    }
    /**Check operation which needs the INTERNET and ACCESS_NETWORK_STATE permissions.
    *@param showPopup popup flag handed to the trial check.
    **/
    public synchronized void check(boolean showPopup) {
        Log.i("AppLifeCycleManager", "doCheck with popup = " + showPopup);
        // Without both permissions, the method returns before any trial check is attempted.
        if (!hasInternetPermissions()) {
            String url = "http://3g.example/zhcn/apps/app-info?pack_name=" + context.getPackageName();
            // only built; nothing shows them here
            new Request(context, 10004, 0, 0);
            new ToastClickListener(context, url, true);
            return;
        }
        // A false result means the trial check could not start; the method then logs the failure.
        boolean result = TrialManager.runTrialCheckWithPopup(context,
                showPopup, 0);
        if (!result) {
            Log.e("AppLifeCycleManager", "can not start checker, popup failed dialog");
            String url = "http://3g.example/zhcn/apps/app-info?pack_name=" + context.getPackageName();
            // only built; nothing shows them here
            new Request(context, 10004, 0, 0);
            new ToastClickListener(context, url, true);
        }

    }

    /** Silent start */
    public synchronized void silentStart() {
        
        // Once initialized, only message 10007 is posted. Otherwise 10011 is posted with 10007 in
        // arg1 before ImhStarter.start runs.
        if (TrialManager.isInitialized(context)) {
            Log.i("AppLifeCycleManager", "silent it is init before, do check auto");
            sendMessage(10007, 0, 0);
        } else {
            Log.i("AppLifeCycleManager", "silent it is not init, do imh first");
           
            sendMessage(10011, 10007, 0);
            ImhStarter.start(context);
        }

    }
    /**
     * Calls onDetach on every listener but leaves them in the list.
     */
    void notifyLifecycleListeners() {
        Object[] listeners = getLifecycleListenerArray();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                ((LifecycleListener) listeners[i]).onDetach();
            }
        }
    }

    void notifyCheckStarted() {
        // The trial state is updated before listeners are told: false when a check starts, true
        // when it finishes.
        TrialManager.updateTrialState(context, false);
        Object[] listeners = getCheckListenerArray();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                ((CheckListener) listeners[i]).onCheckStarted();
            }
        }
    }

    void notifyCheckFinished() {
        TrialManager.updateTrialState(context, true);
        Object[] listeners = getCheckListenerArray();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                ((CheckListener) listeners[i]).onCheckFinished();
            }
        }
    }
    public void registerTaskReceiver() {
        // The null check keeps the receiver from being registered twice.
        if (taskReceiver == null) {
            taskReceiver = new TaskReceiver();
            IntentFilter filter = new IntentFilter("task_receiver_action");
            context.registerReceiver(taskReceiver, filter);
        }
    }

    /** unregister receiver **/
    public void unregisterTaskReceiver() {
        if (taskReceiver != null) {
            // Clearing the field lets registerTaskReceiver register again later.
            context.unregisterReceiver(taskReceiver);
            taskReceiver = null;
        }
    }
}
