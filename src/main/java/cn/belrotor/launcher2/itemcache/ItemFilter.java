package cn.belrotor.launcher2.itemcache;

import android.content.Intent;

/**
 * Recognises the intents of one kind of custom item; ItemCache keeps one custom item per kind.
 */
interface ItemFilter {
    boolean matchesIntent(Intent intent);
}
