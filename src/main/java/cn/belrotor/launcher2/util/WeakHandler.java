package cn.belrotor.launcher2.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A main-looper handler that holds its owner weakly, so queued messages do not keep a view or
 * activity alive; getReference() is null once the owner is collected.
 */
public class WeakHandler extends Handler {
    private final WeakReference<Object> reference;

    public WeakHandler(Object owner) {
        reference = new WeakReference<Object>(owner);
    }

    public Object getReference() {
        return reference.get();
    }
}
