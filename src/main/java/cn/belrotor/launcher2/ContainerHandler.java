/*
 * Handles message 101 by scrolling the owning container to the edge page given in arg1. The owner
 * is fetched through getReference on every message, and the scroll is skipped when that returns
 * null.
 */
package cn.belrotor.launcher2;

import android.os.Message;

import cn.belrotor.launcher2.util.WeakHandler;

class ContainerHandler extends WeakHandler {

    public ContainerHandler(WidgetGroupContainer owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        WidgetGroupContainer container = (WidgetGroupContainer) getReference();
        switch (msg.what) {
        case 101:
            if (container != null) {
                container.scrollToEdgePage(msg.arg1);
            }
            break;
        }
        // Every message, including 101, is then passed on to the superclass.
        super.handleMessage(msg);
    }
}
