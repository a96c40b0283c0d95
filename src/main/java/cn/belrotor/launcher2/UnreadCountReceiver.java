/*
 * Parses the flattened component name in the broadcast's component extra and passes it, with the
 * count extra, to the messenger.
 */
package cn.belrotor.launcher2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the unread-message plugin's count broadcasts to the PluginMessenger.
 */
class UnreadCountReceiver extends BroadcastReceiver {
    final PluginMessenger messenger;

    UnreadCountReceiver(PluginMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String flat = intent.getStringExtra("component");
        // A missing or unparsable name drops the broadcast; a missing count is forwarded as 0.
        ComponentName component = flat != null ? ComponentName.unflattenFromString(flat) : null;
        if (component != null) {
            messenger.onCountChanged(component, intent.getIntExtra("count", 0));
        }
    }
}
