/*
 * Runs on the Timer's thread and moves the work to the handler's thread, where
 * ScrollerMessageHandler answers message 1 by scrolling.
 */
package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

/**
 * Timer task that posts message 1 to the scroller's handler.
 */
class ScrollTimerTask extends TimerTask {
    final TaskScroller scroller;
    final Handler handler;

    ScrollTimerTask(TaskScroller scroller2, Handler handler2) {
        scroller = scroller2;
        handler = handler2;
    }

    public void run() {
        // A new Message is built on each run instead of one obtained from the pool.
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }
}
