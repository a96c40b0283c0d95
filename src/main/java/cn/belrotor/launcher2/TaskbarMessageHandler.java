/*
 * Handles message 1 by removing the bubble in obj from the taskbar, and leaves task mode once the
 * taskbar has no children left.
 */
package cn.belrotor.launcher2;

import android.os.Message;

import cn.belrotor.launcher2.util.WeakHandler;

class TaskbarMessageHandler extends WeakHandler {
    final TaskbarLayout layout;

    public TaskbarMessageHandler(TaskbarLayout taskbarLayout, TaskbarLayout taskbarLayout2) {
        super(taskbarLayout2);
        layout = taskbarLayout;
    }

    public void handleMessage(Message message) {
        if (message.what == 1) {
            // obj must be a BubbleTextView, as BubbleRemoveAnimationListener sends it.
            BubbleTextView tv = (BubbleTextView) message.obj;
            layout.removeBubble(tv);
            // Checked after the removal, so removing the last bubble is what ends task mode.
            if (layout.getChildCount() == 0) {
                layout.exitTaskMode();
            }
        }
        super.handleMessage(message);
    }
}
