/*
 * Compares the intent's action with IntentActions.ACTION_CUSTOM_DEFAULT. A null intent becomes a
 * null action before the comparison, so it is never dereferenced.
 */
package cn.belrotor.launcher2.itemcache;

import android.content.Intent;

import cn.belrotor.launcher2.IntentActions;

/**
 * The default custom item (action IntentActions.ACTION_CUSTOM_DEFAULT).
 */
class PrimaryCustomItemFilter implements ItemFilter {
    @Override
    public boolean matchesIntent(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        return IntentActions.ACTION_CUSTOM_DEFAULT.equals(action);
    }
}
