/*
 * Stand-in for the maker's module loader (mobi.ralvoto.module, also named
 * mobi.ralvoto.loader.LoaderHelper), which is not served. Add-on modules are separate mobi.ralvoto
 * packages with a receiver (the launcher's plugins); load() finds the installed ones and reports
 * how many there are when it has finished.
 */
package mobi.ralvoto.module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ModuleLoader {
    public static final int STATE_FINISHED = 0;

    /** Told how loading goes. */
    public interface Listener {
        void onStateChanged(int state, int moduleCount);
    }

    private static ModuleLoader instance;
    private final Context context;
    private Listener listener;

    private ModuleLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ModuleLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleLoader(context);
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        load();
    }

    public void load() {
        int count = 0;
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_RECEIVERS)) {
            if (info.packageName.startsWith("mobi.ralvoto.") && !info.packageName.equals(context.getPackageName())
                    && info.receivers != null && info.receivers.length > 0) {
                count++;
            }
        }
        if (listener != null) {
            listener.onStateChanged(STATE_FINISHED, count);
        }
    }
}
