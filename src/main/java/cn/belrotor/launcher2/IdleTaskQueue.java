/*
 * Runs posted tasks one at a time, in post order, on the looper thread that built the queue. Plain
 * tasks run through a handler message, and IdleRunnable tasks run when the message queue goes
 * idle. Only the head task is scheduled; IdleTaskHandler runs it, removes it and schedules the
 * next.
 */
package cn.belrotor.launcher2;

import android.os.Looper;
import android.os.MessageQueue;

import java.util.LinkedList;

public class IdleTaskQueue {
    
    /**
     * Static, so every queue instance shares this one lock.
     */
    final static Object lock = new Object();
    
    LinkedList pending = new LinkedList();
    
    private MessageQueue queue; 
    
    private IdleTaskHandler handler;
    
    public IdleTaskQueue() {
        queue = Looper.myQueue();
        handler = new IdleTaskHandler(this);
    }
    
    void scheduleNext() {
        if (pending.size() > 0) {
            Runnable r = (Runnable)pending.getFirst();
            if (r instanceof IdleRunnable) {
                queue.addIdleHandler(handler);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }
    
    public void post(Runnable task) {
        synchronized (lock) {
            pending.add(task);
            // Only the first task starts scheduling, because a head that is already scheduled
            // chains to the rest.
            if (pending.size() == 1) {
                scheduleNext();
            }
        }
    }
    
    public void postWhenIdle(Runnable task) {
        IdleRunnable r = new IdleRunnable(this, task);
        post(r);
    }
}
