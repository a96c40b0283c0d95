/*
 * Compares the intent's action with IntentActions.ACTION_INTERNAL. A null intent becomes a null
 * action before the comparison, so it is never dereferenced.
 */
package cn.belrotor.launcher2.itemcache;

import android.content.Intent;

import cn.belrotor.launcher2.IntentActions;

/**
 * The launcher-internal custom item (action IntentActions.ACTION_INTERNAL).
 */
class SecondaryCustomItemFilter implements ItemFilter {
    @Override
    public boolean matchesIntent(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        return IntentActions.ACTION_INTERNAL.equals(action);
    }
}
