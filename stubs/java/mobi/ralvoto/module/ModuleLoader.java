/*
 * Stand-in for the maker's module loader (mobi.ralvoto.module, also named
 * mobi.ralvoto.loader.LoaderHelper), which is not served. It installs and loads add-on modules;
 * no module ships with this build, so start() and load() report that loading finished with none.
 */
package mobi.ralvoto.module;

import android.content.Context;

public class ModuleLoader {
    public static final int STATE_FINISHED = 0;

    /** Told how loading goes. */
    public interface Listener {
        void onStateChanged(int state, int moduleCount);
    }

    private static ModuleLoader instance;
    private Listener listener;

    private ModuleLoader() {
    }

    public static synchronized ModuleLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleLoader();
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
        if (listener != null) {
            listener.onStateChanged(STATE_FINISHED, 0);
        }
    }
}
