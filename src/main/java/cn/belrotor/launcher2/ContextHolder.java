/*
 * Keeps a Context in a package-visible field.
 */
package cn.belrotor.launcher2;

import android.content.Context;

/**
 * Wrapper holding a Context.
 */
public final class ContextHolder {
    Context context;

    public ContextHolder(Context contextParam) {
        context = contextParam;
    }
}
