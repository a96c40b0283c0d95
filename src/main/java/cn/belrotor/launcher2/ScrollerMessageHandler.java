/*
 * Answers the scroll timer's message 1 by scrolling the weakly held scroller to its current page,
 * then cancels the timer.
 */
package cn.belrotor.launcher2;

import android.os.Message;

import java.util.Timer;

import cn.belrotor.launcher2.util.WeakHandler;

/**
 * Inside scroller, handle the message for scrolling views.
 */
class ScrollerMessageHandler extends WeakHandler {
    final TaskScroller scroller;
    final Timer timer;

    ScrollerMessageHandler(TaskScroller scroller2, TaskScroller taskScroller, Timer timer2) {
        super(taskScroller);
        scroller = scroller2;
        timer = timer2;
    }

    public void handleMessage(Message message) {
        TaskScroller taskScroller = (TaskScroller) getReference();
        // If the scroller has been reclaimed, returns early and the timer is not cancelled.
        if (taskScroller == null) {
            super.handleMessage(message);
            return;
        }
        if (message.what == 1) {
            taskScroller.scrollToPage(taskScroller.currentPage);
        }
        super.handleMessage(message);
        // A cancelled Timer can't be rescheduled, so it stops after the first message handled
        // while the scroller is still alive.
        timer.cancel();
    }
}
